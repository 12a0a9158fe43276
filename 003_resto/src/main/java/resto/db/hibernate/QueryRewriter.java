package resto.db.hibernate;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.utils.log4j.RestoLogger;

/**
 * Rewrites SQL statement strings before they are actually sent over to the database (via JDBC).
 */
public class QueryRewriter {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final Pattern FROM_CLAUSE_PATTERN = Pattern.compile(" from ([A-Za-z0-9_]+)");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("[ \r\n]+");

    @NotNull
    private final RestoCoreProperties restoProperties;

    /** Predefined full query rewrites. */
    @NotNull
    private volatile Map<String, QueryRewriteRule> fullQueryReplacements;

    /**
     * Starts with no rules; rules appear only after reload().
     */
    public QueryRewriter(@NotNull RestoCoreProperties restoProperties) {
        this.fullQueryReplacements = new ConcurrentHashMap<>();
        this.restoProperties = restoProperties;
    }

    /**
     * Creates a query rewriter.
     *
     * @param restoProperties rewriter configuration
     * @param fullQueryReplacements original (key) and replacement (value) queries
     */
    public QueryRewriter(
            @NotNull RestoCoreProperties restoProperties,
            @NotNull Map<String, String> fullQueryReplacements)
    {
        this.fullQueryReplacements = new ConcurrentHashMap<>();
        this.restoProperties = restoProperties;
        // WHERE_FIELDS is accepted in configuration but has no effect; only a warning is logged.
        if (restoProperties.getDbSqlQueryRewriteOptionRecompileMode().contains(OptionRecompileMode.WHERE_FIELDS))
            LOG.warn.format("Option not implemented: db-sql-query-rewrite-option-recompile-enabled = %s", OptionRecompileMode.WHERE_FIELDS);

        // The key and the stored pattern are both whitespace-normalized so lookups in rewrite()
        // match regardless of line breaks in the source text; the replacement is kept as given.
        // Two keys that normalize to the same text collapse to one rule, the later one winning.
        fullQueryReplacements.forEach((k, v) -> {
            QueryRewriteRule rule =
            this.fullQueryReplacements.put(
                    normalizeQueryForMatching(k),
                    new QueryRewriteRule(normalizeQueryForMatching(k), v));
        });
    }

    /**
     * Syncs the in-memory map with non-deleted rows without clearing it first, so concurrent
     * rewrite() calls never see an empty map mid-reload. Returns the rule count after removal of
     * stale keys.
     */
    public int reload() {
        List<QueryRewriteRule> queryRewriteRules = HibernateSession.exec(() ->
           HibernateSession
                   .get()
                   .createCriteria(QueryRewriteRule.class)
                   .add(QueryRewriteRule.DELETED.isEqualTo(false))
                   .list());
        // Every key starts as a deletion candidate; keys still present in the table are removed
        // from this set below, so only rules dropped or marked deleted are evicted.
        Set<String> keysToDelete = new HashSet<>(fullQueryReplacements.keySet());
        queryRewriteRules.stream().forEach(r -> {
            String key = normalizeQueryForMatching(r.getPattern());
            keysToDelete.remove(key);
            fullQueryReplacements.put(key, r);
        });
        fullQueryReplacements.keySet().removeAll(keysToDelete);
        int size = fullQueryReplacements.size();
        if (size == 0) {
            LOG.info.format("Loading query rewrite rules: no rules configured");
        } else {
            // Any configured rule is logged at warn level because it silently changes SQL sent to
            // the database.
            LOG.warn.format("Loading query rewrite rules: %d rules configured:", size);
            fullQueryReplacements.values().forEach(r -> {
                LOG.warn.format("Query replacement: %s", r);
            });
        }
        return fullQueryReplacements.size();
    }

    /**
     * Rewrite the given query.
     *
     * <p>
     * Does nothing unless {@link RestoCoreProperties#isDbSqlQueryRewriteEnabled()} is `true`;
     * statements containing `;` are left untouched.
     *
     * <p>
     * If {@link RestoCoreProperties#isDbSqlQueryRewriteRuleTableEnabled()} is `true`, the statement
     * (before and after the other rewrites) is looked up among the rewrite rules and replaced when a rule matches.
     *
     * <p>
     * For `SELECT` statements it can also add a comment with the table name:
     *
     * <code>select &#47;&#42; from ${table} &#42;&#47; ... from ${table}</code>
     *
     * and, for MSSQL, the `option(recompile)` clause.
     *
     * @param sql original SQL
     * @return replacement SQL
     */
    @NotNull
    public String rewrite(@NotNull String sql) {
        // Statements with ';' may hold several statements, so none of them is rewritten or
        // matched.
        if (restoProperties.isDbSqlQueryRewriteEnabled() && !sql.contains(";")) {
            // statements containing ';' are not rewritten

            if (restoProperties.isDbSqlQueryRewriteRuleTableEnabled()) {
                // First lookup uses the statement exactly as generated, before the from-comment or
                // recompile clause is added; a match returns immediately and skips all other
                // rewrites.
                QueryRewriteRule rule = fullQueryReplacements.get(normalizeQueryForMatching(sql));
                if (rule != null) {
                    LOG.warn.format("Query replacement occurred: %s", rule);
                    return rule.getReplacement();
                }
            }

            // Only lower-case "select " prefixes are handled, which is the form the statements
            // reaching here start with; other casing passes through unchanged.
            if (sql.startsWith("select ")) {
                // The prefix check keeps an already commented statement from receiving a second
                // comment.
                if (restoProperties.isDbSqlQueryRewriteAddFromComment() && !sql.startsWith("select /* from ")) {
                    Matcher from = FROM_CLAUSE_PATTERN.matcher(sql);
                    if (from.find()) {
                        final String fromTable = from.group(1);
                        sql = String.format("select /* from %s */ %s", fromTable, sql.substring("select ".length(), sql.length()));
                    }
                }

                switch (restoProperties.getDbVendor()) {
                    case MSSQL:
                        sql = tryAddOptionRecompile(sql);
                        break;

                    case POSTGRES:
                        break;

                    // Any vendor besides MSSQL and POSTGRES fails every select statement while
                    // rewriting is enabled.
                    default:
                        throw RestoException.format("Not supported: %s", restoProperties.getDbVendor());
                }
            }

            // Second lookup matches rules written against the final rewritten form, including the
            // added comment and recompile clause.
            if (restoProperties.isDbSqlQueryRewriteRuleTableEnabled()) {
                QueryRewriteRule rule = fullQueryReplacements.get(normalizeQueryForMatching(sql));
                if (rule != null) {
                    LOG.warn.format("Query replacement occurred: %s", rule);
                    return rule.getReplacement();
                }
            }
        }

        return sql;
    }

    /**
     * Normalizes space characters of the query.
     *
     * @param rawQuery original query:
     *                 <code>select op.sumAmount2 as sumAmount2_, op.sumDiscountAmount2 as sumDiscountAmount3_0_ from (
     *                 select count(order0_.orderId) as col_0_0_ from app_ordr order0_ where order0_.state = 10 or (order0_.state = 5 and ? > order0_.stateDate)
     *                 ) q, (
     *                 SELECT order_placement_statistics.*
     *                 FROM order_placement_statistics
     *                 WHERE depId = 7D0546DD874F4DB7A44E514CBB19B096 AND roomNumber = '120' AND departureDate = '1998-11-16 00:00:00'
     *                 ) as op where ? = op.depId and q.col_0_0_ &lt; ? and op.clientPhone = ? option (recompile)</code>
     * @return normalized query:
     *              <code>select op.sumAmount2 as sumAmount2_, op.sumDiscountAmount2 as sumDiscountAmount3_0_ from (select count(order0_.orderId) as col_0_0_ from app_ordr order0_ where order0_.state = 10 or (order0_.state = 5 and ? > order0_.stateDate)) q, (SELECT order_placement_statistics.* FROM order_placement_statistics WHERE depId = 7D0546DD874F4DB7A44E514CBB19B096 AND roomNumber = '120' AND departureDate = '1998-11-16 00:00:00') as op where ? = op.depId and q.col_0_0_ &lt; ? and op.clientPhone = ? option (recompile)</code>
     */
    @NotNull
    private static String normalizeQueryForMatching(@NotNull String rawQuery) {
        // Trims the ends and turns each run of spaces, CR and LF into one space; tabs are not
        // collapsed. Example: " a\r\n  b " becomes "a b".
        return WHITESPACE_PATTERN.matcher(rawQuery.trim()).replaceAll(" ");
    }

    /**
     * Adds the `option(recompile)` clause to the current SQL statement,
     * depending on the configured {@link OptionRecompileMode}s.
     *
     * @param sql original SQL
     * @return SQL rewritten with `option(recompile)` if enabled
     */
    private String tryAddOptionRecompile(@NotNull String sql) {
        Set<OptionRecompileMode> recompileModes = restoProperties.getDbSqlQueryRewriteOptionRecompileMode();

        // FALSE overrides every other configured mode.
        if (recompileModes.contains(OptionRecompileMode.FALSE)) {
            // do not add `option(recompile)`
            return sql;
        }

        String sqlLower = sql.toLowerCase(Locale.ROOT);
        boolean addRecompile = false;
        // EXPLICIT checks the original-case SQL for the criterion text; GUESSED checks a
        // lower-cased copy for aggregates or grouping, each needing a preceding space.
        if ((recompileModes.contains(OptionRecompileMode.EXPLICIT) && sql.contains(RestrictionUtils.OPTION_RECOMPILE_CRITERION.toString())) ||
                (recompileModes.contains(OptionRecompileMode.GUESSED) && (
                        sqlLower.contains(" sum(") ||
                        sqlLower.contains(" count(") ||
                        sqlLower.contains(" group by "))
                )) {
            addRecompile = true;
        }
        if (recompileModes.contains(OptionRecompileMode.WHERE_FIELDS)) {
            // not implemented
        }

        // Skips statements already containing " option(" so the clause is never appended twice; a
        // form written "option (" with a space is not detected.
        if (addRecompile && !sql.contains(" option(")) {
            sql += " option(recompile)";
        }

        return sql;
    }

}
