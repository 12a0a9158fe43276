/*
 * Sends one call of a service method to another server over HTTP and turns the XML answer back
 * into the method's result. A call finds the method by name among the service class's @Op methods,
 * builds the URL from the settings and the class's RemoteService name, and writes the arguments as
 * XML. It then reads a ServiceResult typed by the method's generic return type. The only mutable
 * state is the optional locale, which useServerLocale sets before calls. A status other than 200
 * and any I/O or XML failure come out as RestoException.
 */
package resto.replication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.RestoException;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.EntitiesCutoffStrategies;
import resto.db.EntityManager;
import resto.db.InternalEntitiesCache;
import resto.db.UpdatableConversionContext;
import resto.db.XMLConverter;
import resto.rpc.RPCHeaders;
import resto.rpc.RemoteService;
import resto.rpc.ServiceMethodCaller;
import resto.rpc.ServiceResult;
import resto.rpc.SpecialArg;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

/**
 * Calls the remote services of another server as a server client does: POST
 * {@code <url>/services/<service>?methodName=<method>} with the arguments as the XML elements named
 * after them, signed in with the login and password hash of the settings; the answer is the result
 * of the method, or its error raised here.
 */
public class RemoteServiceCaller {

    @NotNull
    private final RemoteServerSettings settings;
    /**
     * Stays null until useServerLocale is called, and while it is null no Accept-Language header
     * is sent.
     */
    @Nullable
    private Locale locale;

    private RemoteServiceCaller(@NotNull RemoteServerSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public static RemoteServiceCaller newInstance(@NotNull RemoteServerSettings settings) {
        return new RemoteServiceCaller(settings);
    }

    /** The remote server answers (its errors) in the language of this server. */
    public void useServerLocale() {
        locale = Locale.getDefault();
    }

    /**
     * Calls the method of the remote service.
     *
     * @param serviceClass the class of the service, the same on both servers
     * @param args         the arguments of the method, in its order
     * @return the result of the method
     */
    @Nullable
    public Object call(@NotNull Class<?> serviceClass, @NotNull String methodName, Object... args) {
        Method method = findMethod(serviceClass, methodName);
        String url = settings.getUrl().replaceAll("/+$", "") + "/services/" + serviceClass.getAnnotation(RemoteService.class).name()
                + "?methodName=" + encode(methodName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // These three headers sign the request in as a server client. When the status is not
            // 200, the answer's AUTH_RESULT header goes into the refusal message.
            connection.setRequestProperty(RPCHeaders.AUTH_TYPE.getName(), ClientTypes.SERVER);
            connection.setRequestProperty(RPCHeaders.LOGIN.getName(), settings.getLogin());
            connection.setRequestProperty(RPCHeaders.PASSWORD_HASH.getName(), settings.getPasswordHash());
            if (locale != null) {
                connection.setRequestProperty("Accept-Language", locale.toLanguageTag());
            }
            // The body is written and its stream closed before getResponseCode, which sends the
            // request and waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(argsXml(method, args).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw RestoException.format("Call %s refused: HTTP %s %s, %s", url, status, connection.getResponseMessage(),
                        connection.getHeaderField(RPCHeaders.AUTH_RESULT.getName()));
            }
            try (InputStream in = connection.getInputStream()) {
                return readResult(in, method).getResult(url);
            }
        } catch (IOException | XMLStreamException e) {
            throw RestoException.wrap(e).format("Call %s failed", url);
        }
    }

    @NotNull
    private static Method findMethod(@NotNull Class<?> serviceClass, @NotNull String methodName) {
        // Inherited methods are not searched, and overloads are not told apart by their
        // parameters. If several @Op methods share the name, which one is found is not fixed,
        // since getDeclaredMethods returns them in no set order.
        for (Method method : serviceClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(Op.class)) {
                return method;
            }
        }
        throw RestoException.format("Remote method %s.%s not found", serviceClass.getSimpleName(), methodName);
    }

    @NotNull
    private static String argsXml(@NotNull Method method, Object[] args) throws XMLStreamException {
        StringWriter body = new StringWriter();
        XMLStreamWriter writer = XmlOutputStreamFactory.createWriter(body);
        writer.writeStartElement("args");
        // The client type element goes first, ahead of the method's own arguments.
        writer.writeStartElement(SpecialArg.CLIENT_TYPE.getName());
        writer.writeCharacters(ClientTypes.SERVER);
        writer.writeEndElement();
        Type[] types = method.getGenericParameterTypes();
        String[] names = ServiceMethodCaller.getArgumentNames(method);
        // Arguments are paired with names and generic types by position. args needs at least as
        // many entries as the method has names, or the loop throws ArrayIndexOutOfBoundsException.
        // Each argument is written with a fresh entity cache.
        for (int i = 0; i < names.length; i++) {
            XMLConverter.INSTANCE.writeWithTag(types[i], writer, args[i], names[i], new InternalEntitiesCache<>(),
                    ServiceMethodCaller.ENTITY_SERIALIZATION_STRATEGY);
        }
        writer.writeEndElement();
        writer.close();
        return body.toString();
    }

    @NotNull
    private static ServiceResult readResult(@NotNull InputStream in, @NotNull Method method) throws XMLStreamException {
        XMLStreamReader reader = XmlInputStreamFactory.createReader(in);
        // Moves the reader past the document start to the root element, where the result converter
        // starts reading.
        reader.nextTag();
        // Entities in the answer are read through a conversion context over the local
        // EntityManager, cut off by the persisted-entity strategy.
        return (ServiceResult) ServiceResult.getConverter(method.getGenericReturnType()).read(reader, new HashMap<>(),
                UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class)),
                EntitiesCutoffStrategies.getPersistedEntityStrategy());
    }

    private static String encode(@NotNull String value) {
        try {
            // Every JVM supports UTF-8, so the checked UnsupportedEncodingException, an
            // IOException, does not occur here in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw RestoException.rethrow(e);
        }
    }
}
