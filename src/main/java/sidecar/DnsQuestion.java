/*
 * A DNS question that tests whether a record answers it: matches needs equal class and name, and
 * an equal type unless the question asks for type 255.
 */
package sidecar;

public final class DnsQuestion extends DnsRecord {

    public DnsQuestion(String name, int type, int class2) {
        super(name, type, class2);
    }

    boolean matches(BaseEntry rr) {
        // type 255 matches any record type
        return ((recordClass == rr.recordClass) && ((type == rr.type) || (type == 255)) && name.equals(rr.name));
    }

    public String toString() {
        return formatEntry("question", null);
    }
}
