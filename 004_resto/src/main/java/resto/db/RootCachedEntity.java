/*
 * Runtime class annotation naming an entity's CachedEntityLoader class; TypesUtil.isDataClass
 * counts any class that carries it as a data class.
 */
package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.loaders.CachedEntityLoader;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RootCachedEntity{
    Class<? extends CachedEntityLoader> loader();

    boolean inheritance() default false;
}
