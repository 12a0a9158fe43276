package resto.transfer.th;

import java.math.BigDecimal;
import java.util.Formatter;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.OrderPaymentTransaction;

/**
 * Payment line of the export, with record type 03.
 */
class Payment extends Record {

    private String paymentTypeCode; // Код типа оплаты

    private BigDecimal sum; // Сумма оплаты в единицах валюты

    private String cardNumber = "0"; // Номер карты оплаты

    Payment(String paymentTypeCode, BigDecimal sum) {
        this.paymentTypeCode = paymentTypeCode;
        this.sum = sum;
    }

    @Override
    byte getRecordTypeCode() {
        return 0x03;
    }

    @NotNull
    @Override
    String formatRecordBody(Formatter formatter) {
        // The sum goes out as a BigDecimal, printed with two decimals without float rounding.
        // Currency code 99, rate 1 and fee 1 are fixed for every
        // payment.
        return formatter.format(
                "%2s %19s %02d %14.2f %15.9E %9.2f %6d %02d",
                getPaymentTypeCode(), // Код типа оплаты
                getCardNumber(), //   Номер карты оплаты
                getCurrencyCode(), // Код валюты
                getSum(), // Сумма оплаты в единицах валюты
                getRate(), // Курс валюты
                getFee(), // Комиссионный сбор (в %) за конвертацию
                getCount(), // Количество операций оплаты в денежном выражении (всегда 1)
                getStatus() // Признак режима учета оплаты
        ).toString();
    }

    private String getCardNumber() {
        return cardNumber;
    }

    private byte getCurrencyCode() {
        return 99;
    }

    private BigDecimal getRate() {
        return BigDecimal.ONE;
    }

    private BigDecimal getFee() {
        return BigDecimal.ONE;
    }

    private int getCount() {
        return 1;
    }

    private byte getStatus() {
        return 0;
    }

    public String getPaymentTypeCode() {
        return paymentTypeCode;
    }

    public void setPaymentTypeCode(String paymentTypeCode) {
        this.paymentTypeCode = paymentTypeCode;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * The payment type code is the first two characters of the payment type name. A name shorter
     * than two characters throws StringIndexOutOfBoundsException.
     */
    public static Payment createByPaymentTransaction(OrderPaymentTransaction paymentTransaction) {

        Payment payment = new Payment(
                paymentTransaction.getPaymentType().getName().substring(0, 2),
                paymentTransaction.getSum()
        );

        if (paymentTransaction instanceof CardOrderTransaction) {
            CardOrderTransaction cardOrderTransaction = (CardOrderTransaction) paymentTransaction;


            // Card transactions without a card number keep the default "0".
            if (cardOrderTransaction.getCardNumber() != null) {
                payment.setCardNumber(cardOrderTransaction.getCardNumber());
            }

        }

        return payment;
    }
}
