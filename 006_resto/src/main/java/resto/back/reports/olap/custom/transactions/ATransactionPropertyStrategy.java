/*
 * Base for report strategies that read a field from accounting transaction parts, holding the
 * query type that decides which part, and through it which counter part, a projection uses.
 * Subclasses read the package-visible field directly when they build projections, so it must be
 * set by the full constructor or the setter first. The static getCoalesceProperty builds a
 * projection that prefers the part's value and falls back to the counter part's, shared by the
 * group and filter strategies.
 */
package resto.back.reports.olap.custom.transactions;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.hibernate.FunctionGroupProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.type.ReferenceEntityType;
import resto.utils.ColumnType;

/**
 * Реализация стратегии для пропертей из проводок складского учета
 */
public abstract class ATransactionPropertyStrategy<TProj, TResult extends Comparable>
        extends AbstractPropertyFieldStrategy<TProj, TResult, PropertyField> {

    /**
     * Null after the no-argument constructor despite the annotation; the getter throws
     * IllegalStateException and subclass projections dereference it, so it must be set before use.
     */
    @NotNull
    AccountingTransactionQueryType accountingTransactionQueryType = null;

    protected ATransactionPropertyStrategy() {
        super();
    }

    protected ATransactionPropertyStrategy(String id, PropertyField field,
                                           ColumnType columnType, @Nullable Class<TResult> enumClass,
                                           @NotNull AccountingTransactionQueryType atQueryType) {

        super(id, field, columnType, enumClass);
        this.accountingTransactionQueryType = atQueryType;
    }

    /**
     * Returns coalesce(part, counter part) for the field, so a part value P gives P, while a null
     * part value with counter-part value C gives C. Both properties are looked up by the same
     * field id.
     */
    public static @NotNull Property<Object> getCoalesceProperty(@NotNull Field field,
                                                                @NotNull AccountingTransactionQueryType atQueryType) {

        // Only TO and FROM are accepted; any other query type throws IllegalArgumentException
        // whose message names the query type and then the field id.
        if (!(atQueryType == AccountingTransactionQueryType.TO || atQueryType == AccountingTransactionQueryType.FROM)) {
            throw new IllegalArgumentException(String.format(
                                                       "Bad AccountingTransactionQueryType for coalesce property [%s]: [%s]",
                                                       atQueryType, field.getId()));
        }

        AccountingTransaction.Part part = atQueryType.getPartProperties(true);
        Property<Object> transactionPartProperty = part.getProperty(field.getId());

        AccountingTransaction.Part counterPart = atQueryType.getCounterPartProperties();
        Property<Object> counterPartProperty = counterPart.getProperty(field.getId());

        // The function property is typed with the custom reference type and cast to an object
        // property to match the declared return type.
        return (Property) new FunctionGroupProperty("coalesce(?, ?)",
                                           Arrays.asList(transactionPartProperty, counterPartProperty),
                                           ReferenceEntityType.CUSTOM_TYPE);
    }

    public @NotNull AccountingTransactionQueryType getAccountingTransactionQueryType() {

        AccountingTransactionQueryType accountingTransactionQueryType = this.accountingTransactionQueryType;
        if (accountingTransactionQueryType == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null",
                                  "resto/back/reports/olap/custom/transactions/ATransactionPropertyStrategy",
                                  "getAccountingTransactionQueryType"));
        }
        return accountingTransactionQueryType;
    }

    /**
     * Rejects null with IllegalArgumentException; once set, the field cannot go back to null
     * through this method.
     */
    public void setAccountingTransactionQueryType(
            @NotNull AccountingTransactionQueryType accountingTransactionQueryType) {
        if (accountingTransactionQueryType == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                                  "accountingTransactionQueryType",
                                  "resto/back/reports/olap/custom/transactions/ATransactionPropertyStrategy",
                                  "setAccountingTransactionQueryType"));
        }
        this.accountingTransactionQueryType = accountingTransactionQueryType;
    }

}
