/*
 * Builds two authentication tokens for a client by joining identifying fields with colons and
 * hashing the result through SidecarUtilities.md5OfString, so any change to field order or
 * separators changes every token produced.
 */
package sidecar;

public class AuthenticatorImpl extends AuthenticatingHandler {

	public AuthenticatorImpl(SidecarConnectionService service) {
		super(service);
	}

	/**
	 * Starts from the client token for this class and the session id, so the result differs from
	 * one session to the next.
	 */
	protected String computeToken(String clientClass, String clientType, String clientId) {
		StringBuffer buf = new StringBuffer();
		buf.append(getClientToken(clientClass));
		buf.append(":");
		buf.append(getSessionId());
		buf.append(":");
		buf.append(clientClass);
		buf.append(":");
		buf.append(clientType);
		buf.append(":");
		buf.append(clientId);

		buf.append(":");
		buf.append(SidecarUtilities.getDiscOrgId());
		buf.append(":");
		buf.append(SidecarUtilities.getDiscIdGuid());

		return SidecarUtilities.md5OfString(buf.toString());
	}

	/**
	 * Uses the auth token in place of the client token and session id, and also binds the
	 * certificate fingerprint.
	 */
	protected String computeDiscToken(String clientClass, String clientType, String clientId) {
		StringBuffer buf = new StringBuffer();
		buf.append(getAuthToken());
		buf.append(":");
		buf.append(clientClass);
		buf.append(":");
		buf.append(clientType);
		buf.append(":");
		buf.append(clientId);

		buf.append(":");
		buf.append(SidecarUtilities.getDiscOrgId());
		buf.append(":");
		buf.append(SidecarUtilities.getDiscIdGuid());

		buf.append(":");
		buf.append(CertificateFingerprint.getFingerprint());

		return SidecarUtilities.md5OfString(buf.toString());
	}

}
