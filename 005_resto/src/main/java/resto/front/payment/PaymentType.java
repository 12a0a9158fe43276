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
import resto.localization.LocalizedMessages;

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


    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @Updatable
    @DefaultNull
    @Nullable
    private String comment;

    /** Whether a payment of this type may stand beside payments of other types in one order. */
    @Updatable
    @DefaultBool(true)
    private boolean combinable = true;

    /** Whether an order from the cloud service may carry a payment of this type. */
    @Updatable
    @DefaultBool(false)
    private boolean canBeCreatedExternallyFromBiz;

    @Updatable
    @DefaultNull
    @Nullable
    private PaymentProcessingType paymentProcessingType;

    @ConstructorWithoutArgs
    protected PaymentType() {
    }

    /** Способ расчёта, под которым оплата этого типа идёт в фискальный чек. */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentMethod paymentMethod;

    protected PaymentType(Guid id) {
        super(id, "");
    }

    protected PaymentType(Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id, name);
    }

    protected PaymentType(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable PaymentGroup paymentGroup,
                          @Nullable PaymentMethod paymentMethod) {
        super(id, name);
        this.paymentGroup = paymentGroup;
        this.paymentMethod = paymentMethod;
    }

    @Nullable
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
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

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public boolean isCombinable() {
        return combinable;
    }

    public boolean isCanBeCreatedExternallyFromBiz() {
        return canBeCreatedExternallyFromBiz;
    }

    /** Where the payments of this type are processed; either way when not set. */
    public PaymentProcessingType getPaymentProcessingType() {
        return paymentProcessingType == null ? PaymentProcessingType.BOTH : paymentProcessingType;
    }
}
