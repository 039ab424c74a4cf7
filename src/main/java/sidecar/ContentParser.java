package sidecar;

import java.util.StringTokenizer;

public class ContentParser
{
	/**
	 * This static handler is shared by all calls, and parse is synchronized, so only one document
	 * at a time owns it.
	 */
	private static Callback handler;

	public ContentParser(){}

	/** Parse an xml document.
	 * @param document - the xml to parse
	 * @param callback - a handler to handle the content.
	 * @throws Exception 
	 */
	public static synchronized void parse(String document, Callback callback) throws Exception
	{
		handler = callback;
		String parseText = unescapeXml(document);
		StringTokenizer st = new StringTokenizer(parseText, "<");
		while (st.hasMoreTokens())
		{
			String element = st.nextToken();
			if (element.startsWith("?"))
			{
				// skip the xml decl
				continue;
			}
			parseElement(element);
		}
	}//parse

	/**
	 * Resolves only &lt;, &gt; and &amp;. The index then skips the rest of the entity, for example
	 * 3 more characters after the '&' of &lt;.
	 */
	private static String unescapeXml(String document) 
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<document.length(); i++)
		{
			char c = document.charAt(i);
			if (c == '&')
			{
				if (document.substring(i,i+4).equals("&lt;"))
				{
					sb.append('<');
					i+=3;
				}
				else if (document.substring(i,i+4).equals("&gt;"))
				{
					sb.append('>');
					i+=3;
				}
				else if (document.substring(i,i+5).equals("&amp;"))
				{
					sb.append('&');
					i+=4;
				}
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * s is the text between one '<' and the next, such as 'a>hi' or '/a>'. More than one
	 * whitespace token means attributes or spaced text follow the name.
	 */
	private static void parseElement(String s) throws Exception
	{
		int tokens = 0;
		StringTokenizer st = new StringTokenizer(s);
		tokens = st.countTokens();
		
		// For example, 'a>hello there' has two tokens and no '=', so it is reported as start 'a'
		// followed by text.
		if (tokens > 1)
		{
			// it is either  a start tag or preceding text value
			if (hasEquals(s))
			{
				// start tag
				parseStartTag(s);
			}
			else
			{
				// it might have a preceding ">" and text value
				if (s.indexOf(">") != -1)
				{
					// it has > in it
					st = new StringTokenizer(s,">");
					String element = st.nextToken();
					handler.onStartElement(element);
				}
				// handle text
				String text = "";
				while(st.hasMoreTokens())
				{
					text += st.nextToken();
				}
				handler.onText(text);
			}
		}
		else
		{
			// it is a single element e.g. <element> or </element> or 
			// <element>text</element> or </element> or 
			// <element/> or </element>
			String element = s.trim();
			// A single token that does not end in '>' carries text after the tag, so 'b>text'
			// gives start 'b' and then text 'text'.
			if (!element.endsWith(">"))
			{
				// look for elements like <element1>
				if (s.startsWith("/"))
				{
					// end tag
					handler.onEndElement(s.substring(1, s.indexOf(">")));
					return;
				}		
				// it was like <element1> or <element1>text</>
				StringTokenizer st2 = new StringTokenizer(s,">");
				String element1 = st2.nextToken();
				handler.onStartElement(element1);

				if (st2.hasMoreTokens())
				{
					element1 = st2.nextToken();
					handler.onText(element1);
				}					
			}
			else if (element.endsWith("/>"))
			{
				// content - <element/>
				handler.onStartElement(element.substring(0, element.length()-2));
				handler.onEndElement(element.substring(0, element.length()-2));
			}
			else if (element.endsWith(">") && !element.startsWith("/"))
			{
				// start tag
				handler.onStartElement(element.substring(0, element.length()-1));
			}
			else 
			{
				// end tag
				handler.onEndElement(element.substring(1, element.indexOf(">")));
			}
		}
	}//parseElement

	/**
	 * Called for tokens that contain '='. With no '>' in the token it returns without reporting
	 * anything, not even the element name.
	 */
	private static void parseStartTag(String s) throws Exception
	{		
		// check for trailing text after the ">"
		int index = s.indexOf('>');
		if (index == -1)
		{
			//No ">" found
			return;
		}
		String trailingText = null;
		if ((index + 1) < s.length())
		{
			trailingText = s.substring(index+1);
		}
		
		// start tag can have several parts:
		// 1 - the element name e.g. <element1
		// 2 - multiple attribute/value pairs e.g. attr="value"
		// 3 - a trailing "/" e.g. />
		// so append any part that is not an attribute/value pair
		// to a string until the next attribute/value pair is found

		StringTokenizer st = new StringTokenizer(s);
		// The first whitespace token is the element name, for example 'img' from 'img src="a"/>'.
		String element = st.nextToken();
		handler.onStartElement(element);
		String startTag = "";
		while (st.hasMoreTokens())
		{
			String str = st.nextToken();
			// A value with spaces arrives in pieces, so title="a b" comes as 'title="a' and 'b"'.
			// Pieces are rejoined with one space until a candidate has exactly two quotes.
			String maybeAttribute = startTag + str;
			if (isAttribute(maybeAttribute)) 
			{
				// it is an attribute// - handle it
				parseAttribute(maybeAttribute);
				// reset startTag
				startTag = "";
			}
			else 
			{
				// not a match in the form of e.g: "attribute="value"
				// Following ">" in the xml. Next token is either the
				// rest of a partial attribute, or a start or end
				// element tag, or text, or whitespace.
				// But tokenization has removed the whitespace so
				// it has to be put back in for that case.
				startTag = maybeAttribute + " ";
			}
		}
			
		// Text after '>' that is only whitespace is not reported.
		if (trailingText != null && !(trailingText.trim().length()==0))
		{
			handler.onText(trailingText);
		}
		// Any '/>' in the token marks the element as self-closing, so its end event comes after
		// the text.
		if (s.indexOf("/>") != -1)
		{
			// end of the tag
			handler.onEndElement(element);
		}
	}//parseStartTag

	/**
	 * A string with an '=' and exactly two double quotes counts as an attribute.
	 */
	private static boolean isAttribute(String s)
	{
		// validates that s looks like this:   e.g. attribute="value"
		int count = 0;
		for(int i=0; i< s.length(); i++)
		{
			if (s.charAt(i) == '"')
			{
				count++;
			}
		}
		boolean bool = false;
		if (hasEquals(s) && count == 2)
		{
			bool = true;
		}
		
		return bool;
	}//isAttribute
	
	private static boolean hasEquals(String s)
	{
		if (s.indexOf("=") != -1)
		{
			return true;
		}
		else
		{
			return false;
		}		
	}//hasEquals
	
	private static void parseAttribute(String s) throws Exception 
	{
		StringTokenizer st = new StringTokenizer(s,"=");
		// Only name=value with a single '=' is reported. Any other count of '=' skips the
		// attribute.
		if (st.countTokens() == 2)
		{
			String name = st.nextToken();
			String value = st.nextToken();
			// Look for the remainder of the tag following the value.
			// There could be a trailing text value following the ">"
			// in the xml.
			int index = value.indexOf(">");
			// Text after an inner '>' is reported, so the value '"x">hi' gives text 'hi'.
			if ((index != -1) && (index!=value.length()-1))
			{
				// has more text after the attribute's closing ">"
				String text = value.substring(index+1);
				handler.onText(text);
			}
			// Now get the value out from between the pair of quotes,
			// then cut it off at a closing quote, a closing ">" and
			// a closing "/>".
			value = extractBetween(value, "\"");
			value = trimAfter(value,"\"");
			value = trimAfter(value,">");
			value = trimAfter(value,"/>");
			handler.onAttribute(name, value);
		}
	}//parseAttribute

	/**
	 * A delimiter at index 0 is left in place, so this never cuts a value down to an empty string.
	 */
	private static String trimAfter(String s, String delimiter)
	{
		// returns the text before the delimiter, if it occurs after the first character.
		String newValue = s;
		if (s.indexOf(delimiter)>0)
		{
			int index = s.indexOf(delimiter);
			newValue = s.substring(0,index);
		}
		return newValue;
	}//trimAfter
	

	/**
	 * Drops everything up to the first delimiter and also the last character, so '"abc"' gives
	 * 'abc'.
	 */
	private static String extractBetween(String s, String delimiter)
	{
		String newValue = s;
		if (s.indexOf(delimiter) > -1)
		{
			int index1 = s.indexOf(delimiter);
			int index2 = s.length()-1;
			newValue = s.substring(index1+1, index2);
		}
		return newValue;
	}//extractBetween

}
