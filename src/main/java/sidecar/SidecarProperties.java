package sidecar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.tv.xlet.XletContext;

/**
 * Single shared instance reading sidecar.properties from the first of several directories under
 * the disc's JAR folder. With no file, properties stay empty and every getter falls back to its
 * default.
 */
public class SidecarProperties
{
   /**
    * Singleton instance of this class.
    */
   private static SidecarProperties instance;

   /**
    * The collection of properties from the sidecar.properties file.
    */
   private Properties properties;

   /**
    * Default transfer buffer size if the property is not located. The default is 2 MB.
    */
   private static final int DEFAULT_TRANSFER_BUFFER = 2 * 1024 * 1024;

   // Default stop key is the number 0
   private static final int DEFAULT_STOP_KEY = 48;

   /**
    * Directories under the JAR root that are searched for the properties file.
    */
   private static final String[] configDirectories = { "01300", "89020", "89021" };

   /**
    * The sidecar property filename.
    */
   private String fileName;

   /**
    * Location in the file system of the JAR root directory.
    */
   private static final File jarRoot = new File(System.getProperty("bluray.vfs.root") +
           File.separator + "BDMV" + File.separator + "JAR");

   /**
    * Returns the shared instance, creating it on first use.
    */
   public static SidecarProperties getInstance()
   {
      // Created on the first call. Later calls return the same instance.
      if (instance == null)
      {
         instance = new SidecarProperties();
      }
      return instance;
   }

   private SidecarProperties()
   {
      this("sidecar.properties");
   }

   private SidecarProperties(String propertyFileName)
   {
      fileName = propertyFileName;
      properties = new Properties();
      // Loading happens here, so ensureLoaded only reloads if properties has become null.
      loadFirstAvailable();
   }

   /**
    * Determines if logging is enabled.
    */
   public boolean isLoggingEnabled()
   {
      ensureLoaded();

      String logging = properties.getProperty("logging");
      // Only "true", in any case, enables logging. A missing or other value disables it.
      return "true".equalsIgnoreCase(logging);
   }

   /**
    * Creates a logger based on the configuration settings.
    */
   public TransferListener createLogger(XletContext ctx,
                                        String logFileName,
                                        boolean showMessages,
                                        int port)
   {
      ensureLoaded();

      String outputTarget = properties.getProperty("output");
      if (outputTarget == null)
      {
         outputTarget = "console";
      }

      if (outputTarget.equalsIgnoreCase("buda"))
      {
         return new BudaLogger(ctx, logFileName, showMessages);
      }

      if (outputTarget.equalsIgnoreCase("empty"))
      {
         return new NullTransferListener();
      }

      if (outputTarget.equalsIgnoreCase("socket"))
      {
         try
         {
            return new SocketConnection(port);
         }
         catch (Exception e)
         {
            // If the socket cannot be opened, logging falls back to the console.
            return new ConsoleLogger();
         }
      }

      // Any unrecognized output value also logs to the console.
      return new ConsoleLogger();
   }

   /**
    * 
    * @return whether the sidecar.available property is set to 1.
    */
   public boolean isSidecarAvailable()
   {
      ensureLoaded();

      if (properties == null)
      {
         return false;
      }
      String startStr = properties.getProperty("sidecar.available");
      // Only an integer value of exactly 1 enables the sidecar. Unparsable text counts as 0.
      return startStr != null && Ids.parseIntOrDefault(startStr, 0) == 1;
   }
   
   /**
    * Property retrieval.
    * 
    * @return the configured stop key to exit out of the bluray title.
    */
   public int getTitleStopKey()
   {
      ensureLoaded();

      // A missing or unparsable value gives 48.
      return Ids.parseIntOrDefault(properties.getProperty("title.stop"),
                                   DEFAULT_STOP_KEY);
   }

   /**
    * Property retrieval.
    * 
    * @return the configured service name, or ServiceXlet if none is set.
    */
   public String getServiceName()
   {
      ensureLoaded();

      String service = properties.getProperty("service.name");
      if (service == null)
      {
         service = "ServiceXlet";
      }
      return service;
   }

   /**
    * Property retrieval.
    * 
    * @return the configured transfer buffer size.
    */
   public int getTransferBufferSize()
   {
      ensureLoaded();

      return Ids.parseIntOrDefault(properties.getProperty("transfer.buffer"),
                                   DEFAULT_TRANSFER_BUFFER);
   }

   /**
    * Creates and loads the properties if they are not present.
    */
   private void ensureLoaded()
   {
      if (properties != null)
      {
         return;
      }

      properties = new Properties();
      loadFirstAvailable();
   }

   /**
    * Loads the properties file from the first of the configDirectories
    * that has one.
    */
   private void loadFirstAvailable()
   {
      for (int ii = 0; ii < configDirectories.length; ++ii)
      {
         if (loadFromDirectory(configDirectories[ii]))
         {
            System.out.println("" + configDirectories[ii] + "\\" + fileName + " loaded");
            return;
         }
      }
      // No configuration could be loaded. Not necessarily a problem as some
      // defaults exist in the methods of this class.
   }

   /**
    * Loads the properties from JAR/dir/fileName under the disc root.
    * Returns false if the file could not be read.
    */
   private boolean loadFromDirectory(String dir)
   {
      try
      {

            FileInputStream in = new FileInputStream(jarRoot + File.separator + dir +
                    File.separator + this.fileName);
            try
            {
               // A load that fails partway can leave some keys set even though false is returned.
               // The next directory then loads on top of them.
               properties.load(in);
            }
            finally
            {
               in.close();
            }

         return true;
      }
      catch (Exception ignore)
      {
         // discard exception
      }

      return false;
   }
}
