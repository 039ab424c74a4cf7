/*
 * Holds the interactive title configurations and answers whether a key belongs to the title now
 * playing, taking player status register 4 as the title number.
 */
package sidecar;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bluray.system.RegisterAccess;

public class TitleRegistry
{
	private InteractiveTitleConfig titleConfigs[];

	private Map cache = new HashMap();

	public void setTitleConfigs(InteractiveTitleConfig[] titleConfigs)
	{
		this.titleConfigs = titleConfigs;
        logTitleConfigs();
    }

	/**
	 * Copies the array into a new list, so callers can change the list; a null array gives an
	 * empty list.
	 */
	public ArrayList getTitleConfigs()
	{
		ArrayList l = new ArrayList();
		for (int i=0; titleConfigs != null && i<titleConfigs.length; i++)
			l.add(titleConfigs[i]);
		return l;
	}

	public boolean containsTitleKey(int key)
	{
        // The title is re-read from the register on every call, so the answer follows title
        // changes; no matching config means false.
        int title = getCurrentTitleNumber();
		InteractiveTitleConfig config = findTitleConfig(title);
		if (config != null)
			return config.contains(key);
		return false;
	}

    private int getCurrentTitleNumber()
    {
        return RegisterAccess.getInstance().getPSR(4);
    }

	private InteractiveTitleConfig findTitleConfig(int title)
	{
		if (titleConfigs == null)
			return null;

		// Linear search; if two configs share a title number, the first in the array wins.
		for (int i=0; i<titleConfigs.length; i++)
		{
			InteractiveTitleConfig config = titleConfigs[i];
			if (config.titleNumber == title)
				return config;
		}

		return null;
	}

    private void logTitleConfigs()
    {
        if (titleConfigs != null)
        {
            Log.log(titleConfigs.length + " interactive title configs ");

            for (int i = 0; i < titleConfigs.length; i++)
            {
                // A config with title 2 and keys 3 and 7 logs "title: 2 keys: 3 7 ", trailing
                // space included.
                StringBuffer keydump = new StringBuffer();
                for (int j = 0; j < titleConfigs[i].keys.length; j++)
                {
                    keydump.append(titleConfigs[i].keys[j]);
                    keydump.append(" ");
                }

                Log.log("title: " + titleConfigs[i].titleNumber + " keys: " + keydump.toString());
            }
        }
    }

}
