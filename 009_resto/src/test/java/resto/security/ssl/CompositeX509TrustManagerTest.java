/*
 * Builds a CompositeX509TrustManager from names paired with delegates and checks one self-signed
 * certificate chain against it. Each trust manager comes from the platform's TrustManagerFactory:
 * a null keystore gives the default trust store, and a keystore holding the certificate gives a
 * delegate that trusts it. The chain is refused when only the default delegate is present and
 * accepted once the second delegate is added.
 */
package resto.security.ssl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * The trust managers as SSLContextFactory combines them: the default store first, then the local
 * keystore.
 */
public class CompositeX509TrustManagerTest {

    /** Self-signed test certificate (CN=untrusted.test), valid 2000 to 2147. */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBSjCB8aADAgECAghNvxaADmVqojAKBggqhkjOPQQDAjAZMRcwFQYDVQQDEw51\n"
            + "bnRydXN0ZWQudGVzdDAgFw0wMDAxMDEwMDAwMDBaGA8yMTQ3MTEwNjAwMDAwMFow\n"
            + "GTEXMBUGA1UEAxMOdW50cnVzdGVkLnRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMB\n"
            + "BwNCAATphBfXezmtaMinq6IqDdERkI4hozYD5IjuY6mDrttUjGoHPDh/R2AdVnwT\n"
            + "RZhnEdKyhOWjG3FFkvAfXDAyDYv1oyEwHzAdBgNVHQ4EFgQUsR/k1a7AwDydFQcR\n"
            + "yyzcmnEWYjYwCgYIKoZIzj0EAwIDSAAwRQIgbIDQjmFUluW0+pE+iRUboOqddeRi\n"
            + "SVSN5OY0SLhzxd8CIQCBXbqxhhEo0ALCxRryY946VUQ/VL3Vb0SSBTg0RWe2xA==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void chainNoDelegateTrustsIsRefused() throws Exception {
        // One name per delegate, in the same order.
        CompositeX509TrustManager manager = new CompositeX509TrustManager(
                Collections.singletonList("default"), Collections.singletonList(trustManager(null)));
        try {
            // The self-signed chain is expected to be refused by the default store, so a
            // CertificateException is the passing outcome.
            manager.checkServerTrusted(chain(), "ECDHE_ECDSA");
            fail();
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void chainTrustedByALaterDelegateIsAccepted() throws Exception {
        X509Certificate[] chain = chain();
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore; an unloaded KeyStore throws on
        // setCertificateEntry.
        keystore.load(null, null);
        // The certificate is its own trust anchor, so adding it as an entry makes it trusted.
        keystore.setCertificateEntry("resto", chain[0]);
        CompositeX509TrustManager manager = new CompositeX509TrustManager(Arrays.asList("default", "resto.jks"),
                Arrays.asList(trustManager(null), trustManager(keystore)));

        // Passes if no exception is thrown: the default delegate refuses the chain and the
        // resto.jks delegate accepts it.
        manager.checkServerTrusted(chain, "ECDHE_ECDSA");
    }

    private static X509TrustManager trustManager(KeyStore keystore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // init(null) selects the platform's default trust store.
        factory.init(keystore);
        // The factory for the default algorithm returns an X509TrustManager as its first manager,
        // which is why the cast holds.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    private static X509Certificate[] chain() throws Exception {
        // The PEM text is plain ASCII, and CertificateFactory decodes it into a single-element
        // chain.
        return new X509Certificate[] {(X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes(StandardCharsets.US_ASCII)))};
    }
}
