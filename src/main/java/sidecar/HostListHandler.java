/*
 * Element handler that collects the text of elements named host (any case) into a list in document
 * order. Attributes are ignored, and the status methods return 0 and empty strings.
 */
package sidecar;

import java.util.ArrayList;

public class HostListHandler extends ElementHandler {

    private String currentElementName;
    private ArrayList hosts = new ArrayList();

    public void onStartElement(String name) {
        this.currentElementName = name;
    }
    
    public void onText(String msg) {
        // Only the latest start element is tracked, so any text arriving while it is a host
        // element is collected.
        if (currentElementName.equalsIgnoreCase("host")) {
            hosts.add(msg);
        }
    }
    
    public void onAttribute(String name, String value) {
        // do nothing
    }

    public int getStatusId() {
        return 0;
    }

    public String getStatusMessage() {
        return "";
    }

    public String getStatusType() {
        return "";
    }
    
    public ArrayList getHosts() {
        return this.hosts;
    }

}
