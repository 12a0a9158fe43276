/*
 * Delegates to the transaction type's own short-name localized message, so reports show a brief
 * label for each type. It returns a LocalizedMessage rather than a plain string, and a null type
 * gives null.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.localization.LocalizedMessage;

/**
 * Функция, предоставляющая краткие наименования для сущности типа транзакции.
 */
public class TransactionTypeShortNameFunction implements Function<TransactionType, LocalizedMessage> {

    @Nullable
    @Override
    public LocalizedMessage apply(@Nullable TransactionType transactionType) {
        return transactionType != null ? transactionType.getShortNameLocalizedMessage() : null;
    }

}
