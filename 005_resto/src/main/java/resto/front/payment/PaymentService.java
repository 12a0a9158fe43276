package resto.front.payment;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The payment groups as the outside systems number them.
 */
public class PaymentService {

    /** Local id of each payment group: cash 1, cards 2, write-offs 3, other non-cash 4. */
    @NotNull
    public Map<PaymentGroup, Integer> getPaymentGroupLocalIds() {
        // A new map is built on every call, so a caller may change it; EnumMap iterates in the
        // order the groups are declared.
        Map<PaymentGroup, Integer> result = new EnumMap<>(PaymentGroup.class);
        result.put(PaymentGroup.CASH, 1);
        result.put(PaymentGroup.CARD, 2);
        result.put(PaymentGroup.WRITEOFF, 3);
        result.put(PaymentGroup.NON_CASH, 4);
        return result;
    }
}
