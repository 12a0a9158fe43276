package resto.db.upgrade.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.TableIndex;

/**
 * Marks an upgrade script that works through a large table: the table it changes, the column that
 * dates its rows (empty when rows are not dated), whether it changes columns through a
 * {@link resto.db.upgrade.updaters.ColumnsUpdater}, and the indexes it needs to run fast.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface AcceleratedUpgrade {
    String table();

    /**
     * This has no default, so every script must give it; use an empty string when rows are not
     * dated.
     */
    String dateColumn();

    boolean columnsUpdater();

    /**
     * Defaults to no indexes.
     */
    TableIndex[] indexes() default {};
}
