package resto.front.payment;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.processing.DocumentProcessor;

/**
 * Тип оплаты заказа.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class, inheritance = true)
public abstract class PaymentType extends LocalizableNamePersistedEntity {

    /** Печатать ли по этому типу оплаты фискальный чек. */
    @Updatable
    @DefaultBool(true)
    private boolean printCheque = true;

    @Updatable
    @DefaultNull
    @Nullable
    private PaymentGroup paymentGroup;


    @ConstructorWithoutArgs
    protected PaymentType() {
    }

    protected PaymentType(Guid id) {
        super(id, "");
    }

    public boolean isPrintCheque() {
        return printCheque;
    }

    @Nullable
    public PaymentGroup getPaymentGroup() {
        return paymentGroup;
    }

    /** Обработчик, делающий документы по оплатам этого типа; у типа без документов — null. */
    @Nullable
    public DocumentProcessor<?, ?, ?, ?> getDocumentProcessor() {
        return null;
    }
}
