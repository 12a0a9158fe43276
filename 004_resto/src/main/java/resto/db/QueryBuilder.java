/*
 * Builds a SQL string and its positional argument list step by step, turning each array or
 * collection argument into a "(?, ?, ...)" list so that every '?' in the text has exactly one
 * bound value. Every append path goes through appendInternal, which checks the placeholder count
 * and then copies text into the shared sql buffer and values into args in the same order.
 * Statement options are kept apart and placed after the query arguments by getArgs, which is what
 * the execute and query methods hand to DBUtil. The same text and args also feed the Hibernate
 * query, the SQL criterion and toString.
 */
package resto.db;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.index.IntervalCriteria;

//USAGE: new QueryBuilder().append("select from t").appendLine("where ?", someVar).append("and ?", someVar2).uniqueResult(someConnection, defaultRes);
public class QueryBuilder {
    /**
     * Query text built so far; it holds one '?' for each entry of args, in the same order.
     */
    private final StringBuilder sql;
    /**
     * Flattened bound values: a collection argument adds one entry per element, never the
     * collection itself.
     */
    private final List<Object> args;
    /**
     * Only getArgs adds these, after all query arguments; createQuery, createSQLCriterion, equals,
     * hashCode and toString leave them out.
     */
    private final List<StatementProcessor> options;

    public QueryBuilder() {
        sql = new StringBuilder();
        args = new ArrayList<>();
        options = new ArrayList<>();
    }

    public QueryBuilder(@Language("SQL") @NonNls @NotNull String sql, Object... args) {
        this();
        appendInternal(sql, args);
    }

    public QueryBuilder append(String sql, Object... args) {
        return appendInternal(sql, args);
    }

    public QueryBuilder appendLine(String sql, Object... args) {
        // The newline keeps the new fragment from running into the end of the previous one.
        return appendInternal("\n" + sql, args);
    }

    public QueryBuilder append(QueryBuilder query) {
        // The other builder's args are already flattened, so its '?' count matches its arg count
        // and the check in appendInternal passes.
        appendInternal(query.getQuery(), query.args.toArray());
        options.addAll(query.options);
        return this;
    }

	private QueryBuilder appendInternal(String sql, Object[] args) {
        int qcnt = 0, qpos = 0;
        // Every '?' character counts, including one inside a quoted literal or comment. Adding 1
        // to indexOf makes a miss (-1) end the loop and moves the search past each hit; "a=? and
        // b=?" gives 2.
        while ((qpos = sql.indexOf('?', qpos) + 1) > 0) {
            qcnt++;
        }
        // The check runs before anything is copied, so on a mismatch the builder is left
        // unchanged.
        if (qcnt != args.length) {
            throw RestoException.format("Number of arguments: %s does not match number of question marks: %s SQL: %s", args.length,
                    qcnt, sql);
        }
		int i = 0;
		int prevPos = 0;
		int pos;
        while ((pos = sql.indexOf('?', prevPos)) >= 0) {
			Object arg = args[i];

			// massage arrays into collection
			if (arg != null && arg.getClass().isArray()) {
				int length = Array.getLength(arg);
				ArrayList<Object> arr = new ArrayList<>(length);
				for (int n = 0; n < length; n++) {
					arr.add(Array.get(arg, n));
				}
				arg = arr;
			}

			// A null or scalar argument keeps its single '?'.
			if (!(arg instanceof Collection)) {
                this.sql.append(sql.substring(prevPos, pos)).append('?');
				this.args.add(arg);
            } else {
				@SuppressWarnings("unchecked") Collection<Object> coll = (Collection<Object>) arg;
				// Expanding an empty collection would leave "()" in the SQL, so it is rejected; i
				// is the zero-based argument index.
				if (coll.isEmpty()) {
					throw RestoException.format("Empty collection passed as argument #%s for query: %s", i, sql);
				}

                // For example "id in ?" with the list [5, 7] becomes "id in (?, ?)" and adds 5 and
                // 7 to args.
                this.sql.append(sql.substring(prevPos, pos)).append('(');
				for (int n = 0; n < coll.size(); n++) {
					if (n > 0) {
                        this.sql.append(", ");
					}
                    this.sql.append('?');
				}
                this.sql.append(')');
				this.args.addAll(coll);
			}
			prevPos = pos + 1;
			i++;
		}
        // Copies the text after the last '?', or the whole string when it has none.
        this.sql.append(sql.substring(prevPos));
		return this;
	}

    // options are passed after all query arguments
    public QueryBuilder with(StatementProcessor option) {
        options.add(option);
        return this;
    }

	public boolean execute(Connection conn) {
		return DBUtil.prepareAndExecute(conn, getQuery(), getArgs());
	}

	public int executeUpdate(Connection conn) {
		return DBUtil.prepareAndExecuteUpdate(conn, getQuery(), getArgs());
	}

    public void executeQuery(@NotNull final Connection conn, @NotNull final ResultSetProcessor processor) {
        DBUtil.prepareAndExecuteQuery(conn, getQuery(), processor, getArgs());
    }

	public List<Object[]> listResults(Connection conn) {
		return DBUtil.executeQuery(conn, getQuery(), getArgs());
	}

    /**
     * Only column 1 of the first row is read and later rows are ignored. No row and a SQL NULL
     * both give defaultValue, so a non-null default always gives a non-null result.
     */
    @Contract("_, !null -> !null")
	@Nullable
	public <T> T uniqueResult(@NotNull final Connection conn, @Nullable final T defaultValue) {
        final AtomicReference<Object> resultRef = new AtomicReference<>();
        DBUtil.prepareAndExecuteQuery(conn, getQuery(), new ResultSetProcessor() {
            public void process(ResultSet resultSet) throws SQLException {
                if (resultSet.next()) {
                    resultRef.set(resultSet.getObject(1));
                }
            }
        }, getArgs());
        if (resultRef.get() == null) {
            return defaultValue;
        }
        return (T)resultRef.get();
	}

    @SuppressWarnings("unchecked")
    public List selectResultList(Connection conn) {
        final ArrayList<Object> result = new ArrayList<>();
        // Collects column 1 of every row in order; a SQLException is wrapped through
        // RestoException.rethrow.
        DBUtil.prepareAndExecuteQuery(conn, getQuery(), getArgs(), resultSet -> {
            try {
                while (resultSet.next()) {
                    Object object = resultSet.getObject(1);
                    result.add(object);
                }
            } catch (SQLException e) {
                throw RestoException.rethrow(e);
            }
        });
        return result;
    }

    public Object uniqueResultStrict(Connection conn) {
        // A fresh Object can only come back as the same instance when uniqueResult fell back to
        // the default, so the identity test catches both no row and a NULL first column. The
        // message uses toString, with the arguments filled in.
        Object value = new Object();
        Object result = uniqueResult(conn, value);
        if (result==value) throw RestoException.format("Query returned no results: %s", this);
        return result;
    }

	public Query createQuery(final Session session) {
		Query query = session.createQuery(getQuery());
		// Binds args by zero-based position. Options are not bound here.
		for (int i = 0; i < args.size(); i++) {
			query.setParameter(i, args.get(i));
		}
		return query;
	}

    public QueryBuilder replaceAll(String s, String s1) {
        int i = 0;
        while (true) {
            // Works only on the built text; args are untouched, so changing the number of '?'
            // breaks their pairing.
            i = sql.indexOf(s, i);
            if (i < 0) break;
            sql.replace(i, i + s.length(), s1);
            // The search resumes after the inserted text, so a replacement that contains s is not
            // matched again; "a" to "aa" in "a" gives "aa" and then stops.
            i += s1.length();
        }
        return this;
    }

    public Criterion createSQLCriterion() {
        String sql = getQuery();
        Object[] args = this.args.toArray();
        Type[] types = new Type[args.length];
        for (int i = 0; i < args.length; i++) {
            // The Hibernate type of each argument is guessed from its value by DBUtil.
            types[i] = DBUtil.guessHibernateType(args[i]);
        }
        return Restrictions.sqlRestriction(sql, args, types);
    }

    public static QueryBuilder fromIntervalCriteria(String paramName, IntervalCriteria<?> param) {
        QueryBuilder query = null;
        // Example: paramName "price", from 10 strict and to 20 not strict gives "price>? and
        // price<=?" with args [10, 20].
        if (param.getFrom() != null) {
            query = new QueryBuilder(paramName);
            query.append(param.isStrictFrom() ? ">" : ">=");
            query.append("?", param.getFrom());
        }
        if (param.getTo() != null) {
            if (query == null) {
                query = new QueryBuilder(paramName);
            } else {
                query.append(" and ").append(paramName);
            }
            query.append(param.isStrictTo() ? "<" : "<=");
            query.append("?",param.getTo());
        }
        // With neither bound set, "0=0" is returned, a condition that is always true.
        return query != null ? query : new QueryBuilder("0=0");
    }

    public String getQuery() {
		return sql.toString();
	}

    public Object[] getArgs() {
        // Query arguments come first and options after them.
        return ArrayUtils.addAll(args.toArray(), options.toArray());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryBuilder)) return false;

        QueryBuilder that = (QueryBuilder) o;

        // Options are ignored here, as they are in hashCode, so two builders that differ only in
        // options are equal.
        return args.equals(that.args) && sql.toString().equals(that.sql.toString());        
    }

    public int hashCode() {
        int result;
        result = sql.toString().hashCode();
        result = 31 * result + args.hashCode();
        return result;
    }

    public String toString() {
        // The arguments are put into the text for display only; options do not appear.
        return DBUtil.substituteArgs(getQuery(), args.toArray());
    }
}
