package sidecar;

/**
 * The Class ByteTables.
 */
public class ByteTables 
{
	public static byte[] primaryData;
	public static byte[] secondaryData;
	
	/**
	 * Both tables are allocated once, when the class is initialised, at 64 bytes each.
	 */
	static
	{
		// placeholder key material
		primaryData = new byte[64];
		secondaryData = new byte[64];
	}
}
