/*
 * Holds the shared HTTP plumbing for UOC exchanges: one static HttpClient built from timeout
 * properties, a retrying POST that reports whether UOC answered 200, and a precondition check for
 * registration. sendPost serialises requests through one lock and retries non-200 answers after a
 * five-second pause. It logs a failed answer only when its status line and exception-type header
 * differ from the previously logged pair.
 */
package resto.evoservices.uoc;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.licensing.ExternalConnectionChecker;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.security.ssl.httpclient.RestoHttpClientUtil;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

public class UocHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final String TRN_CORR_ID_HEADER = "TrnCorrelationId";
    public static final String TRN_EXCEPTION_HEADER = "TrnExceptionType";

    /**
     * Built once, when the class is initialised, so the timeout properties are read at that moment
     * only.
     */
    private static final HttpClient HTTP_CLIENT = buildHttpClient();
    private static final Object LOCK = new Object();

    /**
     * @return true if data successfully acquired by Uoc
     */
    public static boolean sendPost(String correlationId, HttpPost post, int attempts) throws IOException, InterruptedException {
        // counter counts non-200 answers; statusMessage remembers the last logged status and
        // header pair so identical repeated failures are logged once.
        int counter = 0;
        Pair<String, String> statusMessage = null;
        // With attempts = 2 the loop runs for counter 0, 1 and 2, making up to three POSTs and two
        // pauses. A negative attempts value sends nothing and returns false.
        while (counter <= attempts) {
            if (counter != 0) {
                Thread.sleep(5000);
            }
            // Since LOCK and HTTP_CLIENT are static, only one POST runs at a time across all
            // callers. The pause happens before the lock is taken, so it does not block other
            // senders.
            synchronized (LOCK) {
                final HttpResponse response = HTTP_CLIENT.execute(post);
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // is retried.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    String httpStatusString = response.getStatusLine().toString();
                    Header exceptionHeader = response.getFirstHeader(TRN_EXCEPTION_HEADER);
                    String exceptionType = exceptionHeader == null ? null : exceptionHeader.getValue();
                    Pair<String, String> currentStatusMessage = Pair.create(httpStatusString, exceptionType);
                    // Two 500 answers with the same exception header are logged once, and a later
                    // 503 is logged again. The body is read only when logging.
                    if (!Objects.equals(statusMessage, currentStatusMessage)) {
                        LOG.debug.format("correlationId: [%s]. UOC response (http %s) %s: %s, body: %s",
                                correlationId,
                                httpStatusString,
                                TRN_EXCEPTION_HEADER,
                                exceptionType,
                                IOUtils.toString(response.getEntity().getContent(), "UTF-8"));
                        statusMessage = currentStatusMessage;
                    }
                    // The entity is consumed on both branches so the connection is released before
                    // the next execute.
                    EntityUtils.consume(response.getEntity());
                    counter++;
                } else {
                    EntityUtils.consume(response.getEntity());
                    return true;
                }
            }
        }
        // Reached after attempts + 1 non-200 answers; an IOException from execute leaves the
        // method at once, without a retry.
        return false;
    }

    /**
     * Each failing check overwrites error, so when several fail the last one wins (URL, then
     * registration, then license) and only that message is logged and returned. success is true
     * only when all three pass, with a null error.
     */
    public static Pair<Boolean, String> registrationEnable() {
        //проверяем, что сервер работает не с лицензией разработчика
        String error = null;
        boolean success = true;
        if (!ExternalConnectionChecker.canWorkWithIikoTransport()) {
            error = "Will not register server with developer license in Uoc.";
            success = false;
        }

        //проверяем, что сервер уже зарегистрирован
        ServerNode serverNode = ServerInstance.getCurrent().getCurrentNode();
        // Chain nodes pass this check regardless of department; other nodes need an RMS
        // department.
        if (!serverNode.isChainNode() && serverNode.getRmsDepartment() == null) {
            error = "Will not register in Uoc because server is not registered yet.";
            success = false;
        }

        //проверяем, чтобы Урл сервера UOC был в property
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
        if (restoProperties.getUocRegistrationUrl() == null) {
            error = "Will not register server in Uoc because uoc-server-url property is not specified.";
            success = false;
        }

        if (error != null) {
            LOG.info(error);
        }
        return new Pair <>(success, error);
    }

    @NotNull
    public static HttpClient buildHttpClient() {
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

        //Устанавливаем параметры для HTTP таймаутов.
        HttpParams httpParams = new BasicHttpParams();

        //таймаут установки соединения
        httpParams.setParameter("http.connection.timeout", restoProperties.getUocTimeoutMillis());

        //ожидание данных сокета
        httpParams.setParameter("http.socket.timeout", restoProperties.getUocSoTimeoutMillis());

        // UTF-8 here matches the UTF-8 that sendPost uses to read error bodies.
        httpParams.setParameter("http.protocol.content-charset", "UTF-8");
        httpParams.setParameter("http.protocol.element-charset", "UTF-8");

        return RestoHttpClientUtil.newDefaultHttpClient(httpParams);
    }
}
