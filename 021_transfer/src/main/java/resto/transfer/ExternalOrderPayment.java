/*
 * Converts sale payments between the external transfer format and internal order payment
 * transactions. toInternal picks a transaction class from the base payment type, and for credit
 * payments it resolves or creates the counterparty user. toExternal and createWriteoff go the
 * other way, filling the flat fields here from an internal transaction or from an order payment
 * event. Both directions share the same nullable detail fields, and conversion into internal form
 * first rounds sum in place.
 */
package resto.transfer;

import com.google.common.base.Objects;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.CashOrderTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.VoucherOrderTransaction;
import resto.back.sales.OrderPaymentEvent;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.payment.CashPaymentType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.CreditPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.VoucherPaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.employees.ExternalUser;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.PaymentTypeMappingElementIdentifier;
import resto.transfer.mappings.UserCodeIdentifier;
import resto.transfer.menu.ExternalMenu;
import resto.transfer.menu.ExternalPaymentType;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

@DataClass
public class ExternalOrderPayment {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * External key of the payment type. toInternal does not read it; getPaymentType resolves it
     * both as a local id and as a payment-type mapping element.
     */
    private int paymentTypeId;
    private BigDecimal sum;
    /**
     * One of the ExternalPaymentType PAYMENT_GROUP_* constants. It stays 0 when toExternal matches
     * no group.
     */
    private int paymentGroupId;
    private Boolean isRefund;

    @DefaultNull
    private String creditCardName;
    @DefaultNull
    private String counterpartId; //счет клиента при оплате из его счета
    @DefaultNull
    private String reason; // причина списания
    @DefaultNull
    private ExternalUser counterpart; // контрагент (для проведения)
    @DefaultNull
    private Integer vouchersNum; // кол-во ваучеров/купонов для VoucherOrderTransaction
    @DefaultNull
    private BigDecimal nominal; // номинал ваучера(что-то вроде цены билета на именных ваучерах)
    /**
     * Taken from the print-cheque flag of the base payment type during export.
     */
    private Boolean fiscal;


    public ExternalOrderPayment() {
    }

    public ExternalOrderPayment(int paymentTypeId, BigDecimal sum) {
        this.paymentTypeId = paymentTypeId;
        this.sum = sum;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    /**
     * Returns CASH for every instance of this class.
     */
    public TransactionType getTransactionType() {
        return TransactionType.CASH;
    }

    @Nullable
    public PaymentType getPaymentType(EntityResolvingStrategy entityResolvingStrategy) {
        return entityResolvingStrategy.getById(PaymentType.class, "Sales.Payment.PaymentType", MappingArgs.create(LocalIdIdentifier.add(paymentTypeId)).add(PaymentTypeMappingElementIdentifier.add(paymentTypeId)));
    }

    /**
     * Rounds sum in place with the money strategy, so later reads see the rounded value.
     */
    public void fixScales() {
        sum = DecimalUtils.MATH_MONEY_STRATEGY.round(sum);
    }

    @Nullable // возврат null для списания
    public OrderPaymentTransaction toInternal(PaymentType internalPaymentType, PaymentType internalBasePayment, OrderPaymentEvent event, EntityResolvingStrategy entityResolvingStrategy, boolean isTaxCategoryFromPriceListLicensed) {
        // Runs before any branch, so every transaction built below receives the rounded sum, and
        // this object keeps it.
        fixScales();
        
        // The first matching branch wins, so the voucher check must stay above the general
        // non-cash check. When a mapped payment type differs from its base, the mapped one is set
        // on the transaction while the base type still supplies the cash flow category.
        if (internalBasePayment instanceof CashPaymentType) {
            CashOrderTransaction transaction = new CashOrderTransaction((CashPaymentType) internalBasePayment, sum, event, CafeSetup.getCafe().getAccounts().getCashAssets());
            if (!internalBasePayment.equals(internalPaymentType)) {
                transaction.setPaymentType(internalPaymentType);
            }
            transaction.setCashFlowCategory(internalBasePayment.getCashFlowCategory());
            return transaction;
        } else if (internalBasePayment instanceof CreditPaymentType) {
            // Fills counterpartId from a credit subclass's counteragent id when none was given.
            // This mutates the object, so a second call sees the filled id.
            if (this.counterpartId == null && this instanceof ExternalCreditOrderPayment) {
                this.counterpartId = String.valueOf(((ExternalCreditOrderPayment) this).getCounteragentId());
            }
            // A code from the counterpart details overrides the id, so code is non-null exactly
            // when counterpartId is non-null.
            String code = counterpartId;
            if (counterpart != null && counterpart.getCode() != null) {
                code = counterpart.getCode();
            }
            User user = null;
            if (counterpartId != null && code != null) {
                // The supplier passed with the user code only builds a user when counterpart
                // details exist. It gives the user a fresh Guid, copies the external attributes,
                // clears the external role and saves before returning.
                user = entityResolvingStrategy.getById(User.class, "Sales.Payment.Counterpart",
                        MappingArgs.create(LocalIdIdentifier.add(counterpartId)).add(UserCodeIdentifier.add(code,
                                () -> {
                                    if (counterpart == null) return null;
                                    User newUser = new User(Guid.next());
                                    ExternalUser.fillUserAttributes(counterpart, newUser);
                                    newUser.setRoleExternal(null);
                                    newUser.save();
                                    return newUser;
                                })));
            }
            // A credit payment with no resolvable counterparty is booked against the cafe
            // administrator.
            if (user == null)
                user = CafeSetup.getCafe().getAdministrator();
            CreditOrderTransaction transaction = new CreditOrderTransaction(sum, user, event, (CreditPaymentType) internalBasePayment);
            if (!internalBasePayment.equals(internalPaymentType)) {
                transaction.setPaymentType(internalPaymentType);
            }
            transaction.setCashFlowCategory(internalBasePayment.getCashFlowCategory());
            return transaction;
        } else if (internalBasePayment instanceof WriteoffPaymentType) {
            // Write-offs produce no payment transaction, which is why the method is @Nullable.
            return null;
        } else if (internalBasePayment instanceof VoucherPaymentType) {
            // A missing voucher count is treated as one voucher.
            CardOrderTransaction voucherTransaction = new VoucherOrderTransaction((VoucherPaymentType) internalBasePayment, sum, null, event, vouchersNum != null ? vouchersNum : 1);
            if (!internalBasePayment.equals(internalPaymentType)) {
                voucherTransaction.setPaymentType(internalPaymentType);
            }
            voucherTransaction.setCardTypeName(creditCardName);
            voucherTransaction.setCashFlowCategory(internalBasePayment.getCashFlowCategory());
            return voucherTransaction;
        } else if (internalBasePayment instanceof NonCashPaymentType) {
            CardOrderTransaction cardTransaction = new CardOrderTransaction((NonCashPaymentType) internalBasePayment, sum, null, event);
            if (!internalBasePayment.equals(internalPaymentType)) {
                cardTransaction.setPaymentType(internalPaymentType);
            }
            // Sets the generic card name first. For a non-cash subclass this is overwritten below
            // by the subclass's own card type name, number and approval code.
            cardTransaction.setCardTypeName(creditCardName);
            if (this instanceof ExternalNonCashOrderPayment) {
                ExternalNonCashOrderPayment nonCashOrderPayment = (ExternalNonCashOrderPayment) this;
                cardTransaction.setCardTypeName(nonCashOrderPayment.getCardTypeName());
                cardTransaction.setCardNumber(nonCashOrderPayment.getCardNumber());
                cardTransaction.setApprovalCode(nonCashOrderPayment.getApprovalCode());
            }
            cardTransaction.setCashFlowCategory(internalBasePayment.getCashFlowCategory());
            return cardTransaction;
        } else {
            // Any other base type is logged and rejected with a message that names the payment
            // type.
            LOG.error.format("Faied PaymentType: %s, type: %s", internalBasePayment.getId(), internalBasePayment.getClassName());
            throw new DisplayableException(String.format(
                    LocalizationUtil.getMessage(RestoServerErrors.WhenYouImportSalesCouldNotBeLoaded),
                    internalBasePayment.getName()));
        }
    }

    public void setRefund(Boolean isRefund) {
        this.isRefund = isRefund;
    }

    /**
     * The payment type id must map to an external key or this throws. Group checks run in order
     * and later ones overwrite earlier ones: a card transaction starts as credit card, a slip name
     * or payment system can move it to a specific group, a write-off base type and then a credit
     * transaction override that.
     */
    public static ExternalOrderPayment toExternal(OrderPaymentTransaction internalPayment, ExportContext context) {
        ExternalOrderPayment payment = new ExternalOrderPayment();
        payment.paymentTypeId = context.getIntegerExternalKey(internalPayment.getPaymentType(), ExportNotFoundBehavior.THROW_EXCEPTION);
        payment.sum = internalPayment.getSum();
        // Configurable types are unwrapped to their base type, so the fiscal flag and the non-cash
        // and write-off checks use the base.
        PaymentType type = internalPayment.getPaymentType();
        if (type instanceof ConfigurablePaymentType) {
            ConfigurablePaymentType configurablePaymentType = (ConfigurablePaymentType) type;
            type = configurablePaymentType.getBasePaymentType();
        }
        payment.fiscal = type.isPrintCheque();
        if (internalPayment instanceof CashOrderTransaction) {
            payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_CASH;
        }
        if (internalPayment instanceof CardOrderTransaction) {
            payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_CREDIT_CARD;
            CardOrderTransaction cardTransaction = (CardOrderTransaction) internalPayment;
            payment.creditCardName = cardTransaction.getCardTypeName();
            if ("Plastek".equals(payment.creditCardName)) {
                payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_PLASTEK;
            }
            if (type instanceof NonCashPaymentType) {
                NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) type;
                if (Objects.equal(nonCashPaymentType.getPaymentSystem(), ExternalMenu.getPlastekPaymentSystem())) {
                    payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_PLASTEK;
                } else if (Objects.equal(nonCashPaymentType.getPaymentSystem(), ExternalMenu.getIikoNetPaymentSystem())) {
                    payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_IIKONET;
                }
            }
        }
        if (type instanceof WriteoffPaymentType) {
            payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_COMPANY_WRITEOFF;
            WriteoffPaymentType writeoffPaymentType = (WriteoffPaymentType) type;
            payment.reason = writeoffPaymentType.getReason();
        }
        if (internalPayment instanceof CreditOrderTransaction) {
            payment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_CREDIT;
            CreditOrderTransaction creditTransaction = (CreditOrderTransaction) internalPayment;
            // RETURN_DEFAULT makes a missing mapping fall back to the default key instead of
            // failing the export.
            payment.counterpartId = context.getExternalKey(creditTransaction.getCounteragent(), ExportNotFoundBehavior.RETURN_DEFAULT);
            if (creditTransaction.getCounteragent() != null) {
                payment.counterpart = ExternalUser.toExternal(creditTransaction.getCounteragent(), context);
                // For a credit payment, the counteragent's auth card slip replaces any card name
                // taken earlier.
                if (creditTransaction.getCounteragent().getAuthCard() != null) {
                    payment.creditCardName = creditTransaction.getCounteragent().getAuthCard().getSlip();
                }
            }
        }
        if (internalPayment instanceof VoucherOrderTransaction) {
            VoucherOrderTransaction voucherTransaction = (VoucherOrderTransaction) internalPayment;
            payment.setNominal(voucherTransaction.getNominal());
            payment.setVouchersNum(voucherTransaction.getVouchersNum());
        }
        return payment;
    }


    /**
     * Returns null when the event has no write-off payment type. Otherwise the whole order sum is
     * exported as a single company write-off with the event's reason.
     */
    @Nullable
    public static ExternalOrderPayment createWriteoff(@NotNull OrderPaymentEvent payment, @NotNull ExportContext context) {
        if (payment.getWriteoffPaymentType() == null) {
            return null;
        }
        final ExternalOrderPayment externalPayment = new ExternalOrderPayment();
        externalPayment.paymentTypeId = context.getIntegerExternalKey(payment.getWriteoffPaymentType());
        externalPayment.sum = payment.getOrderSum();
        externalPayment.reason = payment.getWriteoffReason();
        externalPayment.paymentGroupId = ExternalPaymentType.PAYMENT_GROUP_COMPANY_WRITEOFF;
        return externalPayment;
    }

    public int getPaymentGroupId() {
        return paymentGroupId;
    }

    public void setPaymentGroupId(int paymentGroupId) {
        this.paymentGroupId = paymentGroupId;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
    }

    public String getCounterpartId() {
        return counterpartId;
    }

    public void setCounterpartId(String counterpartId) {
        this.counterpartId = counterpartId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Boolean getRefund() {
        return isRefund;
    }

    public Integer getVouchersNum() {
        return vouchersNum;
    }

    public void setVouchersNum(Integer vouchersNum) {
        this.vouchersNum = vouchersNum;
    }

    public BigDecimal getNominal() {
        return nominal;
    }

    public void setNominal(BigDecimal nominal) {
        this.nominal = nominal;
    }

    public Boolean isFiscal() {
        return fiscal;
    }

    public void setFiscal(Boolean fiscal) {
        this.fiscal = fiscal;
    }
}
