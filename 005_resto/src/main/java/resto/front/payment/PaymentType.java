package resto.front.payment;

import resto.back.accounting.CashFlowCategory;
import resto.back.store.ProductCategory;
import java.util.Set;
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

    /**
     * Null when the type belongs to no group; the short constructors leave it null.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentGroup paymentGroup;


    /**
     * Free code of the type; null when none is given.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    /**
     * In WriteoffPaymentType, the comment also serves as the write-off reason when it is not null.
     */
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

    /**
     * Null means BOTH. Read it through getPaymentProcessingType, not directly.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentProcessingType paymentProcessingType;

    /** The price of the products paid by this type is set exactly (no discounts on it). */
    @Updatable
    @DefaultBool(false)
    private boolean setExactPrice;

    /** Categories of the products this type may pay for; null: all. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<ProductCategory> compatibleCategories;

    @ConstructorWithoutArgs
    protected PaymentType() {
    }

    /** Способ расчёта, под которым оплата этого типа идёт в фискальный чек. */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentMethod paymentMethod;

    protected PaymentType(Guid id) {
        // A type made from an id alone has an empty name.
        super(id, "");
    }

    protected PaymentType(Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id, name);
    }

    /**
     * These two constructors are the only ones that set the group and the method; the others leave
     * both null.
     */
    protected PaymentType(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable PaymentGroup paymentGroup,
                          @Nullable PaymentMethod paymentMethod) {
        super(id, name);
        this.paymentGroup = paymentGroup;
        this.paymentMethod = paymentMethod;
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
        // Null here. Subclasses whose payments make documents override this; sales documents are
        // made only for types that return a processor.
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
        // The fallback is not stored, so the field itself stays null.
        return paymentProcessingType == null ? PaymentProcessingType.BOTH : paymentProcessingType;
    }

    public void setPrintCheque(boolean printCheque) {
        updating();
        this.printCheque = printCheque;
        update();
    }

    public void setCombinable(boolean combinable) {
        updating();
        this.combinable = combinable;
        update();
    }

    public void setPaymentGroup(@Nullable PaymentGroup paymentGroup) {
        updating();
        this.paymentGroup = paymentGroup;
        update();
    }

    public void setPaymentMethod(@Nullable PaymentMethod paymentMethod) {
        updating();
        this.paymentMethod = paymentMethod;
        update();
    }

    public boolean isSetExactPrice() {
        return setExactPrice;
    }

    public void setSetExactPrice(@Nullable Boolean setExactPrice) {
        updating();
        // A null argument clears the flag; only Boolean.TRUE sets it.
        this.setExactPrice = Boolean.TRUE.equals(setExactPrice);
        update();
    }

    @Nullable
    public Set<ProductCategory> getCompatibleCategories() {
        return compatibleCategories;
    }

    public void setCompatibleCategories(@Nullable Set<ProductCategory> compatibleCategories) {
        updating();
        this.compatibleCategories = compatibleCategories;
        update();
    }

    /** Cash flow category of the payments of this type; null for none (cash types have one). */
    @Nullable
    public CashFlowCategory getCashFlowCategory() {
        // Null here; subclasses that have a category override this.
        return null;
    }

    /** Simple name of the class of the type, for messages. */
    @org.jetbrains.annotations.NotNull
    public String getClassName() {
        // For example, "VoucherPaymentType" for a voucher type.
        return getClass().getSimpleName();
    }
}
