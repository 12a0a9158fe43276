package resto.server;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * Runs the tests of a class in a runtime context, as the server's Hibernate layer needs one: the
 * context of a console tool that uses the database, unless a context is set already. The context
 * set here is taken away afterwards, since tests share the JVM and the server's own start sets its
 * context once.
 */
public class ConsoleContextRule extends ExternalResource {

    private RuntimeContext context;

    @Override
    protected void before() {
        RuntimeContext console = RuntimeContext.createConsoleContext(true);
        context = RuntimeContext.setRuntimeContextIfNotSet(() -> console) == console ? console : null;
    }

    @Override
    protected void after() {
        try {
            Field field = RuntimeContext.class.getDeclaredField("runtimeContext");
            field.setAccessible(true);
            if (context != null && field.get(null) == context) {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
