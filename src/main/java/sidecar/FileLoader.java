/*
 * Parses a file's text through the callback; exceptions from parsing are logged, not thrown.
 */
package sidecar;

import java.io.File;
import java.io.StringWriter;

public class FileLoader
{
	public static void parseFile(File f, Callback callback)
	{
		StringWriter stringWriter = Ids.readFile(f);
		try 
		{
			
			ContentParser.parse(stringWriter.toString(), callback);
		} 
		catch (Exception e) 
		{			
			DebugLog.logException(e, false);
		}
	}
}
