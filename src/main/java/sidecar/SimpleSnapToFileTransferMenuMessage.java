/*
 * Message that, when dispatched, tells the plugin's file transfer handler to jump to its file
 * transfer menu, then marks the plugin dispatched and wakes every thread waiting on the shared
 * dispatch lock.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

public class SimpleSnapToFileTransferMenuMessage implements Message
{
   private final SimpleSidecarPlugin plugin;

   private SimpleSnapToFileTransferMenuMessage(SimpleSidecarPlugin plugin)
   {
      this.plugin = plugin;
   }

   public void dispatch() throws InterruptedException
   {
      if (plugin.getFileTransferHandler() != null)
      {
         plugin.getFileTransferHandler().snapToFileTransferMenu();
      }

      // The flag is set and notifyAll called under the same lock, so a waiter that checks the flag
      // while holding that lock cannot miss the wakeup.
      synchronized(SimpleSidecarPlugin.getDispatchLock())
      {
         Log.log("SnapToFileTransferMenuMessage dispatched. Signalling all waiting threads.");
         SimpleSidecarPlugin.setDispatched(plugin, true);
         SimpleSidecarPlugin.getDispatchLock().notifyAll();
      }
   }

   public String toString()
   {
      return "SnapToFileTransferMenu";
   }

   public SimpleSnapToFileTransferMenuMessage(SimpleSidecarPlugin plugin, SidecarPlaceholder token)
   {
      this(plugin);
   }
}
