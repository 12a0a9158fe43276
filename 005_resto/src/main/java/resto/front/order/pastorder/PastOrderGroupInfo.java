/*
 * Holds the id and number of the group's common order, taken from a LinkedOrderInfo.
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
 * Общий заказ группы, в которую входит прошлый заказ.
 */
@DataClass
public class PastOrderGroupInfo {

    @DefaultNull
    @Nullable
    private Guid orderId;

    @DefaultNull
    @Nullable
    private Integer orderNum;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PastOrderGroupInfo() {
    }

    /**
     * Private, so apart from the framework no-arg constructor, instances come only from from().
     */
    private PastOrderGroupInfo(@Nullable Guid orderId, @Nullable Integer orderNum) {
        this.orderId = orderId;
        this.orderNum = orderNum;
    }

    /**
     * Maps null to null; otherwise it takes the linked order's id and number, and either of them
     * may itself be null.
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static PastOrderGroupInfo from(@Nullable LinkedOrderInfo groupOrder) {
        return groupOrder == null ? null : new PastOrderGroupInfo(groupOrder.getOrderId(), groupOrder.getOrderNum());
    }

    @Nullable
    public Guid getOrderId() {
        return orderId;
    }
}
