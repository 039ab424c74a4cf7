package sidecar;

public class AuthenticatorImpl extends AuthenticatingHandler {

	public AuthenticatorImpl(SidecarConnectionService service) {
		super(service);
	}

	protected String computeToken(String nonce, String clientNonce, String userId) {
		StringBuffer buf = new StringBuffer();
		buf.append(getClientToken(nonce));
		buf.append(":");
		buf.append(getSessionId());
		buf.append(":");
		buf.append(nonce);
		buf.append(":");
		buf.append(clientNonce);
		buf.append(":");
		buf.append(userId);

		buf.append(":");
		buf.append(SidecarUtilities.getDiscOrgId());
		buf.append(":");
		buf.append(SidecarUtilities.getDiscIdGuid());

		return SidecarUtilities.md5OfString(buf.toString());
	}

	protected String computeDiscToken(String nonce, String clientNonce, String fingerprint) {
		StringBuffer buf = new StringBuffer();
		buf.append(getAuthToken());
		buf.append(":");
		buf.append(nonce);
		buf.append(":");
		buf.append(clientNonce);
		buf.append(":");
		buf.append(fingerprint);

		buf.append(":");
		buf.append(SidecarUtilities.getDiscOrgId());
		buf.append(":");
		buf.append(SidecarUtilities.getDiscIdGuid());

		buf.append(":");
		buf.append(CertificateFingerprint.getFingerprint());

		return SidecarUtilities.md5OfString(buf.toString());
	}

}
