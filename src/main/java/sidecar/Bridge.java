package sidecar;

import java.net.HttpURLConnection;

/**
 * Posts a request to the BD-Live server with the player's headers and parses
 * the reply; the task hears of a failed post.
 */
public class Bridge {

    protected HeaderList playerHeaders = new HeaderList();
    private final Task task;

    public Bridge(Task task) {
        this.task = task;
    }

    protected void post(String body, String url, ElementHandler handler) throws Exception {
        XmlPostConnection connection = new XmlPostConnection();
        try {
            int code = connection.post(url, playerHeaders, body);
            if (code != HttpURLConnection.HTTP_OK) {
                Log.log("post to " + url + " failed: " + code);
                task.execute();
                return;
            }
            ContentParser.parse(connection.readResponse(), handler);
            Log.log("post to " + url + " answered: " + handler.getStatusId() + " " + handler.getStatusMessage());
        } catch (Exception e) {
            Log.logException("post to " + url + " failed", e, false);
            task.execute();
        } finally {
            connection.close();
        }
    }
}
