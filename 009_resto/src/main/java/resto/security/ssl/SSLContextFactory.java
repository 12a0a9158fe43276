/*
 * Builds an SSL context whose key and trust managers are composites over the JVM default store
 * and, when present, the Tomcat keystore resto.jks. It can also install that context as the
 * process-wide default. The disable-ssl-trust-check flag must be set, by Spring or the setter,
 * before initDefaultSSLContext runs. When the flag is true, a trust-everything manager is appended
 * and the default HTTPS host-name verifier is replaced.
 */
package resto.security.ssl;

import com.google.common.collect.Iterables;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;

public class SSLContextFactory {

	private static final Logger LOG = Logger.getLogger(SSLContextFactory.class);

	/**
	 * Stays null until injected or set, and isDisableSslTrustCheck then throws.
	 */
	@Value("${disable-ssl-trust-check}")
	@Nullable
	private Boolean disableSslTrustCheck;

	public void initDefaultSSLContext() throws RuntimeException {
		LOG.info("Installing custom composite SSLContext...");
		// Sets the default returned by SSLContext.getDefault, so later code relying on the default
		// context uses these composite managers.
		SSLContext.setDefault(newSSLContext(isDisableSslTrustCheck()));
		if (isDisableSslTrustCheck()) {
			final String message = "disable-ssl-trust-check=true. Application will trust any certificate";
			LOG.warn(message, new RuntimeException(message));
			// Affects every HttpsURLConnection that keeps the default verifier, not only
			// connections made through this context.
			HttpsURLConnection.setDefaultHostnameVerifier(new NullHostnameVerifier());
		}
		LOG.info("Custom composite SSLContext successfully installed");
	}

	/**
	 * Failures, including a missing flag, are logged and swallowed, leaving whatever default
	 * context was already in place.
	 */
	public void tryInitDefaultSSLContext() {
		try {
			initDefaultSSLContext();
		} catch (RuntimeException e) {
			LOG.error("Error occurred while initialization of ssl context", e);
		}
	}

	public SSLContext getSSLContext() {
		try {
			// Returns the composite only after initDefaultSSLContext has succeeded; otherwise it
			// returns the JVM's own default.
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	@NotNull
	public static SSLContext newSSLContext(boolean disableSslTrustCheck) {
		try {
			char[] tomcatKeystorePassword = "<keystore-password>".toCharArray();
			// Without catalina.home, the keystore path is resolved relative to the working
			// directory.
			String tomcatDir = System.getProperty("catalina.home");
			if (tomcatDir == null) {
				tomcatDir = "../Installer/Resources/TomcatConfig/dev";
				LOG.warn(String.format("Cannot determine catalina.home. Using fallback guess: %s", tomcatDir));
			}

			final String keyAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
			final String trustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

			List<X509KeyManager> keyManagers = new ArrayList<>();
			List<X509TrustManager> trustManagers = new ArrayList<>();
			List<String> trustManagerNames = new ArrayList<>();

			// default store
			keyManagers.add(newKeyManager(keyAlgorithm, null, null));
			// A null keystore makes the factory fall back to its default trust source. The name
			// "default" goes in at the same index.
			trustManagers.add(newTrustManager(trustAlgorithm, null));
			trustManagerNames.add("default");

			// local file, tomcat cert
			File tomcatKeystoreFile = new File(tomcatDir, "conf/ssl/resto.jks");
			// A missing file only drops the second key and trust pair; the context is still built
			// from the default store.
			if (tomcatKeystoreFile.exists()) {
				try (InputStream tomcatKeystoreStream = new FileInputStream(tomcatKeystoreFile)) {
					KeyStore tomcatKeystore = KeyStore.getInstance("JKS");
					// Load fails if the file is not a JKS store or the password does not match.
					// That checked exception is wrapped below.
					tomcatKeystore.load(tomcatKeystoreStream, tomcatKeystorePassword);
					keyManagers.add(newKeyManager(keyAlgorithm, tomcatKeystore, tomcatKeystorePassword));
					trustManagers.add(newTrustManager(trustAlgorithm, tomcatKeystore));
					// Names are added in the same order as the managers, keeping the indexes
					// aligned for the composite's logging.
					trustManagerNames.add("resto.jks");
				}
			} else {
				LOG.warn(String.format("Tomcat keystore %s doesn't exists. Using only default keystore...", tomcatKeystoreFile));
			}

			// disableSslTrustCheck
			if (disableSslTrustCheck) {
				// Appended last, so it runs only after every real trust manager rejected a chain,
				// and then accepts it.
				trustManagers.add(new NullX509TrustManager());
				trustManagerNames.add("disable-ssl-trust-check");
			}

			KeyManager[] keyManagersArray = new KeyManager[] {new CompositeX509KeyManager(keyManagers)};
			TrustManager[] trustManagersArray = new TrustManager[] {new CompositeX509TrustManager(trustManagerNames, trustManagers)};

			SSLContext ret = SSLContext.getInstance("SSL");
			// Each array holds a single composite. A null SecureRandom lets the context use its
			// default randomness source.
			ret.init(keyManagersArray, trustManagersArray, null);
			return ret;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Nullable
	private static X509KeyManager newKeyManager(String algorithm, @Nullable KeyStore keystore, @Nullable char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
		// With a keystore but no password, the method returns null without creating a factory. A
		// null keystore lets the factory use its default source.
		if (keystore == null || password != null) {
			KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
			factory.init(keystore, password);
			// Returns the first X509KeyManager the factory produced, or null if it produced none.
			return Iterables.getFirst(Iterables.filter(Arrays.asList(factory.getKeyManagers()), X509KeyManager.class), null);
		}
		return null;
	}

	@Nullable
	private static X509TrustManager newTrustManager(String algorithm, @Nullable KeyStore keystore)
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
		factory.init(keystore);
		// Returns the first X509TrustManager the factory produced, or null if it produced none.
		return Iterables.getFirst(Iterables.filter(Arrays.asList(factory.getTrustManagers()), X509TrustManager.class), null);
	}

	//--- getters and setters ----------------------------------------------------------------------

	public boolean isDisableSslTrustCheck() {
		// Unboxes the flag, throwing NullPointerException with this message if it was never set.
		return Objects.requireNonNull(disableSslTrustCheck, "SSLContextFactory is not initialized: missing property disable-ssl-trust-check");
	}

	@Nullable
	public Boolean getDisableSslTrustCheck() {
		return disableSslTrustCheck;
	}

	public void setDisableSslTrustCheck(@Nullable Boolean disableSslTrustCheck) {
		this.disableSslTrustCheck = disableSslTrustCheck;
	}
}
