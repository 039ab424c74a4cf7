/*
 * Reads one entry by index from the host list in a file, parsing the whole file again on every
 * call.
 */
package sidecar;

import java.io.File;

public class FileValueReader
{
  private File file;

  public FileValueReader(String path)
  {
    file = new File(path);
  }

  public String readValue(int valueIndex)
      throws Exception
  {
    HostListHandler parser = new HostListHandler();
    FileLoader.parseFile(file, parser);
    // An index past the end, or a null entry, yields an empty string instead of null; for example,
    // index 3 of a two-entry list returns "".
    String element = valueIndex < parser.getHosts().size() ? (String)parser.getHosts().get(valueIndex) : null;
    if(element == null)
      return "";
    return element;
  }

  public String readFirstValue()
      throws Exception
  {
    return readValue(0);
  }
}
