package resto.front.order;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Как удалена позиция заказа: со списанием продуктов за счёт заведения или без списания.
 */
@DataClass
public class OrderDeletionMethod {

    /**
     * True means the products are written off at the cafe's expense. The no-argument constructor
     * leaves it false.
     */
    private boolean writeoff;

    @ConstructorWithoutArgs
    protected OrderDeletionMethod() {
    }

    /**
     * Private so that instances come only from the two factory methods.
     */
    private OrderDeletionMethod(boolean writeoff) {
        this.writeoff = writeoff;
    }

    /** Удаление со списанием за счёт заведения. */
    public static OrderDeletionMethod createCafeDeletionMethod() {
        return new OrderDeletionMethod(true);
    }

    /** Удаление без списания. */
    public static OrderDeletionMethod createNowriteoffDeletionMethod() {
        return new OrderDeletionMethod(false);
    }

    public boolean isWriteoff() {
        return writeoff;
    }
}
