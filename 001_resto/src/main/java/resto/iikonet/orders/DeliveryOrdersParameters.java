/*
 * Holds filters for listing delivery orders: a terminal id, a date range and status names as
 * strings. There are only getters, so on a default-built instance each of them returns null.
 */
package resto.iikonet.orders;

import java.util.Date;
import java.util.List;

public class DeliveryOrdersParameters {
    private String deliveryTerminalId;
    private Date dateFrom;
    private Date dateTo;
    private List<String> deliveryStatus;

    public String getDeliveryTerminalId() {
        return deliveryTerminalId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public List<String> getDeliveryStatus() {
        return deliveryStatus;
    }
}
