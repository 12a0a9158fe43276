/*
 * Abstract data holder for one payment in a delivery order: an id, a payment type and a sum, five
 * independent flags, and optional extra text, cheque details and organization details. Subclasses
 * supply every value through the protected full constructor. The class has no setters and its
 * fields are private or final, so a built item's base values cannot change through this class. The
 * getters' non-null contract holds only for items built through the full constructor.
 */
package resto.frontDelivery.dto.paymentitem;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;

@DataClass
public abstract class DeliveryPaymentItemDto {

    /**
     * Both annotations mark the field as required: the Hibernate Validator one applies to bean
     * validation, and the JetBrains one to static null analysis.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    protected final PaymentTypeDto paymentType;

    /**
     * BigDecimal keeps the amount exact in decimal, so 0.10 plus 0.20 gives exactly 0.30, not a
     * binary approximation.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected final BigDecimal sum;

    /**
     * Признак предоплаты.
     */
    private boolean isPrepay;

    /**
     * Признак предварительной оплаты заказа.
     */
    private boolean isPreliminary;

    /**
     * Признак внешней оплаты.
     */
    private boolean isExternal;

    /**
     * Признак, что оплата уже обработана извне.
     */
    private boolean isProcessedExternally;

    /**
     * Оплаченная сумма отправлена во внешнюю фискализацию.
     */
    private boolean isFiscalizedExternally;

    /**
     * Дополнительная информация об оплате.
     */
    @Nullable
    private String additionalData;

    /**
     * Дополнительная информация для чека.
     */
    @Nullable
    private ChequeAdditionalInfoDto chequeAdditionalInfo;


    /**
     * Дополнительные данные по реквизитам организации, на которую производится оплата.
     */
    @Nullable
    private OrganizationDetailsInfoDto organizationDetailsInfo;

    @ConstructorWithoutArgs
    protected DeliveryPaymentItemDto() {
        this.id = null;
        this.paymentType = null;
        this.sum = null;
        this.isPrepay = false;
        this.isPreliminary = false;
        this.isExternal = false;
        this.isProcessedExternally = false;
        this.isFiscalizedExternally = false;
        this.additionalData = null;
        this.chequeAdditionalInfo = null;
        this.organizationDetailsInfo = null;
    }

    /**
     * The constructor stores every argument as given, with no null check, copy or cross-check
     * between flags. For example, isProcessedExternally true with isExternal false is accepted.
     */
    protected DeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                     @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                     @org.jetbrains.annotations.NotNull BigDecimal sum,
                                     boolean isPrepay, final boolean isPreliminary,
                                     boolean isExternal, boolean isProcessedExternally,
                                     boolean isFiscalizedExternally, @Nullable String additionalData,
                                     @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                     @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        this.id = id;
        this.paymentType = paymentType;
        this.sum = sum;
        this.isPrepay = isPrepay;
        this.isPreliminary = isPreliminary;
        this.isExternal = isExternal;
        this.isProcessedExternally = isProcessedExternally;
        this.isFiscalizedExternally = isFiscalizedExternally;
        this.additionalData = additionalData;
        this.chequeAdditionalInfo = chequeAdditionalInfo;
        this.organizationDetailsInfo = organizationDetailsInfo;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @org.jetbrains.annotations.NotNull
    public PaymentTypeDto getPaymentType() {
        return paymentType;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    /**
     * Each flag getter returns its stored value directly; no getter derives one flag from another.
     */
    public boolean isPrepay() {
        return isPrepay;
    }

    public boolean isPreliminary() {
        return isPreliminary;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public boolean isProcessedExternally() {
        return isProcessedExternally;
    }

    public boolean isFiscalizedExternally() {
        return isFiscalizedExternally;
    }

    @Nullable
    public String getAdditionalData() {
        return additionalData;
    }

    @Nullable
    public ChequeAdditionalInfoDto getChequeAdditionalInfo() {
        return chequeAdditionalInfo;
    }

    @Nullable
    public OrganizationDetailsInfoDto getOrganizationDetailsInfo() {
        return organizationDetailsInfo;
    }
}
