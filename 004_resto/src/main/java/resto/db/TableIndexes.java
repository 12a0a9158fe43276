/*
 * Runtime annotation on types or fields that groups several TableIndex entries. It has a flag to
 * inherit indexes, true by default, and a fill factor, UNKNOWN by default.
 */
package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.upgrade.FillFactorGroup;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableIndexes {
    TableIndex[] value();

    boolean inheritIndexes() default true;

    FillFactorGroup fillFactor() default FillFactorGroup.UNKNOWN;
}
