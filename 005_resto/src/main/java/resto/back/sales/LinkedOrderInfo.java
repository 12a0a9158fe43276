package resto.back.sales;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Ссылка на связанный заказ (общий заказ группы или заказ-источник): его идентификатор и номер.
 */
@Embeddable
@AccessType("field")
public class LinkedOrderInfo {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid orderId;

    @DefaultNull
    @Nullable
    private Integer orderNum;

    @ConstructorWithoutArgs
    protected LinkedOrderInfo() {
    }

    public LinkedOrderInfo(@Nullable Guid orderId, @Nullable Integer orderNum) {
        this.orderId = orderId;
        this.orderNum = orderNum;
    }

    @Nullable
    public Guid getOrderId() {
        return orderId;
    }

    @Nullable
    public Integer getOrderNum() {
        return orderNum;
    }

    @Override
    public String toString() {
        return String.format("{orderId=%s, orderNum=%s}", orderId, orderNum);
    }
}
