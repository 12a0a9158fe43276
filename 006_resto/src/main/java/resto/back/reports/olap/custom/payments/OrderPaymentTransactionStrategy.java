/*
 * Concrete group strategy that adds nothing to AbstractOrderPaymentTransactionStrategy, typed as a
 * FieldGroupStrategy over OrderKeyData and Comparable.
 */
package resto.back.reports.olap.custom.payments;

import resto.back.reports.olap.engine.FieldGroupStrategy;

public class OrderPaymentTransactionStrategy extends AbstractOrderPaymentTransactionStrategy 
  implements FieldGroupStrategy<AbstractOrderPaymentTransactionStrategy.OrderKeyData, Comparable> {
}
