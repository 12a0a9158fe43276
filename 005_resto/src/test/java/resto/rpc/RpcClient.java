package resto.rpc;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.ClientTypes;
import resto.TestServer;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.InternalEntitiesCache;
import resto.db.XMLConverter;
import resto.front.User;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.utils.Pair;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

/**
 * Calls a remote service the way the back office does and the RPC servlet answers it: the
 * arguments are written as the XML of the request body, read back by the service's parameter
 * reader and the method is called in a session (without a user unless one is given by {@link #as});
 * the result is written as the response XML would be. Runs inside the locator of a test server
 * whose classes hold the services.
 */
public class RpcClient {

    /**
     * Each client fills a registry of its own when it is made and does not share it with other
     * clients.
     */
    private final ServicesRegistry registry = new ServicesRegistry();
    private String lastResponse;
    /**
     * Null until as(...) is called, so calls are made in a session without a user.
     */
    private User user;

    public RpcClient() {
        registry.registerAllServices();
    }

    /**
     * The calls that follow are made in a session of the user, whose permissions apply.
     */
    public RpcClient as(User user) {
        this.user = user;
        return this;
    }

    /** What a client does with the services of a server. */
    public interface Work {
        void run(RpcClient rpc) throws Exception;
    }

    /** Does the work inside the server, as a new client of its services. */
    public static void inside(TestServer server, Work work) {
        server.run(() -> {
            try {
                // A fresh client for each run, so no user or last response carries over from an
                // earlier run.
                work.run(new RpcClient());
            } catch (Exception e) {
                // Any exception of the work is rethrown as an AssertionError with it as the cause,
                // so the test fails and shows it.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * @param args the arguments of the method, in its order
     * @return the result of the method
     */
    public Object call(String service, String method, Object... args) throws Exception {
        ServiceCaller<?> serviceCaller = registry.getServiceCaller(service);
        ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(method);
        // The argument XML is built before any session is set, so an error while writing it leaves
        // the thread's session untouched.
        XMLStreamReader xml = XmlInputStreamFactory.createReader(new StringReader(argsXml(methodCaller, args)));

        TerminalSessionImpl session = new TerminalSessionImpl();
        session.setClientType(ClientTypes.BACK);
        session.back().setUser(user);
        // The session is bound to the current thread. The finally below forgets it even when the
        // call throws, so later work on the thread does not run as this user.
        TerminalSessionImpl.setSession(session);
        try {
            Pair<Object, String> answer = answer(registry, service, method, xml, ClientTypes.BACK);
            // Set only when the call returns; after an exception the response of the previous call
            // stays.
            lastResponse = answer.getSecond();
            return answer.getFirst();
        } finally {
            TerminalSessionImpl.forgetLocally();
        }
    }

    /**
     * Calls the method in the session of the current thread with the arguments that the request XML
     * holds, as the RPC servlet does, and writes its result as the response XML.
     *
     * @return the result of the method and the response XML
     */
    static Pair<Object, String> answer(ServicesRegistry registry, String service, String method, XMLStreamReader xml,
                                       String clientType) throws Exception {
        ServiceCaller<?> serviceCaller = registry.getServiceCaller(service);
        ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(method);
        ServiceParamsReader params = new ServiceParamsReader(methodCaller.getMethod(), methodCaller.getArgumentNames(), xml,
                RestoServiceLocator.get(EntityManager.class));
        // Read before the request info is made, because the request info takes the argument map
        // the reader fills.
        params.read();
        RequestInfo requestInfo = RequestInfoFactory.createServiceRequest(Guid.next(),
                serviceCaller.getServiceClass().getSimpleName(), methodCaller.getName(), params.getArgumentMap());
        requestInfo.setClientType(clientType);
        ServiceMethodCallResult result = methodCaller.call(params, requestInfo);
        StringWriter response = new StringWriter();
        XMLStreamWriter writer = XmlOutputStreamFactory.createWriter(response);
        writer.writeStartElement("result");
        // The result goes inside a "result" element together with its side effects.
        ServiceResult.wrapResult(methodCaller.getMethod().getGenericReturnType(), result.getResult(), result.getSideEffects())
                .writeTo(writer);
        writer.writeEndElement();
        writer.close();
        return Pair.create(result.getResult(), response.toString());
    }

    /**
     * The response XML of the last call that returned, as the client gets it.
     */
    public String lastResponse() {
        return lastResponse;
    }

    /**
     * An argument given as the XML inside its element, as a client writes it.
     */
    public static Object xml(String innerXml) {
        return new RawXml(innerXml);
    }

    private static final class RawXml {
        private final String innerXml;

        private RawXml(String innerXml) {
            this.innerXml = innerXml;
        }
    }

    private static String argsXml(ServiceMethodCaller methodCaller, Object[] args) throws XMLStreamException {
        // The client-type element always comes first and is always BACK, whatever the session's
        // user.
        StringBuilder body = new StringBuilder("<args><").append(SpecialArg.CLIENT_TYPE.getName()).append('>')
                .append(ClientTypes.BACK).append("</").append(SpecialArg.CLIENT_TYPE.getName()).append('>');
        Type[] types = methodCaller.getMethod().getGenericParameterTypes();
        String[] names = methodCaller.getArgumentNames();
        // The loop runs over the parameter names. Fewer args than parameters throws
        // ArrayIndexOutOfBoundsException, and extra args are ignored.
        for (int i = 0; i < names.length; i++) {
            if (args[i] instanceof RawXml) {
                // The raw XML is inserted as given, without escaping, between the tags of the
                // argument.
                body.append('<').append(names[i]).append('>').append(((RawXml) args[i]).innerXml)
                        .append("</").append(names[i]).append('>');
            } else {
                StringWriter arg = new StringWriter();
                XMLStreamWriter writer = XmlOutputStreamFactory.createWriter(arg);
                XMLConverter.INSTANCE.writeWithTag(types[i], writer, args[i], names[i], new InternalEntitiesCache<>(),
                        ServiceMethodCaller.ENTITY_SERIALIZATION_STRATEGY);
                writer.close();
                body.append(arg);
            }
        }
        return body.append("</args>").toString();
    }
}
