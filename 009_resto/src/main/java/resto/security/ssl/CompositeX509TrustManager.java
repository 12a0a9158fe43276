/*
 * Combines several X509 trust managers into one that accepts a chain as soon as any delegate
 * accepts it, trying them in list order. Names are kept parallel to the delegates by index and
 * appear only in log output. Each failed delegate is logged, and only the last failure becomes the
 * cause of the final rejection. Accepted issuers are the concatenation of every delegate's
 * issuers.
 */
package resto.security.ssl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CompositeX509TrustManager implements X509TrustManager {

	public static final Logger LOG = Logger.getLogger(CompositeX509TrustManager.class);

	/**
	 * Parallel to trustManagers: entry i labels delegate i in log messages.
	 */
	private final List<String> trustManagerNames;

	private final List<X509TrustManager> trustManagers;

	public CompositeX509TrustManager(@NotNull List<String> trustManagerNames, @NotNull List<X509TrustManager> trustManagers) {
		// Both lists are copied, so later changes to the caller's lists don't affect this
		// instance. Guava's copyOf throws NullPointerException on a null element, so a null
		// delegate fails here.
		this.trustManagerNames = ImmutableList.copyOf(trustManagerNames);
		this.trustManagers = ImmutableList.copyOf(trustManagers);

		// The sizes must match because logException looks up a name by the delegate's index.
		if (this.trustManagerNames.size() != this.trustManagers.size()) {
			throw new IllegalArgumentException(
					String.format("%d names expected but %d declared: %s", trustManagers.size(), trustManagerNames.size(), trustManagerNames));
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Delegates are tried in order, and the first one that returns without throwing ends the
		// check. With an empty list, lastException stays null and the final throw carries a null
		// cause.
		CertificateException lastException = null;
		for (int i = 0; i < trustManagers.size(); i++) {
			X509TrustManager trustManager = trustManagers.get(i);
			try {
				trustManager.checkClientTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				lastException = e;
				logException(i, trustManager, chain, authType, e);
			}
		}
		// Reached only when every delegate rejected the chain. Earlier failures are only logged.
		throw new CertificateException(
				String.format("Certificate chain is not trusted: %s: %s", X509CertificateUtil.formatChain(chain), lastException), lastException);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Uses the same first-accept-wins order as checkClientTrusted, with each delegate's
		// server-side check.
		CertificateException lastException = null;
		for (int i = 0; i < trustManagers.size(); i++) {
			X509TrustManager trustManager = trustManagers.get(i);
			try {
				trustManager.checkServerTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				lastException = e;
				logException(i, trustManager, chain, authType, e);
			}
		}
		throw new CertificateException(
				String.format("Certificate chain is not trusted: %s: %s", X509CertificateUtil.formatChain(chain), lastException), lastException);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Example: delegates trusting 150 and 2 CAs yield one array of 152 issuers in delegate
		// order, with duplicates kept.
		ImmutableList.Builder<X509Certificate> certificates = ImmutableList.builder();
		for (X509TrustManager trustManager : trustManagers) {
			certificates.add(trustManager.getAcceptedIssuers());
		}
		return Iterables.toArray(certificates.build(), X509Certificate.class);
	}

	/**
	 * At TRACE the exception is logged with its stack trace, and at DEBUG only the message is
	 * logged. At higher levels nothing is built, so getAcceptedIssuers is not called.
	 */
	private void logException(int position, X509TrustManager trustManager, X509Certificate[] chain, String authType, Exception e) {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("#%d '%s' trusts %d CAs but not this (%s): %s",
					position, trustManagerNames.get(position), trustManager.getAcceptedIssuers().length, authType, X509CertificateUtil.formatChain(chain)), e);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("#%d '%s' trusts %d CAs but not this (%s): %s(enable TRACE to see original stacktrace)",
					position, trustManagerNames.get(position), trustManager.getAcceptedIssuers().length, authType, X509CertificateUtil.formatChain(chain)));
		}
	}
}
