/*
 * Carries a reference to another order as two nullable values, its id and its number, embedded
 * into an owning entity's table rather than stored as a row of its own. The public constructor
 * sets both once and only getters follow, and equality is by value over the pair.
 */
package resto.back.sales;

import java.util.Objects;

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

    /**
     * Independent of orderNum: the constructor accepts either one null without the other.
     */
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

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match, not instanceof, so a subclass instance never equals a base
        // instance.
        if (o == null || getClass() != o.getClass()) return false;
        LinkedOrderInfo that = (LinkedOrderInfo) o;
        return Objects.equals(orderId, that.orderId)
                && Objects.equals(orderNum, that.orderNum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId, orderNum);
    }
}
