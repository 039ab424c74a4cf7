package sidecar;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * Logging facility.
 *
 * Messages are passed to a single logger while logging is enabled in the
 * sidecar properties.
 */
public class Log
{
   /**
    * Read once, when the class loads. A later change to the properties is not seen.
    */
   private static boolean loggingEnabled = isLoggingEnabled();
   private static TransferListener logger = new ConsoleLogger();
   private static final Object logLock = new Object();

   /**
    * Sets the current logger.
    * 
    * @param log the logger to use
    */
   public static void setLogger(TransferListener log)
   {
      logger = log;
   }

   /**
    * Logs the message to the current logger.
    * 
    * @param message the message to log.
    */
   public static void log(String message)
   {
      if (!loggingEnabled)
      {
         // short-circuit if logging is turned off.
         return;
      }

      synchronized(logLock)
      {
         // Each line is prefixed with the calling thread, so lines from concurrent threads can be
         // told apart.
         logger.onProgress(Thread.currentThread() + " " + message);
      }
   }

   /**
    * Formats and logs the exception.
    * 
    * @param message the string message.
    * @param t the Throwable to log.
    * @param includeStackTrace true to include the stack trace.
    */
   public static void logException(String message, Throwable t,
                                   boolean includeStackTrace)
   {
      if (includeStackTrace)
      {
         log(message);
         logStackTrace(t);
      }
      else
      {
         // Without a trace, the class and message share one line. A null message shows as "null".
         log(message + " " + t.getClass() + " " + t.getMessage());
      }
   }

   /**
    * Flushes the current logger.
    */
   public static void flushLog()
   {
      if (!loggingEnabled)
      {
         // short-circuit if logging is turned off.
         return;
      }

      synchronized (logLock)
      {
         if (logger != null)
         {
            logger.onStarted();
         }
      }
   }

   /**
    * Closes the current logger.
    */
   public static void closeLog()
   {
      if (!loggingEnabled)
      {
         // short-circuit if logging is turned off.
         return;
      }

      synchronized (logLock)
      {
         if (logger != null)
         {
            logger.onEnded();
         }
      }
   }

   private static void logStackTrace(Throwable t)
   {
      // The lock is taken per line, so another thread's output may fall between lines of one
      // trace.
      for (StringTokenizer tokens = new StringTokenizer(stackTraceToString(t), "\n");
           tokens.hasMoreTokens();)
      {
         log(tokens.nextToken());
      }
   }

   private static String stackTraceToString(Throwable t)
   {
      try
      {
         StringWriter stringA = new StringWriter();
         try
         {
            PrintWriter printA = new PrintWriter(stringA);
            try
            {
               t.printStackTrace(printA);
            }
            finally
            {
               printA.close();
            }
         }
         finally
         {
            stringA.close();
         }
         return stringA.toString();
      }
      catch (IOException ex)
      {
         // StringWriter's close has no effect. This branch only satisfies the checked IOException.
         return "";
      }
   }

   /**
    * @return whether logging is enabled in the properties.
    */
   private static boolean isLoggingEnabled()
   {
      return SidecarProperties.getInstance().isLoggingEnabled();
   }
}
