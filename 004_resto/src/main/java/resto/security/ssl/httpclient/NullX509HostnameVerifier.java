/*
 * Host name verifier that accepts every host and only logs a warning naming the configured reason
 * and the host. The SSLSession overload returns true, and the three void overloads required by the
 * HttpClient X509HostnameVerifier interface only log, so none of them rejects a connection.
 */
package resto.security.ssl.httpclient;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.log4j.RestoLogger;

public class NullX509HostnameVerifier implements HostnameVerifier, X509HostnameVerifier {
    public static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Free text shown in every warning so the log tells which setting turned the check off.
     */
    @NotNull
    private final String reason;

    public NullX509HostnameVerifier(@NotNull String reason) {
        this.reason = reason;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        logWarning(hostname);
        return true;
    }

    public void verify(String host, SSLSocket ssl) {
        logWarning(host);
    }

    public void verify(String host, X509Certificate cert) {
        logWarning(host);
    }

    public void verify(String host, String[] cns, String[] subjectAlts) {
        logWarning(host);
    }

    private void logWarning(@Nullable String hostname) {
        // Runs once per verification call, so each connection checked through this verifier logs
        // its own warning.
        LOG.warn.format("Certificate check is disabled (%s)! Certificate check may fail otherwise: %s", this.reason, hostname);
    }
}
