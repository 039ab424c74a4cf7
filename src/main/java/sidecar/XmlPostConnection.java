/*
 * Sends an XML body by HTTP POST and reads the reply. The HttpURLConnection is kept in a field, so
 * calls must run post, then readResponse, then close. post opens the URL, copies every header from
 * the HeaderList, writes the body as UTF-8, scans the response headers to remember the server's
 * Date value, and returns the status code. readResponse reads the body as UTF-8 lines, and close
 * closes the output stream and disconnects.
 */
package sidecar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class XmlPostConnection {
      
      private HttpURLConnection conn;
      private OutputStream stream;
      private String serverDate = "";
      
	  public int post(String url, HeaderList headers, String request) throws IOException {
		  
		  URL postUrl = new URL(url);
		  // openConnection does not connect yet; the connection is made when the output stream is
		  // requested.
		  URLConnection connection = postUrl.openConnection();
		  
		  System.out.println("url = " + postUrl);
		  
		  // assign to instance variable
		  conn = (HttpURLConnection)connection;
		  
		  conn.setRequestMethod("POST");
		  // Output must be enabled before getOutputStream is called in writeRequest.
		  conn.setDoOutput(true);
		  conn.setDoInput(true);
		  
		  // set the request headers
		  DebugLog.log("Request Header: ", 300);
		  for (int i = 0; i < headers.getHeaderCount(); i++) {
			  String headerName = headers.getHeaderName(i);
		      String headerValue = headers.getHeaderValue(i);
		      DebugLog.log(headerName + " = " + headerValue, 300);
		      conn.setRequestProperty(headerName, headerValue);
		  }
		  
		  // writes the request
		  try {
			writeRequest(request);
		  } catch (Exception e) {
		    DebugLog.logException(e, false);
		    // Exceptions that are not IOException are wrapped in an IOException that carries their
		    // text.
		    throw e instanceof IOException ? (IOException) e : new IOException(e.toString());
		  }
		  
		  // scan the response headers for the server date
		  for (int i = 0; ; i++) {
		      String header = conn.getHeaderFieldKey(i);
		      String value = conn.getHeaderField(i);
		      if (header != null && header.equalsIgnoreCase("Date")) {
		    	  // set the instance variable
		    	  this.serverDate = value;
		    	  DebugLog.log( "serverResponseTimeStamp = " + this.serverDate, 300);
		      }
		      if (header == null && value == null) break;
		  }
		  
		  // returns the response code after headers are scanned
		  return conn.getResponseCode();
		  
	  }
	  
      public String readResponse() throws IOException {
          InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
          BufferedReader in = new BufferedReader(reader);
          StringBuffer buffer = new StringBuffer();
          String line;
          try {
              while ((line = in.readLine()) != null) {
                  buffer.append(line);
                  // Every line, the last included, ends with "\n" whatever the original line
                  // ending. For example, "a\r\nb" becomes "a\nb\n".
                  buffer.append("\n");
              }
          } finally {
              reader.close();
              in.close();
          }
          return buffer.toString();
      }
      
      private void writeRequest(String xml) throws Exception {
      	  DebugLog.log("Request XML: " + xml, 300);
          stream = conn.getOutputStream();
          
          OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
          writer.write(xml);
          writer.flush();
          // Closing the writer also closes the underlying stream, so the next close has nothing
          // left to do.
          writer.close();
          stream.close();
      }
      
      public void close() {
    	  // close the stream
    	  try {
    		  DebugLog.log("Closing output stream.", 300);
    		  if (stream != null) stream.close();
    		  // Any exception from closing or disconnecting is logged and printed, not thrown.
    		  conn.disconnect(); // shut down the connection
    	  } catch (Exception e) {
    		  DebugLog.logException(e, false);
    		  e.printStackTrace();
    	  }
      }
      
}
