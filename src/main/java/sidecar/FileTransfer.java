package sidecar;

import com.lormevio.bluray.sidecar.FileTransferHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic state manager for the transfer of a file over a socket stream
 */
public class FileTransfer implements OutgoingMessage {

    /**
     * Told of start, progress, completion, cancellation and errors of this one transfer.
     */
    private FileTransferHandler handler;
    private boolean cancelled;
    private SidecarCodec codec;
    private String name;
    private File file;
    private long offset;
    /**
     * Read once when the class loads and shared by every transfer.
     */
    private static final int chunkSize = SidecarProperties.getInstance().getTransferBufferSize();

    public FileTransfer(String name, File file, long offset, FileTransferHandler handler) {
        this.cancelled = false;
        this.name = name;
        this.file = file;
        this.offset = offset;
        this.codec = new SidecarCodec();
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /**
     * The handler hears of any failure, and the exception is still rethrown to the caller.
     */
    public void writeTo(OutputStream out) throws Exception {
        try {
            doTransfer(out);
        } catch (Exception e) {
            handler.onTransferError(e);
            throw e;
        }
    }

    /**
     * May be called from another thread; the loop checks the flag before each chunk, so at most
     * the chunk in progress is still sent.
     */
    public void cancel() {
        setCancelled(true);
    }

    /**
     * Nothing is buffered here, because every chunk is flushed as it is written.
     */
    public void flush() {
    }

    private void doTransfer(OutputStream out) throws IOException {

        // first open the file input stream
        FileInputStream fileInput = new FileInputStream(file);
        try {

            // wrap the file input stream in a buffered input stream
            BufferedInputStream buffered = new BufferedInputStream(fileInput);

            // skip the offset
            if (offset != 0) {
              // skip may move fewer bytes than asked. Sending from the wrong position would
              // corrupt the copy, so a short skip cancels the transfer instead.
              long skipped = buffered.skip(offset);
              if (offset != skipped) {
                  Log.log("Could not skip " + offset + " bytes of " + file.getAbsolutePath() + ". Actual bytes skipped: " + skipped);
                  buffered.close();
                  codec.writeCommand(new FileTransferCancelledCommand(), out);
                  handler.onTransferCancelled();
                  return;
              }
            }
            
            try {

                // some state tracking variables
                byte[] buf = new byte[chunkSize];
                int chunk = 0;
                // Progress is measured against the whole file, so a transfer resumed at offset 500
                // of 1000 first reports 50.
                long transferSize = file.length();
                long i = offset;
                long readTime = 0; // time spent reading
                long writeTime = 0; // time spent writing
                
                // notify the handler that the file is about to start transferring
                handler.onTransferStarted(transferSize);
                int currentPercentage = percentOf(i, transferSize);
                handler.onTransferProgress(currentPercentage);

                // loop and read the file and write it to the output stream
                String fileName = file.getName();
                // Each chunk is a FileChunkMessage carrying the file position and length, followed
                // by the raw bytes.
                while (!isCancelled() && chunk != -1) {
                    long lastTime = System.currentTimeMillis();
                    chunk = buffered.read(buf);
                    readTime += System.currentTimeMillis() - lastTime;
                    if (chunk == -1) {
                        break;
                    } else {
                        lastTime = System.currentTimeMillis();
                        
                        // write the contents to the output stream
                        codec.writeCommand(new FileChunkMessage(fileName, i, chunk), out);
                        out.write(buf, 0, chunk);
                        out.flush();
                        writeTime += System.currentTimeMillis() - lastTime;
                        
                        // update the progress
                        i += chunk;
                        int newPercentage = percentOf(i, transferSize);
                        if (newPercentage != currentPercentage) {
                            handler.onTransferProgress(newPercentage);
                            currentPercentage = newPercentage;
                        }
                    }
                }

                // determine whether transfer was cancelled
                if (isCancelled() || percentOf(i, transferSize) != 100) {
                    // notify stream listener that transfer was cancelled
                    codec.writeCommand(new FileTransferCancelledCommand(), out);
                    handler.onTransferCancelled();
                }
                else {
                    // notify stream listener that transfer is complete
                    codec.writeCommand(new FileTransferCompletedCommand(), out);
                    handler.onTransferComplete(readTime, writeTime);
                }
            }
            finally {
                // close the buffered input stream
                buffered.close();
            }
        }
        finally {
            // close the file input stream
            fileInput.close();
        }
    }
    
    /**
     * Computes and returns percent of 'part' relative to 'whole'
     *
     * @param part
     * @param whole
     * @return percent of part relative to whole; 100 for an empty whole
     */
    private int percentOf(long part, long whole) {
        // An empty file counts as fully sent, so it completes without any chunks.
        if (whole == 0) {
            return 100;
        }
        // Truncates: 333 of 1000 gives 33.
        return (int) (100 * part / whole);
    }

    /**
     * Synchronized so that a cancel made on another thread is seen by the transfer loop.
     */
    private synchronized boolean isCancelled() {
        return cancelled;
    }

    private synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
