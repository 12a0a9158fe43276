/*
 * Host-name verifier that accepts any host name for any session, turning off the HTTPS host-name
 * check wherever it is installed.
 */
package resto.security.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class NullHostnameVerifier implements HostnameVerifier {

	private static final Logger LOG = Logger.getLogger(NullHostnameVerifier.class);

	/**
	 * Accepts every host name.
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

	/**
	 * Writes the warning with the given host name; verify itself logs nothing.
	 */
	protected void logWarning(@Nullable String hostname) {
		LOG.warn(String.format("Certificate check is disabled (disable-ssl-trust-check=true)! Certificate check may fail otherwise: %s", hostname));
	}
}
