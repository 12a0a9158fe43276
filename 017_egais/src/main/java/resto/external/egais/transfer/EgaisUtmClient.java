/*
 * HTTP client for a UTM endpoint that reads document lists and streams with GET, posts an XML file
 * as a multipart form with POST and removes entries with DELETE. Every request starts from
 * getTarget. That method builds a target from the settings URL with connect and read timeouts from
 * RestoProperties, and adds a logging filter when one is enabled. Each request also carries the
 * terminal id as the request property proxyId. All instances share one static Client that has
 * multipart support and EgaisUtmRequestFilter registered.
 */
package resto.external.egais.transfer;

import java.io.InputStream;
import java.net.URI;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.filter.LoggingFilter;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.message.MessageBodyWorkers;
import org.glassfish.jersey.message.internal.MessageBodyFactory;
import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.external.egais.documentList.generated.A;
import resto.net.proxy.HttpReverseTunnelProxyRequestFilter;
import resto.utils.log4j.RestoLogger;

/**
 * Представляет функциональность для обращения к UTM
 */
public class EgaisUtmClient {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Relative paths appended to the UTM base URL.
     */
    public static final String ALL_IN_DOCUMENTS_QUERY = "opt/in";
    public static final String ALL_OUT_DOCUMENTS_PATH = "opt/out";

    /**
     * Built once when the class loads, so an SSLContext must already be available from the service
     * locator at that moment.
     */
    @NotNull
    private static final Client CLIENT =
            ClientBuilder.newBuilder()
                    .sslContext(RestoServiceLocator.get(SSLContext.class))
                    .build()
                    .register(MultiPartFeature.class)
                    .register(MessageBodyFactory.Binder.class)
                    .register(EgaisUtmRequestFilter.class); // набираем функциональность

    /**
     * Supplies the base URL and the terminal id used on every request.
     */
    @NotNull
    private final EgaisConnectionSettings connectionSettings; // настройки для соединения с UTM

    public EgaisUtmClient(@NotNull EgaisConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    /**
     * Посылает запрос на получение списка документов и возвращает результат
     */
    @NotNull
    public A getAllInDocuments() {
        // The response body is unmarshalled into A.
        return utmGet(A.class, ALL_IN_DOCUMENTS_QUERY);
    }

    @NotNull
    public InputStream getDocumentStream(@NotNull String query) {
        // Returns the raw response body for an arbitrary relative path.
        return utmGet(InputStream.class, query);
    }

    /**
     * Посылает запрос UTM на получение списка исходящих документов
     */
    @NotNull
    public A getAllOutDocuments() {
        return utmGet(A.class, ALL_OUT_DOCUMENTS_PATH);
    }

    @NotNull
    public <TOutput> InputStream sendDocument(@NotNull String filename, @NotNull String query, @NotNull TOutput output) {
        // Posts the document and returns the response body as a raw stream.
        return utmSend(filename, query, InputStream.class, output);
    }

    /*
       Послать данные в utm
     */
    @NotNull
    public <TInput, TOutput> TInput utmSend(@NotNull String filename, @NotNull String query,
                                            @NotNull Class<TInput> inputClass, @NotNull TOutput output) throws WebApplicationException {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Send POST message, query=%s, message=%s, inputClass=%s", query, output, inputClass));
        }

        // Создаем формат multipart-сообщения
        FormDataContentDisposition contentDisposition =
                FormDataContentDisposition.name("xml_file")
                        .fileName(filename)
                        .build();

        FormDataBodyPart fileBodyPart =
                new FormDataBodyPart(contentDisposition, output, MediaType.APPLICATION_XML_TYPE);
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.getBodyParts().add(fileBodyPart);

        // выполняем запрос для отправки файла на UTM
        Invocation invocation = getTarget()
                .path(query)
                .request(MediaType.APPLICATION_XML_TYPE, MediaType.TEXT_XML_TYPE, MediaType.WILDCARD_TYPE)
                .property("proxyId", connectionSettings.getTerminalId())
                .buildPost(Entity.entity(multiPart, multiPart.getMediaType()));

        // получаем ответ в виде inputClass
        TInput result = invocation.invoke(inputClass);
        return result;
    }

    @NotNull
    public <TInput> TInput utmGet(@NotNull Class<TInput> inputClass, @NotNull String query) throws WebApplicationException {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Send GET message, query=%s, inputClass=%s", query, inputClass));
        }

        Invocation invocation = getTarget()
                .path(query)
                .request(MediaType.APPLICATION_XML_TYPE, MediaType.TEXT_XML_TYPE, MediaType.WILDCARD_TYPE)
                .property("proxyId", connectionSettings.getTerminalId())
                .buildGet();

        TInput result = invocation.invoke(inputClass); // выполнить запрос

        return result;
    }


    public void utmDelete(@NotNull String query) throws WebApplicationException {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Send DElETE message, query=%s", query));
        }

        Invocation invocation = getTarget()
                .path(query)
                .request()
                .property("proxyId", connectionSettings.getTerminalId())
                .buildDelete();

        // A plain invoke does not check the status, so it is checked here. Only 200 is accepted; a
        // 204, for example, also throws.
        Response response = invocation.invoke();

        // The exception wraps the whole response, so the status and body stay available to the
        // caller.
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new WebApplicationException(response);
        }
    }

    @NotNull
    private WebTarget getTarget() {
        // Timeouts are read from the properties on every call, so a changed setting applies to the
        // next request.
        WebTarget result = CLIENT.target(getUtmUrl())
                .property(ClientProperties.CONNECT_TIMEOUT,
                        RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeConnectTimeoutMillis())
                .property(ClientProperties.READ_TIMEOUT,
                        RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeReadTimeoutMillis());
        if (RestoServiceLocator.get(RestoProperties.class).isEgaisExchangeLogHttpRequests()) {
            // The second argument makes the filter log message bodies as well as headers.
            result.register(new LoggingFilter(EgaisUtmClientHttp.UTIL_LOG, true));
        }
        return result;
    }

    @NotNull
    private URI getUtmUrl() {
        // Rebuilt from the settings on each call.
        return UriBuilder.fromUri(connectionSettings.getUrl()).build();
    }

	/**
	 * Registered on the shared CLIENT, so it applies to all UTM requests.
	 */
	@Provider
    public static class EgaisUtmRequestFilter extends HttpReverseTunnelProxyRequestFilter {
        /**
         * Injected by Jersey when the filter is instantiated.
         */
        @Inject
        private MessageBodyWorkers workers;

        public MessageBodyWorkers getWorkers() {
            return workers;
        }

        public void setWorkers(MessageBodyWorkers workers) {
            this.workers = workers;
        }

		@Override
		public long getProxyResponseTimeoutMillis() {
			// Sum of both limits. Example: a 5000 ms connect timeout and a 30000 ms read timeout
			// give 35000 ms.
			return getConnectTimeoutMillis() + getDataTimeoutMillis();
		}

		@Override
		public long getConnectTimeoutMillis() {
			return RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeConnectTimeoutMillis();
		}

		@Override
		public long getDataTimeoutMillis() {
			return RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeReadTimeoutMillis();
		}
        
    }
}
