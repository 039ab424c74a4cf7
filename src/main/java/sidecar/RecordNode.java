/*
 * A singly linked list node holding one DNS record. The record is fixed, and only the link can
 * change.
 */
package sidecar;

public class RecordNode
{
  private RecordNode next;
  private final DnsRecord record;

  public RecordNode(DnsRecord record)
  {
    this.record = record;
  }

  public RecordNode getNext()
  {
    return next;
  }

  public DnsRecord getRecord()
  {
    return record;
  }

/**
 * Links self to r and returns r, so calls can chain down a list while it is built.
 */
static RecordNode setNext(RecordNode self, RecordNode r)
  {
    self.next = r;
    return r;
  }

  static RecordNode getNext(RecordNode self)
  {
    return self.next;
  }

  static DnsRecord getRecord(RecordNode self)
  {
    return self.record;
  }

}
