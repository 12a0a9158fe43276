/*
 * Builds an IN restriction that renders as "in (values ...)" on PostgreSQL connections and as the
 * inherited InExpression SQL elsewhere; binding the values is left to the inherited code.
 */
package resto.db.hibernate;

import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.InExpression;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.util.StringHelper;

import resto.db.DBUtil;

/** Выражение "IN (VALUES ...)" используемое для PostgreSQL (для Oracle и др. работает как обычный in) */
public class InValuesExpression extends InExpression {

	private final String propertyName;
	private final Object[] values;

	public InValuesExpression(String propertyName, Object[] values) {
		super(propertyName, values);
		this.propertyName = propertyName;
		this.values = values;
	}
	
	@Override
	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		// Only the root CriteriaImpl gives access to the session, so subcriteria are walked up to
		// it first.
		Criteria rootCriteria = criteria;
		while (rootCriteria instanceof CriteriaImpl.Subcriteria) {
			rootCriteria = ((CriteriaImpl.Subcriteria)rootCriteria).getParent(); 
		}

		if (!DBUtil.isPostgreSQL(((CriteriaImpl)rootCriteria).getSession().getJDBCContext().connection())) {
			return super.toSqlString(criteria, criteriaQuery);
		} else {
			String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
			String singleValueParam = '?' + (isNeedCastToTimestamp() ? "::timestamp" : "");
			// Example: two columns and two values give "(?, ?)" per row, so the result is "(a, b)
			// in (values((?, ?)), ((?, ?)))"; one column and two values give "col in (values(?),
			// (?))".
			String valueParam = StringHelper.repeat(singleValueParam + ", ", columns.length - 1) + singleValueParam;
			if (columns.length > 1) {
				valueParam = '(' + valueParam + ')';
			}
			String params = values.length > 0 ? (StringHelper.repeat("(" + valueParam + "), ", values.length - 1) + "(" + valueParam + ")") : "";
			String cols = StringHelper.join(", ", columns);
			if (columns.length > 1) {
				cols = '(' + cols + ')';
			}
			return cols + " in (values" + params + ')';
		}
	}
	
	private boolean isNeedCastToTimestamp() {
		// Only the first value is checked; if it is a Date, every placeholder gets the timestamp
		// cast.
		return values.length > 0 && values[0] instanceof Date;
	}
}
