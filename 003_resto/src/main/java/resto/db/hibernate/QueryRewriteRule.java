package resto.db.hibernate;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Represents a rewrite rule for arbitrary SQL statements.
 *
 * <p>
 * When an SQL statement that matches the `pattern` is sent to the database,
 * it is rewritten to the `replacement`.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class QueryRewriteRule extends resto.db.Entity {

    // binding

    /** JPQL binding for {@link #isDeleted()} field */
    public static final Property<Boolean> DELETED = new Property<Boolean>("deleted");

    // fields

    /** Is this rewrite rule deleted? */
    private boolean deleted;

    /** Comment. */
    @NotNull
    @Type(type = "text")
    @org.jetbrains.annotations.NotNull
    private String comment;

    /**
     * Pattern to match the SQL.
     *
     * <p>
     * This is the full SQL statement, as is sent to the database, after
     * whitespace normalization.
     *
     * <p>
     * Example pattern:
     * <code>select op.sumAmount2 as sumAmount2_, op.sumDiscountAmount2 as sumDiscountAmount3_0_ from (select count(order0_.orderId) as col_0_0_ from app_ordr order0_ where order0_.state = 10 or (order0_.state = 5 and ? > order0_.stateDate)) q, (SELECT order_placement_statistics.* FROM order_placement_statistics WHERE depId = 7D0546DD874F4DB7A44E514CBB19B096 AND roomNumber = '120' AND departureDate = '1998-11-16 00:00:00') as op where ? = op.depId and q.col_0_0_ &lt; ? and op.clientPhone = ? option (recompile)</code>
     */
    @NotNull
    @Type(type = "text")
    @org.jetbrains.annotations.NotNull
    private String pattern;

    /**
     * Replacement for the SQL.
     *
     * Example:
     * <code>select op.sumAmount2 as sumAmount2_, op.sumDiscountAmount2 as sumDiscountAmount3_0_ from (select 0 as col_0_0_ from dual) q, (SELECT order_placement_statistics.* FROM order_placement_statistics WHERE depId = 7D0546DD874F4DB7A44E514CBB19B096 AND roomNumber = '120' AND departureDate = '1998-11-16 00:00:00') as op where ? = op.depId and q.col_0_0_ &lt; ? and op.clientPhone = ? option (recompile)</code>
     */
    @NotNull
    @Type(type = "text")
    @org.jetbrains.annotations.NotNull
    private String replacement;

    /**
     * Used only by the persistence layer to instantiate rows; fields are filled from the database
     * afterwards, so the null values here never reach callers of the getters.
     */
    @ConstructorWithoutArgs
    protected QueryRewriteRule() {
        comment = null;
        pattern = null;
        replacement = null;
    }

    /**
     * Rules made here start undeleted with an empty comment and a fresh id; the pattern is stored
     * as given, so callers that match by key must normalize it themselves.
     */
    public QueryRewriteRule(@org.jetbrains.annotations.NotNull String pattern,
            @org.jetbrains.annotations.NotNull String replacement)
    {
        super(Guid.next());
        this.deleted = false;
        this.comment = "";
        this.pattern = pattern;
        this.replacement = replacement;
    }

    public boolean isDeleted() { return deleted; }

    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    @org.jetbrains.annotations.NotNull
    public String getPattern() {
        return pattern;
    }

    public void setPattern(@org.jetbrains.annotations.NotNull String pattern) { this.pattern = pattern; }

    @org.jetbrains.annotations.NotNull
    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(@org.jetbrains.annotations.NotNull String replacement) {
        this.replacement = replacement;
    }

    /**
     * Both pattern and replacement are printed in full, so a rule logged at warn level carries the
     * complete SQL text.
     */
    @Override
    protected String toStringOverride() {
        return String.format("%s pattern={%s} replacement{%s}", super.toStringOverride(), pattern, replacement);
    }
}
