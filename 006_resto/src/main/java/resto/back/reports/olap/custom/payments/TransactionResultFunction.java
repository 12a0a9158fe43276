/*
 * Contract for report functions that turn a TransactionInfo into one column value and name the
 * properties that must be loaded into it beforehand.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;

import java.util.Collection;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.hibernate.Property;

public interface TransactionResultFunction<T> extends Function<TransactionInfo,T> {
    @Override
    @NotNull
    T apply(@Nullable final TransactionInfo transactionInfo);

    @NotNull
    Collection<Property<?>> getRequiredProperties();
}
