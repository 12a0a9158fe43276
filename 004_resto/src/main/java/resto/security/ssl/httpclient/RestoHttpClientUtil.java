/*
 * Builds HttpClient instances with a thread-safe connection manager. newDefaultHttpClient first
 * fills unset timeouts from JVM system properties and then wraps a new connection manager. That
 * manager's scheme registry maps http to port 80 with plain sockets and https to port 443 with an
 * SSL socket factory built from the SSLContextFactory registered in RestoServiceLocator. When that
 * factory reports the trust check disabled, the https scheme uses NullX509HostnameVerifier.
 */
package resto.security.ssl.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.security.ssl.SSLContextFactory;

public class RestoHttpClientUtil {
    @NotNull
    public static HttpClient newDefaultHttpClient(HttpParams httpParams) {
        // Must run before the client is built so that the params it receives already carry the
        // timeouts.
        trySetDefaultTimeouts(httpParams);
        return new DefaultHttpClient(newDefaultConnectionManager(), httpParams);
    }

    public static void trySetDefaultTimeouts(HttpParams httpParams) {
        // Only a zero timeout is replaced, which HttpClient treats as no timeout, so an explicit
        // caller value always wins.
        if (HttpConnectionParams.getConnectionTimeout(httpParams) == 0) {
            // Integer.getInteger returns the default 0 when the property is absent or not a
            // number, so the timeout then stays 0; with
            // -Dsun.net.client.defaultConnectTimeout=5000 it becomes 5000 ms.
            int defaultConnectTimeout = Integer.getInteger("sun.net.client.defaultConnectTimeout", 0);
            HttpConnectionParams.setConnectionTimeout(httpParams, defaultConnectTimeout);
        }
        if (HttpConnectionParams.getSoTimeout(httpParams) == 0) {
            int defaultReadTimeout = Integer.getInteger("sun.net.client.defaultReadTimeout", 0);
            HttpConnectionParams.setSoTimeout(httpParams, defaultReadTimeout);
        }
    }

    @NotNull
    public static ThreadSafeClientConnManager newDefaultConnectionManager() {
        return new ThreadSafeClientConnManager(newDefaultSchemeRegistry());
    }

    @NotNull
    public static SchemeRegistry newDefaultSchemeRegistry() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", 80, new PlainSocketFactory()));
        // An SSLContextFactory must be registered in the locator before this is called; each call
        // builds a fresh registry.
        SSLContextFactory sslContextFactory = RestoServiceLocator.get(SSLContextFactory.class);
        // Without the disabled flag the factory keeps the library's default host name
        // verification.
        SSLSocketFactory sslSocketFactory = sslContextFactory.isDisableSslTrustCheck()
                ? new SSLSocketFactory(sslContextFactory.getSSLContext(), new NullX509HostnameVerifier("disable-ssl-trust-check=true"))
                : new SSLSocketFactory(sslContextFactory.getSSLContext());
        schemeRegistry.register(new Scheme("https", 443, sslSocketFactory));
        return schemeRegistry;
    }
}
