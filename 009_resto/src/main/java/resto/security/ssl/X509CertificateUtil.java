package resto.security.ssl;

import java.security.cert.X509Certificate;

/**
 * Text form of certificate chains for log and error messages.
 */
public final class X509CertificateUtil {

	/**
	 * No instances; static helpers only.
	 */
	private X509CertificateUtil() {
	}

	/**
	 * @return each certificate of the chain as "subject (issuer: ..., serial: ..., valid ... - ...)",
	 * joined by "; ", or "<empty chain>" for a null or empty chain
	 */
	public static String formatChain(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			return "<empty chain>";
		}
		StringBuilder result = new StringBuilder();
		for (X509Certificate certificate : chain) {
			// The separator goes only between entries, never before the first.
			if (result.length() > 0) {
				result.append("; ");
			}
			result.append(certificate.getSubjectX500Principal().getName())
					.append(" (issuer: ").append(certificate.getIssuerX500Principal().getName())
					.append(", serial: ").append(certificate.getSerialNumber().toString(16))
					.append(", valid ").append(certificate.getNotBefore())
					.append(" - ").append(certificate.getNotAfter())
					.append(')');
		}
		return result.toString();
	}
}
