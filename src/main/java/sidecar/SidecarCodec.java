/*
 * Encodes and decodes text-framed commands: a name line, "key: value" header lines ended by a
 * blank line, then an optional body whose byte count is the Content-Length header. writeCommand
 * writes the text part through a UTF-8 writer and the body straight to the stream. readCommand
 * reads the name line, then header lines with folded continuations, parses each into a map, and
 * finally reads exactly the declared body length.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SidecarCodec
{
   public void writeCommand(SidecarCommand command, OutputStream out)
      throws IOException
   {
      Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
      Map headerMap = command.getHeaders();

      writer.write(command.getName());
      writer.write("\r\n");
      for (Iterator j = headerMap.keySet().iterator(); j.hasNext();)
      {
         String key = (String)j.next();
         String header = (String)command.getHeaders().get(key);
         writer.write(key);
         writer.write(": ");
         writer.write(header);
         writer.write("\r\n");
      }
      writer.write("\r\n");
      // The writer buffers, so it must be flushed before writeData writes raw bytes to the same
      // stream, or the body could land ahead of the headers.
      writer.flush();
      writeData(command, out);
   }

   private void writeData(SidecarCommand command, OutputStream out)
      throws IOException
   {
      if (command.getData() != null)
      {
         out.write(command.getData());
      }
      out.flush();
   }

   public SidecarCommand readCommand(BufferedInputStream in) throws IOException, ProtocolException
   {
      Map headerMap = new HashMap();
      String line = readLine(in);

      // A missing or blank first line means the peer has no more commands, so null is returned
      // instead of a command.
      line = line != null ? line.trim() : line;
      if (line == null || line.length() == 0)
      {
         return null; // no more commands
      }

      String rawHeader;
      // Ends at the blank separator line, or at end of stream with nothing read, since both yield
      // an empty string.
      while ((rawHeader = readHeaderLine(in)).length() > 0)
      {
         parseHeader(headerMap, rawHeader);
      }

      byte[] data = null;
      // The map key comparison is case-sensitive, and a non-numeric value makes parseInt throw
      // NumberFormatException.
      String contentLength = (String)headerMap.get(SidecarCommand.CONTENT_LENGTH_HEADER);
      if (contentLength != null)
      {
         int expectedLength = Integer.parseInt(contentLength);
         if (expectedLength < 0)
         {
            throw new ProtocolException("Bad Content-Length: " + contentLength);
         }
         // the buffer grows only as content actually arrives
         ByteArrayOutputStream content =
            new ByteArrayOutputStream(Math.min(expectedLength, 8192));
         // Reads in chunks of at most 8192 bytes: a length of 20000 takes reads of up to 8192,
         // 8192 and 3616. A length of 0 gives an empty chunk, skips the loop and yields an empty
         // body.
         byte[] chunk = new byte[Math.min(expectedLength, 8192)];
         // a single read may return only part of the content
         int receivedLength = 0;
         while (receivedLength < expectedLength)
         {
            int count = in.read(chunk, 0,
                                Math.min(chunk.length, expectedLength - receivedLength));
            // End of stream stops the loop early; the length check below then reports how much
            // arrived.
            if (count < 0)
            {
               break;
            }
            content.write(chunk, 0, count);
            receivedLength += count;
         }
         data = content.toByteArray();
         if (expectedLength != receivedLength)
         {
            throw new ProtocolException("Message content was too short: " +
               receivedLength + " bytes received, " + expectedLength + " bytes expected");
         }
      }
           
      return new SidecarCommand(line, headerMap, data);
   }

   /**
    * Accepts \n, \r or \r\n as a line end. After \r one byte is peeked with mark/reset, so a lone
    * \r does not swallow the first byte of the next line.
    */
   private String readLine(BufferedInputStream in) throws IOException
   {
      int c;
      ByteBuilder line = new ByteBuilder(48);

      while ((c = in.read()) >= 0)
      {
         switch (c)
         {
            case '\n':
            case '\r':
               if (c == '\r')
               {
                  in.mark(1);
                  if (in.read() != '\n')
                  {
                     in.reset();
                  }
               }
               return line.decode("UTF-8");
            default:
               line.append((byte)c);
               break;
         }
      }
      return line.decode("UTF-8");
   }

   private String readHeaderLine(BufferedInputStream in) throws IOException
   {
      int c;
      ByteBuilder line = new ByteBuilder(48);

      while ((c = in.read()) >= 0)
      {
         switch (c)
         {
            case '\n':
            case '\r':
               if (c == '\r')
               {
                  in.mark(1);
                  if (in.read() != '\n')
                  {
                     in.reset();
                  }
               }

               // An empty line is the header terminator and is returned as is.
               if (line.size() == 0)
               {
                  return line.decode("UTF-8");
               }
                 
               // If the next line is a continuation, append a space
               // and move on, else return what we've got.
               in.mark(1);
               switch (in.read())
               {
                  case ' ':
                  case '\t':
                     while ((c = in.read()) == ' ' || c == '\t')
                     {
                     }
                     line.append((byte)' ');
                     break;
                  default:
                     in.reset();
                     return line.decode("UTF-8");
               }
            default:
               break;
         }

         line.append((byte)c);
      }
      return line.decode("UTF-8");
   }

   private void parseHeader(Map headerMap, String rawHeader) throws ProtocolException
   {
      int index = rawHeader.indexOf(':');
      // The colon may be neither the first nor the last character: ":x" and "Name:" are rejected,
      // while "Name: " gives an empty value. A repeated header name overwrites the earlier value.
      if (index <= 0 || index >= rawHeader.length() - 1)
      {
         throw new ProtocolException("Bad header format for header: " + rawHeader);
      }

      String headerName = rawHeader.substring(0, index).trim();
      String headerValue = rawHeader.substring(index + 1, rawHeader.length()).trim();
      headerMap.put(headerName, headerValue);
   }
}
