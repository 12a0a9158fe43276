/*
 * Carries an order id and a problem text for a request that attaches a problem to an order. The id
 * is stored as a UUID but handed out as a Guid.
 */
package resto.iikonet.orders;

import java.util.UUID;

import resto.db.Guid;

public class AddOrderProblemRequest {
    private UUID orderId;
    private String problemText;

    /**
     * Converts the stored UUID through Guid.parseUUID on each call.
     */
    public Guid getOrderId() {
        return Guid.parseUUID(orderId);
    }

    public void setOrderId(UUID orderId) {
        this.orderId = orderId;
    }

    public String getProblemText() {
        return problemText;
    }

    public void setProblemText(String problemText) {
        this.problemText = problemText;
    }
}
