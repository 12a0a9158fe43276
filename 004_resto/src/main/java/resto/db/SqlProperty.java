/*
 * Wraps a raw SQL fragment as a comparable property and turns it into Hibernate projections and
 * restrictions. Each projection names its single column after the property and uses the configured
 * Hibernate type, which starts as a string type. Aggregates wrap the fragment in a function call.
 * Plain value and group projections add an "{alias}" placeholder only after
 * setAddImplicitAliasPlaceholder(true). Restrictions format the fragment into SQL whose '?'
 * placeholders are bound with the same type.
 */
package resto.db;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;

public class SqlProperty<T extends Comparable<? super T>> extends ComparableProperty {
    private String sql;
    /**
     * Used both as the projected column type and as the binding type of every restriction value.
     */
    private Type type = new StringType();
    /**
     * Passed unchanged as the GROUP BY part of groupBy(), so it may be null there.
     */
    @Nullable private String groupBySql;
    private boolean addImplicitAliasPlaceholder=false;

    protected SqlProperty() {
        // Starts with an empty name and a null fragment until setSql is called.
        super("");
    }

    public SqlProperty(String sql) {
        // The fragment also serves as the property name.
        super(sql);
        this.sql = sql;
    }

    public SqlProperty(String name, String sql) {
        super(name);
        this.sql = sql;
    }

    public SqlProperty(String name, String sql, @Nullable String groupBySql) {
        super(name);
        this.sql = sql;
        this.groupBySql = groupBySql;
    }

    public Projection value() {
        return createSqlProjection();
    }

    private Projection createGroupProjection() {
        // Selects the fragment, with the alias placeholder when enabled, and groups by
        // getGroupBySql.
        return Projections.sqlGroupProjection(getSql(true), getGroupBySql(), new String[]{getName()}, new Type[]{getType()});
    }

    private Projection createSqlProjection(String prefix, String postfix) {
        // Aggregates never get the alias placeholder; sum() on "t.amount" projects
        // "sum(t.amount)".
        return Projections.sqlProjection(prefix+ getSql(false)+postfix, new String[]{getName()}, new Type[]{getType()});
    }

    private Projection createSqlProjection() {
        return Projections.sqlProjection(getSql(true), new String[]{getName()}, new Type[]{getType()});
    }

    public Projection groupBy() {
        return createGroupProjection();
    }

    public String getSql(boolean addAlias) {
        // Example: sql "t.price" with the flag set and addAlias true gives "t.price {alias}"; in
        // all other cases the fragment is returned unchanged.
        return addAlias && addImplicitAliasPlaceholder ? sql+" {alias}" : sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Projection sum() {
        return createSqlProjection("sum(", ")");
    }

    public Projection min() {
        return createSqlProjection("min(", ")");
    }

    public Projection max() {
        return createSqlProjection("max(", ")");
    }

    public Projection avg() {
        return createSqlProjection("avg(",")");
    }

    public Projection count() {
        return createSqlProjection("count(",")");
    }

    public Projection countDistinct() {
        return createSqlProjection("count(distinct ",")");
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Nullable
    public String getGroupBySql() {
        return groupBySql;
    }

    public void setGroupBySql(@Nullable String groupBySql) {
        this.groupBySql = groupBySql;
    }

    public String toString() {
        return getSql(false);
    }

    protected Criterion isStrictEqualTo(@NotNull T value) {
        // The single value is bound with this property's type.
        return Restrictions.sqlRestriction(String.format("%s = ?", getSql(false)), value, type);
    }

    protected Criterion isStrictEqualTo(Property property) {
        return new AdvancedSqlExpression("%s = {property}", property.getName(), getSql(false));
    }

    public Criterion isEqualTo(@NotNull DetachedCriteria subquery) {
        // Comparing against a subquery is not supported for a SQL fragment; both subquery
        // comparisons throw.
        throw new UnsupportedOperationException();
    }

    public Criterion isNotEqualTo(@NotNull DetachedCriteria subquery) {
        throw new UnsupportedOperationException();
    }

    public Criterion isNull() {
        return Restrictions.sqlRestriction(String.format("%s is null", getSql(false)));
    }

    public Criterion isNotNull() {
        return Restrictions.sqlRestriction(String.format("%s is not null", getSql(false)));
    }

    protected Criterion isStrictIn(Collection values) {
        // bind each value to its placeholder
        Type[] types = new Type[values.size()];
        Arrays.fill(types, type);
        // Example: three values give "frag in (?,?,?)", each value typed with type. This uses the
        // raw field, so the alias placeholder is never added.
        return Restrictions.sqlRestriction(String.format("%s in (%s)", sql, Joiner.on(',').join(Collections.nCopies(values.size(), '?'))),
                values.toArray(), types);
    }

    public void setAddImplicitAliasPlaceholder(boolean addImplicitAliasPlaceholder) {
        // Affects only value() and groupBy(); aggregates and restrictions ignore it.
        this.addImplicitAliasPlaceholder = addImplicitAliasPlaceholder;
    }
}
