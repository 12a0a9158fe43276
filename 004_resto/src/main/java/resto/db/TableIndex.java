/*
 * Describes one table index through runtime annotation members: name, column lists with a Postgres
 * variant, included columns, clustering, uniqueness, a filtering condition with a Postgres
 * variant, and a fill factor. The empty @Target means it can't be placed on any element and can
 * only appear as a value inside another annotation, as TableIndexes does.
 */
package resto.db;

import com.google.common.base.Function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.upgrade.FillFactorGroup;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TableIndex {
    String name() default "";

    String[] columnNames() default {};

    String[] postgresColumnNames() default {};

    String[] includedColumnNames() default {};

    boolean clustered() default false;

    String filteringCondition() default "";

    String postgresFilteringCondition() default "";

    Class<? extends Function<String, String>> filteringConditionProvider() default UseStringCondition.class;

    boolean filteringIsOptional() default false;

    boolean unique() default false;

    FillFactorGroup fillFactor() default FillFactorGroup.UNKNOWN;

    class UseStringCondition implements Function<String, String> {
        /**
         * The default filteringConditionProvider: it returns the condition string unchanged.
         */
        public String apply(String input) {
            return input;
        }
    }
}
