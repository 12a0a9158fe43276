/*
 * Supplies the set of classes treated as entities.
 */
package resto.db;

import java.util.Set;

public interface EntityClassesResolver {
    Set<Class<?>> getEntityClasses();
}
