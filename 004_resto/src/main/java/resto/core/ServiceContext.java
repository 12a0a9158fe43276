package resto.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that marks Spring-managed service to use only in particular context.
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) @Documented
public @interface ServiceContext {
    /**
     * Context name this service is assigned to
     */
    RestoContexts[] value();
}
