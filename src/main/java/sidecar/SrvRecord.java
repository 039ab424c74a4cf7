/*
 * DNS SRV record with priority, weight, port and target host, used by MdnsResponder to write
 * answers and to settle name conflicts with local services. handleResponse and handleQuery look up
 * a local service by the record's lowercased name; when the record disagrees with it on port or
 * target, the service may get a new name from makeUniqueName, is re-keyed in the services map and
 * is sent back through revertState.
 */
package sidecar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SrvRecord extends BaseEntry {
  int priority;
  int weight;
  int port;
  String target;

  public SrvRecord(String name, int rrtype, int rrclass, int ttl,
      int priority, int weight, int port, String target) {
    super(name, rrtype, rrclass, ttl);
    this.priority = priority;
    this.weight = weight;
    this.port = port;
    this.target = target;
  }

  /**
   * Writes three 16-bit fields, then the target: compressed when RecordSet.useCompression is set,
   * otherwise via writeUTF and a terminating zero byte.
   */
  void writeTo(DnsMessage out) throws IOException {
    out.writeShort(priority);
    out.writeShort(weight);
    out.writeShort(port);
    if (RecordSet.useCompression) {
      out.writeName(target, false);
    } else {
      out.writeUTF(target, 0, target.length());
      out.writeByte(0);
    }
  }

  /**
   * Flat byte string used only for ordering: name, type, class and the SRV fields, with no TTL and
   * no length prefixes on the names.
   */
  private byte[] toBytes() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.write(name.getBytes("UTF8"));
      dos.writeShort(type);
      dos.writeShort(recordClass);
      dos.writeShort(priority);
      dos.writeShort(weight);
      dos.writeShort(port);
      dos.write(target.getBytes("UTF8"));
      dos.close();
      return bos.toByteArray();
    } catch (IOException e) {
      throw new InternalError();
    }
  }

  /**
   * Compares unsigned bytes, first difference wins, and a prefix sorts first; [0x80] against
   * [0x7F] gives 1, since 0x80 is 128 unsigned but -128 signed.
   */
  private int compareBytes(SrvRecord that) {
    byte[] xb = this.toBytes();
    byte[] yb = that.toBytes();
    int n = Math.min(xb.length, yb.length);
    for (int i = 0; i < n; ++i) {
      if ((xb[i] & 0xff) > (yb[i] & 0xff)) {
        return 1;
      } else if ((xb[i] & 0xff) < (yb[i] & 0xff)) {
        return -1;
      }
    }
    return xb.length - yb.length;
  }

  /**
   * @see sidecar.BaseEntry#isSameContent(sidecar.BaseEntry)
   */
  boolean isSameContent(BaseEntry that) {
    // Name and TTL aren't compared, and any entry that isn't an SrvRecord throws
    // ClassCastException.
    SrvRecord srv = (SrvRecord) that;
    return this.priority == srv.priority &&
        this.weight == srv.weight &&
        this.port == srv.port &&
        this.target.equals(srv.target);
  }

  /**
   * @see sidecar.BaseEntry#handleResponse(sidecar.MdnsResponder, long)
   */
  boolean handleResponse(MdnsResponder ctx, long when) {
    MdnsService local = (MdnsService) ctx.getServices().get(name.toLowerCase());
    // A conflict exists only when a local service has this name and the record points at another
    // port or another host.
    if (local != null &&
        (port != local.port || !target.equalsIgnoreCase(ctx.getLocalHost().getName()))) {
      // What the local service would announce itself, with class 0x8001, built so the two records
      // can be ordered.
      SrvRecord pseudo = new SrvRecord(local.getQualifiedName(), 33, 0x8001, 3600,
          local.priority, local.weight, local.port, ctx.getLocalHost().getName());
      try {
        if (ctx.getLocalAddress().equals(getAddress())) {
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      // Here the incoming record is compared against the local one, so a positive result means the
      // incoming bytes sort higher.
      int result = compareBytes(pseudo);
      if (result == 0) {
        // identical record
        return false;
      } else if (local.getState().isActive() && result > 0) {
        // the local service keeps its place and takes a new name
        String oldname = local.getQualifiedName().toLowerCase();
        local.setName(ctx.makeUniqueName(local.getName()));
        // Removing the old key before putting the new one keeps the service when makeUniqueName
        // yields the same lowercased name; the other order would drop it.
        ctx.getServices().remove(oldname);
        ctx.getServices().put(local.getQualifiedName().toLowerCase(), local);
        local.revertState();
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * @see sidecar.BaseEntry#handleQuery(sidecar.MdnsResponder)
   */
  boolean handleQuery(MdnsResponder ctx) {
    MdnsService local = (MdnsService) ctx.getServices().get(name.toLowerCase());
    // No local service, or the record matches its port and this host's name: no conflict, so
    // false.
    if (local == null ||
        port == local.port && target.equalsIgnoreCase(ctx.getLocalHost().getName())) {
      return false;
    }
    // Renaming happens only in an active state, but every conflict reverts the service's state and
    // returns true.
    if (local.getState().isActive()) {
      String oldname = local.getQualifiedName().toLowerCase();
      local.setName(ctx.makeUniqueName(local.getName()));
      ctx.getServices().remove(oldname);
      ctx.getServices().put(local.getQualifiedName().toLowerCase(), local);
    }
    local.revertState();
    return true;
  }

  /**
   * @see sidecar.BaseEntry#toString()
   */
  public String toString() {
    // Record data shown as target:port, such as h:8080 for target h on port 8080.
    return toRecord(target + ":" + port);
  }
}
