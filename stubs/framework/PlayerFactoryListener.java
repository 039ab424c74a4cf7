// Stand-in for the disc framework's player factory callback that the plugins implement,
// written from the project's calls.
package framework;

import javax.media.Player;

public interface PlayerFactoryListener {
    void onPlayerCreated(Player newPlayer);

    void onPlayerDestroyed(Player oldPlayer);
}
