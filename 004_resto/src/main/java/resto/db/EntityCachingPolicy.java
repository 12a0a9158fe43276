package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityCachingPolicy {
    /**
     * Names of classes the Entity should be not included in its collections when included from
     * <p>
     * Leave unset to allow inclusion in all collections
     * Set to "" (empty string) to exclude from all collections
     * Set to some class name to exclude this entity only when included from this class
     */
    String[] excludeFrom() default {};

    /**
     * Assigns id's for objects lying in temporary directory as 'local-12345' instead of guids
     */
    boolean autoAssignLocalId() default true;

    /** Values of {@link #excludeFrom()}. */
    final class Service {
        /** Exclude the entity from all collections. */
        public static final String ALL = "";

        private Service() {
        }
    }
}
