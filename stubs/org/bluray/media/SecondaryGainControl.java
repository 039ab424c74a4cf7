// Stand-in for the BD-J platform's org.bluray.media.SecondaryGainControl (the gain of the
// secondary audio stream), written from the project's calls.
package org.bluray.media;

import javax.media.GainControl;

public interface SecondaryGainControl extends GainControl {
}
