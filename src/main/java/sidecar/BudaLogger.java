package sidecar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.tv.xlet.XletContext;

/**
 * Writes progress messages to a log file in the binding unit data area
 * (<code>bluray.bindingunit.root/orgId/discId/fileName</code>), and to
 * {@link System#out} as well when asked to show them.
 */
public class BudaLogger implements TransferListener
{
    /** The log file. */
    private File file;

    /** The writer, open between onStarted and onEnded. */
    private Writer writer;

    /** True if messages are also written to the console. */
    private boolean showMessages;

    public BudaLogger(XletContext ctx, String fileName, boolean showMessages)
    {
        file = new File(System.getProperty("bluray.bindingunit.root") + File.separator +
                Ids.getOrgId(ctx) + File.separator + Ids.currentDiscId() + File.separator + fileName);
        this.showMessages = showMessages;
    }

    public void onStarted()
    {
        try
        {
            if (writer == null)
            {
                file.getParentFile().mkdirs();
                writer = new FileWriter(file, true);
            }
            writer.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void onEnded()
    {
        try
        {
            if (writer != null)
            {
                writer.close();
                writer = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void onProgress(String progressMessage)
    {
        if (showMessages)
        {
            System.out.println(progressMessage);
        }
        try
        {
            if (writer != null)
            {
                writer.write(progressMessage + "\n");
                writer.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
