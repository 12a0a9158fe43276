package resto.iikonet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.customer.PersonalDataConsentStatus;
import resto.front.Gender;
import resto.iikonet.nomenclature.ProductType;
import resto.iikonet.nomenclature.ProductsHierarchyType;
import resto.iikonet.nomenclature.serialization.ProductTypeSerializer;
import resto.iikonet.nomenclature.serialization.ProductsHierarchyTypeSerializer;
import resto.iikonet.protocol.IikoBizExchangeType;
import resto.iikonet.survey.PersonalDataConsentStatusSerializer;
import resto.licensing.LicenseService;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.log4j.RestoLogger;

/**
 * HTTP client of the cloud service: posts JSON (gzipped, or plain for images) to an address made of
 * the configured base address and a relative path, the client (CRM) id in the query, and reads the
 * JSON answer. An answer other than 2xx is an {@link IikoNetClientException}; a failed connection
 * is a {@link RestoException} with the I/O error as its cause.
 */
public abstract class IikoNetRestClient {

    protected static final RestoLogger LOG = RestoLogger.getLogger(IikoNetRestClient.class);

    private static final String CLIENT_ID_PARAMETER = "clientId";
    /**
     * Connecting may take 30 000 ms. Waiting for data defaults to 60 000 ms.
     */
    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);
    private static final int DEFAULT_SO_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(60);

    @NotNull
    protected final RestoProperties restoProperties;
    @NotNull
    protected final Gson gson;

    protected IikoNetRestClient(@NotNull RestoProperties restoProperties) {
        this.restoProperties = restoProperties;
        // Without these adapters Gson would write and read these enums by their constant names.
        // The date format comes from the settings.
        this.gson = new GsonBuilder()
                .setDateFormat(restoProperties.getJmsGsonDateTimeFormat())
                .registerTypeAdapter(UploadType.class, new UploadTypeSerializer())
                .registerTypeAdapter(IikoBizExchangeType.class, new IikoBizExchangeTypeSerializer())
                .registerTypeAdapter(ReplicationErrorType.class, new ReplicationErrorTypeSerializer())
                .registerTypeAdapter(ProductType.class, new ProductTypeSerializer())
                .registerTypeAdapter(ProductsHierarchyType.class, new ProductsHierarchyTypeSerializer())
                .registerTypeAdapter(Gender.class, new GenderSerializer())
                .registerTypeAdapter(PersonalDataConsentStatus.class, new PersonalDataConsentStatusSerializer())
                .create();
    }

    /**
     * The address of a path of the service: {@code mainAddress} (the configured base) with the path
     * appended; an empty base leaves the path alone.
     */
    @NotNull
    protected static String createUploadAddress(@NotNull String path, @Nullable String mainAddress) {
        // A null or empty base returns the path unchanged.
        if (StringUtils.isEmpty(mainAddress)) {
            return path;
        }
        return StringUtils.removeEnd(mainAddress, "/") + "/" + path;
    }

    /**
     * Posts gzipped JSON, waits for the answer the default time.
     */
    @NotNull
    protected String sendInternalGzippedData(@NotNull String address, @Nullable String clientId, @NotNull byte[] gzippedJson) {
        return post(address, clientId, gzippedJson, true, DEFAULT_SO_TIMEOUT_MS);
    }

    /**
     * Posts plain JSON, waits for the answer at most {@code soTimeoutMs}.
     */
    @NotNull
    protected String sendInternal(@NotNull String address, @NotNull String json, int soTimeoutMs) {
        // The client id is the CRM id of the current department.
        return post(address, LicenseService.processAndGetCrmIdOfCurrentDepartment(),
                json.getBytes(StandardCharsets.UTF_8), false, soTimeoutMs);
    }

    @Nullable
    protected <T> T sentGzippedDataWithStatistics(@NotNull Object request, @NotNull String address, @NotNull Class<T> resultType) {
        // 60 000 ms becomes 60 s here, and the other overload turns it back into 60 000 ms.
        return sentGzippedDataWithStatistics(request, address, (int) TimeUnit.MILLISECONDS.toSeconds(DEFAULT_SO_TIMEOUT_MS), resultType);
    }

    /**
     * Posts the request as gzipped JSON and reads the answer as {@code resultType}; the time of
     * writing the JSON goes to the call statistics.
     *
     * @param timeToLiveSec how long to wait for the answer, in seconds
     */
    @Nullable
    protected <T> T sentGzippedDataWithStatistics(@NotNull Object request, @NotNull String address, int timeToLiveSec,
                                                  @NotNull Class<T> resultType) {
        // Only writing the JSON and gzipping it are timed, not the post.
        final long writeStart = System.nanoTime();
        final byte[] data = GZipUtil.compress(gson.toJson(request));
        ServiceMethodCallStatistic.logWriteTime(System.nanoTime() - writeStart);
        // An upload request carries its own client id. Any other request uses the current
        // department's CRM id.
        final String clientId = request instanceof UploadRequest
                ? ((UploadRequest) request).getClientId()
                : LicenseService.processAndGetCrmIdOfCurrentDepartment();
        final String answer = post(address, clientId, data, true, (int) TimeUnit.SECONDS.toMillis(timeToLiveSec));
        // An empty answer makes Gson return null, so callers must handle null.
        return gson.fromJson(answer, resultType);
    }

    @NotNull
    private static String post(@NotNull String address, @Nullable String clientId, @NotNull byte[] body, boolean gzipped,
                               int soTimeoutMs) {
        final URI uri;
        try {
            final URIBuilder builder = new URIBuilder(address);
            // Without a client id no query parameter is added.
            if (clientId != null) {
                builder.addParameter(CLIENT_ID_PARAMETER, clientId);
            }
            uri = builder.build();
        } catch (URISyntaxException e) {
            throw new IikoNetClientException(String.format("Wrong address of the cloud service: %s", address), e);
        }
        final HttpPost post = new HttpPost(uri);
        post.setConfig(RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT_MS)
                .setSocketTimeout(soTimeoutMs)
                .build());
        final ByteArrayEntity entity = new ByteArrayEntity(body, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
        if (gzipped) {
            // This only sets the header. The caller must already have gzipped the body.
            entity.setContentEncoding("gzip");
        }
        post.setEntity(entity);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("HTTP: POST %s (%d bytes, gzip: %s)", uri, body.length, gzipped));
        }
        // A new client is created for every call and closed with the response. createSystem also
        // picks up JVM system properties such as the proxy settings.
        try (CloseableHttpClient client = HttpClients.createSystem();
             CloseableHttpResponse response = client.execute(post)) {
            final HttpEntity responseEntity = response.getEntity();
            // The body is read before the status check so the error can quote it. A missing entity
            // is read as "".
            final String answer = responseEntity == null ? "" : EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
            final int status = response.getStatusLine().getStatusCode();
            // Any 2xx passes, e.g. 204 gives 2. A 302 gives 3 and is an error. The error quotes at
            // most 1000 characters of the answer.
            if (status / 100 != 2) {
                throw new IikoNetClientException(String.format("The cloud service answered %s to %s: %s",
                        response.getStatusLine(), uri, StringUtils.abbreviate(answer, 1000)));
            }
            return answer;
        } catch (IOException e) {
            // Timeouts end up here as well, since a socket timeout is an IOException.
            throw RestoException.wrap(e).format("Request to the cloud service %s failed: %s", uri, e.getMessage());
        }
    }
}
