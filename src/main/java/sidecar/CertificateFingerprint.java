/*
 * Computes a SHA digest of the disc root certificate file, found under the directory named by the
 * bluray.vfs.root system property, and returns it as hex. The first successful result is cached in
 * a static field and returned on later calls.
 */
package sidecar;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class CertificateFingerprint {
	private static String fingerprint;

	public static String getFingerprint() {
		if (fingerprint != null) return fingerprint;
		
		try {
			StringBuffer b = new StringBuffer();
			b.append(System.getProperty("bluray.vfs.root"));
			b.append(File.separator);
			b.append("CERTIFICATE");
			b.append(File.separator);
			b.append("app.discroot.crt");

			FileInputStream fIn = new FileInputStream(b.toString());
			byte[] buf = new byte[128 * 1024];

			try {
				MessageDigest md = MessageDigest.getInstance("SHA");
				for (int i = fIn.read(buf); i != -1; i = fIn.read(buf))
					md.update(buf, 0, i);
				fingerprint = Ids.toHex(md.digest());
				return fingerprint;
			} finally {
				fIn.close();
			}
		} catch (Exception e) {
			DebugLog.logException(e, false);
		}
		// Reached only when reading or hashing fails. This fallback is not cached, so the next
		// call tries the file again.
		return "00000000000000000000000000000000";
	}
}
