/*
 * Pairs a discount-or-increase amount with a card number. The class has no setters, so both values
 * stay as the constructor set them. MobileDeliveryOrder holds a list of these next to its older
 * single-value fields.
 */
package resto.iikonet.mobiledelivery.dto;

import java.math.BigDecimal;

public class MobileDeliveryDiscount {
    private BigDecimal discountOrIncreaseSum;
    private String cardNumber;

    public MobileDeliveryDiscount(BigDecimal discountOrIncreaseSum, String cardNumber) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
        this.cardNumber = cardNumber;
    }

    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
