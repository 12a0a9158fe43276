/*
 * Sorts a transaction, given as a map holding its type name and storno flag, into an operation
 * kind: storno wins, prepay types give PREPAY, their returns give PREPAY_RETURN, a null or empty
 * type gives NO_PAYMENT, and any other name gives PAYMENT.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import resto.back.accounting.TransactionType;
import resto.back.accounting.TransactionTypeOperation;

public class OperationTypeFunction implements Function<Map<String, Object>, TransactionTypeOperation> {

    public static final String KEY_TRANSACTION_TYPE = "transactionType";
    public static final String KEY_STORNED = "storned";

    @Override
    public TransactionTypeOperation apply(Map<String, Object> sources) {
        // Both values are cast directly, so the map must hold a String and a Boolean, or null,
        // under these keys.
        String transactionType = (String) sources.get(KEY_TRANSACTION_TYPE);
        Boolean isStorned = (Boolean) sources.get(KEY_STORNED);
        // A null flag counts as not storned.
        if (Boolean.TRUE.equals(isStorned)) {
            return TransactionTypeOperation.STORNED;
        }
        if (TransactionType.PREPAY.name().equals(transactionType) || TransactionType.PREPAY_CLOSED.name().equals(transactionType)) {
            return TransactionTypeOperation.PREPAY;
        }
        if (TransactionType.PREPAY_RETURN.name().equals(transactionType) || TransactionType.PREPAY_CLOSED_RETURN.name().equals(transactionType)) {
            return TransactionTypeOperation.PREPAY_RETURN;
        }
        if (StringUtils.isEmpty(transactionType)) {
            return TransactionTypeOperation.NO_PAYMENT;
        }
        return TransactionTypeOperation.PAYMENT;
    }
}
