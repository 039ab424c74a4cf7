/*
 * Decides whether a remote button command is allowed for the title now playing. It finds the
 * configuration for the current title in the given list and checks whether that configuration
 * contains the key code mapped from the command's button header. If the title has no
 * configuration, every button is refused.
 */
package sidecar;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.bluray.system.RegisterAccess;

public class ButtonCommands
{
    public static boolean isButtonPressed(SidecarCommand command, ArrayList configs)
    {
        // PSR 4 holds the current title number
        int titleNumber = RegisterAccess.getInstance().getPSR(4);
        InteractiveTitleConfig config = findTitleConfig(titleNumber, configs);

        if (config != null)
        {
            String button = command.getHeader("button");

            // Only the exact lowercase name "pause" takes this branch, which accepts either of two
            // key codes; other spellings go through buttonCode, which has no pause entry, so they
            // get -1.
            if (button.equals("pause"))
            {
                return config.contains(KeyEvent.VK_PAUSE) || config.contains(462);
            }
            else
            {
                int code = buttonCode(button);
                return config.contains(code);
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the first entry whose titleNumber equals the argument, or null for a null list or no
     * match; for title 2 in a list with titles 1, 2 and 2, it returns the element at index 1.
     */
    private static InteractiveTitleConfig findTitleConfig(int titleNumber, ArrayList configs)
    {
        if (configs == null)
        {
            return null;
        }
        else
        {
            for (int i = 0; i < configs.size(); ++i)
            {
                InteractiveTitleConfig config = (InteractiveTitleConfig) configs.get(i);

                if (config.titleNumber == titleNumber)
                {
                    return config;
                }
            }

            return null;
        }
    }

    /**
     * Maps six names to fixed codes, ignoring case; any other name yields -1, which
     * isButtonPressed still looks up in the configuration.
     */
    private static int buttonCode(String button)
    {
        if (button.equalsIgnoreCase("play"))
        {
            return 415;
        }
        else if (button.equalsIgnoreCase("fwd"))
        {
            return 417;
        }
        else if (button.equalsIgnoreCase("rwd"))
        {
            return 412;
        }
        else if (button.equalsIgnoreCase("next"))
        {
            return 425;
        }
        else if (button.equalsIgnoreCase("prev"))
        {
            return 424;
        }
        else
        {
            return button.equalsIgnoreCase("stop") ? 413 : -1;
        }
    }
}
