/*
 * An element handler that fills a DiscInfo with the disc name and language as text arrives,
 * choosing the field by the current element name.
 */
package sidecar;

public class DiscInfoParser
    extends ElementHandler
{

  public DiscInfoParser()
  {
    info = new DiscInfo();
  }

  public void onText(String str)
      throws Exception
  {
    super.onText(str);
    if(currentElement.equals("di:name"))
      info.setName(str);
    else
    if(currentElement.equals("di:language"))
      info.setLanguage(str);
  }

  public DiscInfo getInfo()
  {
    return info;
  }

  private DiscInfo info;
}
