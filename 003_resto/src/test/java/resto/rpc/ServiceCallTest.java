/*
 * Tests registering remote services in ServicesRegistry and calling them, with nested service
 * classes as fixtures. The call helper follows the servlet's path: it looks up the service by name
 * and the method by name, reads the arguments from an XML body, builds the request info and
 * invokes the method. The tests cover argument passing, a transacted save with its rollback,
 * services refused at registration, and a duplicate service name.
 */
package resto.rpc;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

import resto.RestoException;
import resto.TestServer;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.Dish;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.xml.XmlInputStreamFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class ServiceCallTest {

    @RemoteService(name = "greeting")
    public static class GreetingService {
        /**
         * Marked NotTransacted, so no transaction is opened; for name Anna and times 2 it joins
         * two greetings with a space.
         */
        @Op
        @NotTransacted
        public String greet(@Arg("name") String name, @Arg("times") int times) {
            return String.join(" ", Collections.nCopies(times, "Hello, " + name + "!"));
        }
    }

    /** Another class under the name of {@link GreetingService}. */
    @RemoteService(name = "greeting")
    public static class GreetingServiceCopy {
        @Op
        @NotTransacted
        public String greet(@Arg("name") String name) {
            return name;
        }
    }

    /**
     * addDish saves before it checks the price, so a price of 0 throws after the save and only the
     * call's transaction rollback can undo it.
     */
    @RemoteService(name = "menu")
    public static class MenuService {
        /** Runs in a transaction of the entity manager, as service methods do by default. */
        @Op
        public Guid addDish(@Arg("name") String name, @Arg("price") int price) {
            Dish dish = new Dish(name, price);
            RestoServiceLocator.get(EntityManager.class).save(dish);
            if (price <= 0) {
                throw new IllegalArgumentException("price must be positive: " + price);
            }
            return dish.getId();
        }
    }

    /**
     * Two methods share the name add, so the registry cannot pick one by name and refuses the
     * class.
     */
    @RemoteService(name = "overloaded")
    public static class OverloadedService {
        @Op
        public void add(@Arg("name") String name) {
        }

        @Op
        public void add(@Arg("name") String name, @Arg("price") int price) {
        }
    }

    @RemoteService(name = "unnamedArgument")
    public static class UnnamedArgumentService {
        @Op
        public void add(String name) {
        }
    }

    /**
     * UsesDB combined with NotTransacted is refused at registration.
     */
    @RemoteService(name = "dbOutsideTransaction")
    public static class DbOutsideTransactionService {
        @Op
        @UsesDB
        @NotTransacted
        public void add(@Arg("name") String name) {
        }
    }

    /**
     * The given classes are registered with the test server; no classes give a server with no
     * services or entities.
     */
    private static TestServer server(Class<?>... services) {
        return new TestServer(services);
    }

    /**
     * What the RPC servlet does with a request: find the service and method by name, read the
     * arguments from the request body and call the method.
     */
    private static Object call(ServicesRegistry registry, String service, String method, String argsXml) throws Exception {
        ServiceCaller<?> serviceCaller = registry.getServiceCaller(service);
        ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(method);
        XMLStreamReader xml = XmlInputStreamFactory.createReader(new StringReader(argsXml));
        // The method's argument names match child elements of the XML body to the parameters; the
        // entity manager is passed to the reader as well.
        ServiceParamsReader params = new ServiceParamsReader(methodCaller.getMethod(), methodCaller.getArgumentNames(), xml,
                RestoServiceLocator.get(EntityManager.class));
        params.read();
        // The request info carries the class's simple name rather than the registered service
        // name, plus the arguments just read.
        RequestInfo requestInfo = RequestInfoFactory.createServiceRequest(Guid.next(),
                serviceCaller.getServiceClass().getSimpleName(), methodCaller.getName(), params.getArgumentMap());
        return methodCaller.call(params, requestInfo).getResult();
    }

    @Test
    public void registeredServiceIsCalledByName() {
        server(GreetingService.class).run(() -> {
            ServicesRegistry registry = new ServicesRegistry();
            // Registers the services the server was built with, here only GreetingService.
            registry.registerAllServices();
            try {
                // The body holds a client-type element beside the two arguments; times 2 repeats
                // the greeting twice.
                Object result = call(registry, "greeting", "greet",
                        "<args><client-type>BACK</client-type><name>Anna</name><times>2</times></args>");
                assertEquals("Hello, Anna! Hello, Anna!", result);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void transactedCallSavesEntityAndRollsBackOnError() {
        TestServer server = server(MenuService.class, Dish.class);
        server.run(() -> {
            ServicesRegistry registry = new ServicesRegistry();
            registry.registerAllServices();
            try {
                // Price 300 passes the check, so the dish is committed and can be read by the
                // returned id.
                Guid soupId = (Guid) call(registry, "menu", "addDish",
                        "<args><client-type>BACK</client-type><name>soup</name><price>300</price></args>");
                assertEquals("soup", server.entityManager.get(Dish.class, soupId).name);
                // Price 0 saves the stone, then throws inside the transaction.
                call(registry, "menu", "addDish",
                        "<args><client-type>BACK</client-type><name>stone</name><price>0</price></args>");
                fail("the failing call returned");
            } catch (Exception expected) {
                // The exception may arrive wrapped, so the cause chain is searched for the
                // IllegalArgumentException thrown by addDish.
                assertNotNull(RestoException.getCauseOfType(expected, IllegalArgumentException.class));
            }
            // Only the soup remains: the stone's save was rolled back together with the failed
            // call.
            assertEquals(Collections.singletonList("soup"),
                    server.entityManager.getAll(Dish.class).stream().map(dish -> dish.name).collect(Collectors.toList()));
            // The current call info must be cleared from the thread even when the call threw.
            assertNull("the failed call is left on the thread", ServiceMethodCaller.getCurrentCallInfo());
        });
    }

    @Test
    public void servicesThatCannotBeCalledAreRefused() {
        // A server with no classes is enough, because each service is registered by hand below.
        server().run(() -> {
            ServicesRegistry registry = new ServicesRegistry();
            for (Class<?> service : Arrays.asList(OverloadedService.class, UnnamedArgumentService.class,
                    DbOutsideTransactionService.class)) {
                try {
                    registry.registerService(service);
                    fail("registered " + service.getSimpleName());
                } catch (RuntimeException expected) {
                    // A refused class leaves no caller under its simple name, so no partly
                    // registered service is left behind.
                    assertNull(registry.getServiceCallerByServiceClass(service.getSimpleName()));
                }
            }
        });
    }

    @Test
    public void duplicateServiceNameIsRefusedAndFirstServiceKept() {
        server().run(() -> {
            ServicesRegistry registry = new ServicesRegistry();
            registry.registerService(GreetingService.class);
            try {
                // Same registered name, different class: the registry must throw RestoException.
                registry.registerService(GreetingServiceCopy.class);
                fail("a second service named 'greeting' was registered");
            } catch (RestoException expected) {
                // refused
            }
            // The name still leads to the first class, and the copy is not findable by its class
            // name.
            assertSame(GreetingService.class, registry.getServiceCaller("greeting").getServiceClass());
            assertNull(registry.getServiceCallerByServiceClass("GreetingServiceCopy"));
        });
    }
}
