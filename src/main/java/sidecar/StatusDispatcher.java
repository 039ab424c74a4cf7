/*
 * Sends player status updates to a sidecar client, filtered by a level and optionally repeated on
 * a timer. setLevel and setPeriod each cancel the running timer, so callers must call schedule
 * afterwards to resume periodic updates. stop blocks both scheduling and reporting but leaves the
 * timer itself to cancelTimer.
 */
package sidecar;

import com.lormevio.bluray.sidecar.client.SidecarClient;

import java.util.Timer;

import javax.media.Controller;

public class StatusDispatcher
{
    private SidecarClient client;
    private SidecarDelegate sender;
    private Timer timer;
    private int level;
    private int periodMs;

    public StatusDispatcher(SidecarDelegate sender, SidecarClient client)
    {
        this.timer = new Timer();
        this.level = 1;
        this.periodMs = 1000;
        this.sender = sender;
        this.client = client;
    }

    public void setLevel(int level)
    {
        this.cancelTimer();
        this.level = level;
    }

    public void setPeriod(int periodMs)
    {
        this.cancelTimer();
        // Periods under 500 ms are raised to 500, so 200 becomes 500 and 1500 stays; -1 can only
        // be set by stop.
        this.periodMs = Math.max(periodMs, 500);
    }

    public void stop()
    {
        this.periodMs = -1;
        this.level = 0;
    }

    public void cancelTimer()
    {
        try
        {
            if (this.timer != null)
            {
                this.timer.cancel();
            }
        }
        catch (Exception e)
        {
            Log.logException("exception stopping status dispatcher", e, false);
        }
    }

    public void schedule()
    {
        // periodic updates run only at level 3
        if (this.level == 3 && this.periodMs != -1)
        {
            this.cancelTimer();
            // A cancelled java.util.Timer cannot accept new tasks, so a new one is created each
            // time.
            this.timer = new Timer();
            // The period serves as both the first delay and the interval.
            this.timer.scheduleAtFixedRate(new PeriodicUpdateTask(this), this.periodMs, this.periodMs);
        }
    }

    public void reportAtLevel(String status, int minLevel)
    {
        // For example, at level 2 a call with minLevel 3 drops the status.
        if (this.getLevel() >= minLevel)
        {
            this.report(status);
        }
    }

    public void report(String status)
    {
        // Paused or stopped playback, or a level of zero, sends nothing.
        if (this.getLevel() > 0 && PlayerState.getState() == Controller.Started)
        {
            this.dispatchUpdate(status);
        }
    }

    private void dispatchUpdate(String status)
    {
        // Failures are logged without a stack and are not rethrown, so a failed update does not
        // reach the caller of report.
        try
        {
            this.sender.dispatchStatus(this.client, new StatusCommand(this.client, status, this.getLevel()));
        }
        catch (Exception e)
        {
            Log.logException("unable to dispatch status update: " + status, e, false);
        }
    }

    public int getLevel()
    {
        return this.level;
    }
}
