package resto.back.store;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NotNull;

import resto.front.User;

/**
 * Helpers for store documents.
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    /**
     * Date an invoice of the supplier is to be paid by: the invoice date plus the supplier's payment
     * delay in days; with no delay set, the invoice date itself.
     */
    @NotNull
    public static Date getPaymentDate(@NotNull Date invoiceDate, @NotNull User supplier) {
        Integer delayDays = supplier.getPaymentDelayDays();
        // Example: an invoice dated day 10 with a 14-day delay is due on day 24. With a delay of 0
        // or none, the due date equals the invoice date.
        return DateUtils.addDays(invoiceDate, delayDays == null ? 0 : delayDays);
    }
}
