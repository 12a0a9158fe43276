/*
 * Holds constant raw-SQL criteria that refer to no column: 0=0 holds for every row and 0=1 for
 * none.
 */
package resto.db.hibernate;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class RestrictionUtils {

    public static final Criterion TRUE_CRITERION = Restrictions.sqlRestriction("0=0");
    public static final Criterion FALSE_CRITERION = Restrictions.sqlRestriction("0=1");

    public static final Criterion OPTION_RECOMPILE_CRITERION = Restrictions.sqlRestriction("'' <> 'option(recompile)'");
}
