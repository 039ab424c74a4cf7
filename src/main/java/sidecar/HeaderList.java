/*
 * Ordered header list kept in two parallel lists that share indexes; adding an existing name
 * removes it first, so it moves to the end with its new value.
 */
package sidecar;

import java.util.ArrayList;

public class HeaderList {

  private ArrayList names = new ArrayList();
  private ArrayList values = new ArrayList();

  public int addHeader(String name, String value) {
    DebugLog.log("Adding header " + name + "=" + value, 400);

    if (names.contains(name)) {
      removeHeader(name);
    }
    names.add(name);
    values.add(value);
    // Returns the new count, not an index; the header just added sits at count - 1.
    return values.size();
  }

  public String getHeaderName(int idx) {
    return (String)names.get(idx);
  }

  public String getHeaderValue(int idx) {
    return (String)values.get(idx);
  }

  public int getHeaderCount() {
    return values.size();
  }

  public void removeHeader(String name) {
    int ix = names.indexOf(name);
    // Removing an absent name does nothing.
    if (ix > -1) {
      names.remove(ix);
      values.remove(ix);
    }
  }
}
