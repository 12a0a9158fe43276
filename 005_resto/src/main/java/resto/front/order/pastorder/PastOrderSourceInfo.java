/*
 * Holds the id and number of the order this past order was made from. It is built the same way as
 * PastOrderGroupInfo but has no getter.
 */
package resto.front.order.pastorder;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.LinkedOrderInfo;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Заказ, из которого был создан прошлый заказ.
 */
@DataClass
public class PastOrderSourceInfo {

    @DefaultNull
    @Nullable
    private Guid orderId;

    @DefaultNull
    @Nullable
    private Integer orderNum;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PastOrderSourceInfo() {
    }

    private PastOrderSourceInfo(@Nullable Guid orderId, @Nullable Integer orderNum) {
        this.orderId = orderId;
        this.orderNum = orderNum;
    }

    /**
     * Null in, null out; otherwise the id and number are read from the LinkedOrderInfo, and either
     * of them may be null.
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static PastOrderSourceInfo from(@Nullable LinkedOrderInfo sourceOrder) {
        return sourceOrder == null ? null : new PastOrderSourceInfo(sourceOrder.getOrderId(), sourceOrder.getOrderNum());
    }
}
