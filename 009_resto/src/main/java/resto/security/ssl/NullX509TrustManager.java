/*
 * Trust manager that accepts every client and server chain without throwing, logging a warning
 * with the formatted chain each time. SSLContextFactory appends it last in a composite, so it
 * catches every chain the real managers rejected.
 */
package resto.security.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class NullX509TrustManager implements X509TrustManager {

	private static final Logger LOG = Logger.getLogger(NullX509TrustManager.class);

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		LOG.warn(String.format("Certificate check is disabled! Following client chain may fail otherwise: %s", X509CertificateUtil.formatChain(chain)));
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		LOG.warn(String.format("Certificate check is disabled! Following server chain may fail otherwise: %s", X509CertificateUtil.formatChain(chain)));
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array, so it adds nothing to a composite's list of accepted issuers.
		return new X509Certificate[0];
	}
}
