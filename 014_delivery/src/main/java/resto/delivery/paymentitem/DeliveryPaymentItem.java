/*
 * Abstract persistent base for one payment on a delivery order, holding its payment type, amount,
 * several flags, optional free text and two optional embedded detail blocks. All subclasses share
 * one table, told apart by a discriminator column of at most five characters, with indexes on the
 * order reference and on that column. Each subclass decides through isPaymentTypeAcceptable which
 * payment types it accepts. The constructor and setPaymentType both pass the type through
 * verifyPaymentType before storing it, unwrapping a ConfigurablePaymentType to its base type
 * first.
 */
package resto.delivery.paymentitem;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.upgrade.FillFactorGroup;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryOrder;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;

@Entity
@AccessType("field")
@Inheritance
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
@TableIndexes(fillFactor = FillFactorGroup.SPARSE, value = {
        @TableIndex(columnNames = "deliveryOrder_id"),
        @TableIndex(columnNames = "dtype")
})
public abstract class DeliveryPaymentItem extends CachedEntity {

    @ManyToOne
    @NotNull
    @org.jetbrains.annotations.NotNull
    private AbstractDeliveryOrder deliveryOrder;
    // Typed name of the deliveryOrder field, for code that refers to that field by name.
    public static final Property<DeliveryOrder> DELIVERY_ORDER = new Property<>("deliveryOrder");

    // Stored through a custom Hibernate type instead of an association, and checked by
    // verifyPaymentType whenever the constructor or setter assigns it.
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private PaymentType paymentType;

    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    @Column
    private boolean isPrepay;

    /**
     * Признак предварительности оплаты.
     */
    @Column
    private boolean isPreliminary;

    /**
     * Признак того, что оплата была произведена через внешний терминал.
     */
    @Column
    private boolean isExternal;

    /**
     * Признак того, что оплата была проведена через эквайринг, а чек нет.
     */
    @Column
    private boolean isProcessedExternally;

    /**
     * Признак того, что чек был проведен через фискальное устройство, а оплата нет.
     */
    @Column
    private boolean isFiscalizedExternally;

    @Column
    @Nullable
    private String additionalData;

    // Hibernate loads an embedded component whose columns are all null as null, so this field and
    // organizationDetailsInfo can come back null even if an instance was stored.
    @Embedded
    @DefaultNull
    @Nullable
    private ChequeAdditionalInfo chequeAdditionalInfo;

    @Embedded
    @DefaultNull
    @Nullable
    private OrganizationDetailsInfo organizationDetailsInfo;

    @ConstructorWithoutArgs
    protected DeliveryPaymentItem() {
        this.deliveryOrder = null;
        this.paymentType = null;
        this.sum = null;
    }

    protected DeliveryPaymentItem(@org.jetbrains.annotations.NotNull Guid id,
                                  @org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder,
                                  @org.jetbrains.annotations.NotNull PaymentType paymentType,
                                  @org.jetbrains.annotations.NotNull BigDecimal sum,
                                  boolean isPrepay,
                                  boolean isPreliminary,
                                  boolean isExternal,
                                  boolean isProcessedExternally,
                                  boolean isFiscalizedExternally,
                                  @Nullable String additionalData,
                                  @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                  @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        // The check runs before any field of this class is set and calls the abstract
        // isPaymentTypeAcceptable on an object still under construction, so a subclass
        // implementation must not read its own fields, which are not yet initialized.
        super(id);
        // A rejected type throws here, so no field is assigned and the object is never returned.
        verifyPaymentType(paymentType);
        this.deliveryOrder = deliveryOrder;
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

    // Unwraps one level: a ConfigurablePaymentType whose base type is X is checked as X, while any
    // other type is checked as given. On rejection it throws a RestoException naming the class of
    // the checked type and the concrete subclass.
    private void verifyPaymentType(@org.jetbrains.annotations.NotNull PaymentType type) {
        // Опасненько, лучше бы использовал явно основной тип и все
        // И ConfigurablePaymentType() использовал только во внешней модели
        PaymentType realType = type instanceof ConfigurablePaymentType
                ? ((ConfigurablePaymentType) type).getBasePaymentType()
                : type;

        // TODO: делаем проверку на конкретном инстансе, в дальнейшем стоит переехать на
        // декларативное объявление типов оплат, которые допустимы для этой сущности
        if (!isPaymentTypeAcceptable(realType)) {
            throw RestoException.format(
                    "PaymentType %s is not acceptable for PaymentItem of type %s",
                    realType.getClass().getName(), this.getClass().getName()
            );
        }
    }

    // Receives the type after unwrapping. Returning false makes the constructor or setPaymentType
    // throw.
    protected abstract boolean isPaymentTypeAcceptable(@org.jetbrains.annotations.NotNull PaymentType realType);

    /**
     * Возвращает количество позиций в чеке, если это оплата сертификатом.
     */
    public int getItemsCount() {
        // The base default is zero; a subclass that has a count overrides this.
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(@org.jetbrains.annotations.NotNull PaymentType paymentType) {
        // Verifying first means that a rejected type throws and leaves the previous payment type
        // in place.
        verifyPaymentType(paymentType);
        this.paymentType = paymentType;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
        this.sum = sum;
    }

    @org.jetbrains.annotations.NotNull
    public AbstractDeliveryOrder getDeliveryOrder() {
        return deliveryOrder;
    }

    public void setDeliveryOrder(@org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public boolean isProcessedExternally() {
        return isProcessedExternally;
    }

    public void setProcessedExternally(boolean processedExternally) {
        isProcessedExternally = processedExternally;
    }

    public boolean isFiscalizedExternally() {
        return isFiscalizedExternally;
    }

    public void setFiscalizedExternally(boolean fiscalizedExternally) {
        isFiscalizedExternally = fiscalizedExternally;
    }

    public boolean isPrepay() {
        return isPrepay;
    }

    public void setPrepay(boolean prepay) {
        isPrepay = prepay;
    }

    public boolean isPreliminary() {
        return isPreliminary;
    }

    public void setPreliminary(boolean isPreliminary) {
        this.isPreliminary = isPreliminary;
    }

    @Nullable
    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(@Nullable String additionalData) {
        this.additionalData = additionalData;
    }

    // Set only through the constructor; unlike organizationDetailsInfo, it has no setter.
    @Nullable
    public ChequeAdditionalInfo getChequeAdditionalInfo() {
        return chequeAdditionalInfo;
    }

    @Nullable
    public OrganizationDetailsInfo getOrganizationDetailsInfo() {
        return organizationDetailsInfo;
    }

    public void setOrganizationDetailsInfo(@Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        this.organizationDetailsInfo = organizationDetailsInfo;
    }
}
