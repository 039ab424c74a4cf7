/*
 * Represents an address resource record for multicast name resolution: it holds one InetAddress,
 * writes that address's raw bytes into a DnsMessage, and detects conflicts with the local host's
 * own address record. handleResponse and handleQuery both look up the matching local record and
 * treat one with equal type and name but a different address as a conflict. The responder then
 * reverts its state, and while probing the local host is renamed, the cache cleared and every
 * service reverted. Responses rename only when this record does not sort below the local one;
 * queries rename whenever probing.
 */
package sidecar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

class AddressRecord extends BaseEntry
{
   InetAddress address;

   AddressRecord(String name, int type, int recordClass, int ttl, InetAddress addr)
   {
      super(name, type, recordClass, ttl);
      address = addr;
   }

   AddressRecord(String name, int type, int recordClass, int ttl, byte[] addr)
   {
      super(name, type, recordClass, ttl);
      try
      {
         if (addr.length == 4)
         {
            StringBuffer sb = new StringBuffer();
            String dot = "";
            for (int i = 0; i < addr.length; i++)
            {
               // Masking maps signed bytes to 0..255, so a byte of -64 prints as 192.
               sb.append(dot).append(addr[i] & 0xff);
               dot = ".";
            }
            address = InetAddress.getByName(sb.toString());
         }
         else
         {
            address = InetAddress.getByName("0.0.0.0");
         }
      }
      catch (UnknownHostException e)
      {
         e.printStackTrace();
      }
   }

   void writeTo(DnsMessage msg) throws IOException
   {
      // A null address writes no data bytes.
      if (address != null)
      {
         byte[] addr = address.getAddress();
         msg.writeBytes(addr, 0, addr.length);
      }
   }

   /**
    * This and isSameContent cast their argument, so e2 must be an AddressRecord or a
    * ClassCastException is thrown; names compare case-insensitively.
    */
   boolean hasSameName(BaseEntry e2)
   {
      return name.equalsIgnoreCase(((AddressRecord)e2).name);
   }

   boolean isSameContent(BaseEntry e2)
   {
      return address.equals(((AddressRecord)e2).getAddress());
   }

   public InetAddress getAddress()
   {
      return address;
   }

   /**
    * Serialises the name as UTF-8, type and class as 2-byte big-endian values, then the address
    * bytes; this is the sort key for compareAddress.
    */
   private byte[] toBytes()
   {
      try
      {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DataOutputStream dout = new DataOutputStream(bout);

         dout.write(name.getBytes("UTF8"));
         dout.writeShort(type);
         dout.writeShort(recordClass);
         byte[] bytes = address.getAddress();
         for (int i = 0; i < bytes.length; i++)
         {
            dout.writeByte(bytes[i]);
         }
         dout.close();
         return bout.toByteArray();
      }
      catch (IOException ex)
      {
         throw new InternalError();
      }
   }

   /**
    * Compares the serialised forms byte by byte as unsigned values, the first difference deciding:
    * 0x80 against 0x7F gives 1, where a signed compare would give -1. With an equal common prefix
    * the longer form is greater.
    */
   private int compareAddress(AddressRecord e2)
   {
      byte[] b1 = toBytes();
      byte[] b2 = e2.toBytes();
      for (int i = 0, n = Math.min(b1.length, b2.length); i < n; i++)
      {
         if ((b1[i] & 0xff) > (b2[i] & 0xff))
         {
            return 1;
         }
         if ((b1[i] & 0xff) < (b2[i] & 0xff))
         {
            return -1;
         }
      }
      return b1.length - b2.length;
   }

   boolean handleResponse(MdnsResponder responder, long timeStampMsecs)
   {
      AddressRecord e = responder.getLocalHost().findAddressRecord(this);
      // No conflict when there is no local record, the type or name differs, or the address
      // already matches.
      if (e == null || !e.hasSameType(this) || !e.hasSameName(this) || e.isSameContent(this))
      {
         return false;
      }
      if (responder.getState().isProbing())
      {
         if (compareAddress(e) >= 0)
         {
            responder.getLocalHost().changeName();
            responder.getCache().clear();
            for (Iterator iter = responder.getServices().values().iterator(); iter.hasNext();)
            {
               ((MdnsService)iter.next()).revertState();
            }
         }
      }
      responder.revertState();
      return true;
   }

   boolean handleQuery(MdnsResponder responder)
   {
      AddressRecord e = responder.getLocalHost().findAddressRecord(this);
      if (e == null || !e.hasSameType(this) || !e.hasSameName(this) || e.isSameContent(this))
      {
         return false;
      }
      if (responder.getState().isProbing())
      {
         responder.getLocalHost().changeName();
         responder.getCache().clear();
         for (Iterator iter = responder.getServices().values().iterator(); iter.hasNext();)
         {
            ((MdnsService)iter.next()).revertState();
         }
      }
      responder.revertState();
      return true;
   }

   public String toString()
   {
      return toRecord(new StringBuffer()
         .append(" address '")
         .append(address != null ? address.getHostAddress() : "null")
         .append("'")
         .toString());
   }
}
