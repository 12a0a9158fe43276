package resto.rpc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.ClientTypes;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.documents.DocumentsDao;
import resto.back.documents.numbering.DocumentNumberManager;
import resto.back.images.dao.SavedImageDao;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.back.sales.dao.DbSaleEventsDao;
import resto.back.store.AssemblyChartTable;
import resto.caller.TerminalSessionImpl;
import resto.core.RequestProcessingInfo;
import resto.core.RequestProcessingType;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.EntityManager;
import resto.db.EntityStatisticCollectorService;
import resto.db.Guid;
import resto.db.TerminalSessionReferencesResolver;
import resto.db.XmlCacheHolder;
import resto.front.setup.dao.LoadedQuickLabelsDao;
import resto.front.upgrade.dao.TerminalStateManager;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.server.RuntimeContext;
import resto.web.ServiceUnavailableException;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Starts the server in db-mode from its own Spring files (resto-services.xml with
 * persistence-db.xml) against the PostgreSQL database "test", as RestoServlet does, and calls a
 * method of each remote service the start registers, as the RPC servlet does once the licence check
 * has let a request through.
 * <p>
 * The server runs in a class loader of its own that holds the main class path only: the locator,
 * the runtime context and the service registry are static, and the class path scan of the server
 * would otherwise find the services of the tests too. Nothing of it is left to the other tests.
 */
public class SpringWiringTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    @Test
    public void dbModeContextStartsAndServesTheRemoteServices() throws Throwable {
        final Thread thread = Thread.currentThread();
        final ClassLoader contextLoader = thread.getContextClassLoader();
        // Kept so the finally can put back the value, or its absence, for the other tests in this
        // JVM.
        final String dbMode = System.getProperty("db-mode");
        try (ServerClassLoader loader = new ServerClassLoader()) {
            // read by RestoServiceLocator when its class is loaded, as -Ddb-mode=true
            System.setProperty("db-mode", "true");
            // Spring and Hibernate load the classes they are named through this loader
            thread.setContextClassLoader(loader);
            // Loaded by name through the server loader, so Server and every class it names come
            // from that loader and not from the test's. The method is static, hence the null
            // target.
            loader.loadClass(Server.class.getName()).getMethod("run", String.class).invoke(null, home.getRoot().getPath());
        } catch (InvocationTargetException e) {
            // Unwrapped so that the server's own assertion or exception is what the test reports.
            throw e.getCause();
        } finally {
            // Restored in this order whether the run passed or not. The loader itself is closed by
            // try-with-resources.
            thread.setContextClassLoader(contextLoader);
            if (dbMode == null) {
                System.clearProperty("db-mode");
            } else {
                System.setProperty("db-mode", dbMode);
            }
        }
    }

    /**
     * The server: runs in {@link ServerClassLoader}, so the classes it names are the server's.
     */
    public static class Server {

        public static void run(String home) throws Exception {
            // Set before anything is taken from the locator.
            RuntimeContext.setRuntimeContext(new HomeContext(home));
            final RuntimeManager runtimeManager = RestoServiceLocator.get(RuntimeManager.class);
            try {
                runtimeManager.startupNow(false);
                // startupNow can return without the server started; the start error then becomes
                // the cause of the failure.
                if (!runtimeManager.isStarted()) {
                    throw new AssertionError("the server did not start", runtimeManager.getStartError());
                }
                assertLicenceRequired(runtimeManager);
                // the beans that the code looks up by class
                for (Class<?> bean : Arrays.asList(DocumentsDao.class, DocumentNumberManager.class, SavedImageDao.class,
                        CloseSessionEventsDao.class, DbSaleEventsDao.class, TransactionsDao.class, AssemblyChartTable.class,
                        LoadedQuickLabelsDao.class, TerminalStateManager.class, XmlCacheHolder.class,
                        EntityStatisticCollectorService.class, TerminalSessionReferencesResolver.class)) {
                    // The bean's class name is the failure message, so a missing bean is named.
                    assertNotNull(bean.getName(), RestoServiceLocator.get(bean));
                }

                // These expected results hold only for a database that holds no such data.
                assertEquals(Collections.emptyList(), call("entities", "getEntitiesByIds", "<ids/>"));
                assertNotNull(call("update", "getEntitiesUpdate", "<fromRevision>0</fromRevision><timeoutMillis>0</timeoutMillis>"));
                assertEquals(Collections.emptyMap(), call("products", "getPriceListItems",
                        "<departments/><includeItemsWithSchedules>false</includeItemsWithSchedules>"));
                assertEquals(Collections.emptyList(), call("pastOrders", "getPastOrdersByNumber",
                        "<searchNumber>1</searchNumber><isNumberPartial>false</isNumberPartial>"));
                assertEquals(Collections.emptyMap(), call("dbmaintenance", "getDBInfo", ""));

                // written at the commit of each call, the delete too
                final Guid imageId = Guid.next();
                final String image = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
                call("images", "saveOrUpdateImage",
                        "<imageDto><imageId>" + imageId + "</imageId><encodedImage>" + image + "</encodedImage></imageDto>");
                assertEquals(image, call("images", "loadImageAsBase64", "<imageID>" + imageId + "</imageID>"));
                call("images", "deleteImage", "<imageID>" + imageId + "</imageID>");
                // After the delete, loading the same id gives null.
                assertNull(call("images", "loadImageAsBase64", "<imageID>" + imageId + "</imageID>"));
            } finally {
                runtimeManager.shutdown();
                RestoServiceLocator.shutdown();
                // DriverManager belongs to the platform and keeps the drivers registered by
                // classes of this loader. They are deregistered so nothing keeps the loader
                // reachable; drivers of other loaders are left alone.
                for (Driver driver : Collections.list(DriverManager.getDrivers())) {
                    if (driver.getClass().getClassLoader() == Server.class.getClassLoader()) {
                        DriverManager.deregisterDriver(driver);
                    }
                }
            }
        }

        /** A call that needs a licence is refused: the server holds none. */
        private static void assertLicenceRequired(RuntimeManager runtimeManager) {
            try {
                runtimeManager.assertStarted(new RequestProcessingInfo() {
                    @Override
                    public boolean isLicenseRequired() {
                        return true;
                    }

                    @Override
                    public RequestProcessingType getProcessingType() {
                        // A request that needs a licence and waits for the start.
                        return RequestProcessingType.AWAIT_STARTED;
                    }
                });
                // fail throws an AssertionError, which the catch below does not take.
                fail("a call that needs a licence was let through");
            } catch (ServiceUnavailableException expected) {
                // refused with 403 by the servlet
            }
        }

        /**
         * Calls the method of a registered service the way ServicesServlet does for a client in a
         * session without a user: the arguments are read from the XML of the request body, and the
         * result is written as the response.
         *
         * @param argsXml the elements of the arguments
         */
        private static Object call(String service, String method, String argsXml) throws Exception {
            final ServiceCaller<?> serviceCaller = ServicesRegistry.INSTANCE.getServiceCaller(service);
            final ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(method);
            final XMLStreamReader xml = XmlInputStreamFactory.createReader(new StringReader(
                    "<args><client-type>" + ClientTypes.BACK + "</client-type>" + argsXml + "</args>"));

            final TerminalSessionImpl session = new TerminalSessionImpl();
            session.setClientType(ClientTypes.BACK);
            TerminalSessionImpl.setSession(session);
            try {
                final ServiceParamsReader params = new ServiceParamsReader(methodCaller.getMethod(),
                        methodCaller.getArgumentNames(), xml, RestoServiceLocator.get(EntityManager.class));
                params.read();
                final RequestInfo requestInfo = RequestInfoFactory.createServiceRequest(Guid.next(),
                        serviceCaller.getServiceClass().getSimpleName(), methodCaller.getName(), params.getArgumentMap());
                requestInfo.setClientType(ClientTypes.BACK);
                final ServiceMethodCallResult result = methodCaller.call(params, requestInfo);
                // The response is written to check that the result can be written; the text is
                // thrown away.
                final XMLStreamWriter writer = XmlOutputStreamFactory.createWriter(new StringWriter());
                writer.writeStartElement("result");
                ServiceResult.wrapResult(methodCaller.getMethod().getGenericReturnType(), result.getResult(),
                        result.getSideEffects()).writeTo(writer);
                writer.writeEndElement();
                writer.close();
                return result.getResult();
            } finally {
                // Runs even when reading or calling fails, so the session never outlives the call.
                TerminalSessionImpl.forgetLocally();
            }
        }
    }

    /**
     * The context of a server whose home is the given directory, with the settings of the README
     * command given as context parameters.
     */
    public static class HomeContext extends RuntimeContext {

        private final String home;

        HomeContext(String home) {
            this.home = home;
        }

        @Override
        public String getRestoServerHome() {
            return home;
        }

        @Override
        public Map<String, String> getContextProperties() {
            final Map<String, String> properties = new HashMap<>();
            // The only property given; it is the same setting the launcher test passes as a system
            // property.
            properties.put("timezone-checks-enabled", "false");
            return properties;
        }
    }

    /**
     * The main class path without the compiled tests, and of the tests only the classes of this
     * one, which it defines itself.
     */
    private static final class ServerClassLoader extends URLClassLoader {

        ServerClassLoader() {
            // The parent is the platform loader, so no class of the application class path is
            // delegated upward. Everything on the main class path is defined by this loader.
            super(mainClassPath(), ClassLoader.getPlatformClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // The prefix matches this test class and its nested classes, which the filtered class
            // path leaves out.
            if (!name.startsWith(SpringWiringTest.class.getName())) {
                return super.findClass(name);
            }
            // The bytes are read through the test's own loader and defined here, so what these
            // classes name resolves through this loader.
            try (InputStream in = SpringWiringTest.class.getResourceAsStream('/' + name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                final byte[] bytes = in.readAllBytes();
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static URL[] mainClassPath() {
            // Surefire's test class path comes first, with java.class.path as the fallback.
            final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            return Arrays.stream(classPath.split(File.pathSeparator))
                    .filter(entry -> !entry.endsWith("test-classes"))
                    .map(entry -> {
                        try {
                            return new File(entry).toURI().toURL();
                        } catch (MalformedURLException e) {
                            throw new IllegalArgumentException(entry, e);
                        }
                    })
                    .toArray(URL[]::new);
        }
    }
}
