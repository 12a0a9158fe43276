/*
 * Export row for one group of payments in a profit-taking document. It holds the payment type id,
 * name and group, the summed amount, the card slip, and the card holder with company name and
 * taxpayer number. It also holds the advance product name and code and the type of activity. The
 * setters for card holder and advance product turn domain objects into plain exported values and
 * ignore null input.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.front.payment.PaymentType;
import resto.localization.LocalizationUtil;
import resto.transfer.documents.orders.ExternalTypeOfActivity;
import resto.transfer.employees.ExternalUser;

@DataClass
@SuppressWarnings("unused")
public class ExternalProfitTakingItem extends ExternalStoreDocumentItem{
    private String paymentTypeId;
    private String paymentTypeName;
    private String paymentTypeGroupName;
    private BigDecimal sum;

    @DefaultNull
    private String card;

    @DefaultNull
    private String cardHolderCompanyName;

    @DefaultNull
    private String cardHolderCompanyINN;

    @DefaultNull
    private ExternalUser cardHolder;

    @DefaultNull
    private String advanceProductName;
    @DefaultNull
    private String advanceProductCode;

    /**
     * Stays RESTAURANT unless setTypeOfActivity replaces it.
     */
    private ExternalTypeOfActivity typeOfActivity = ExternalTypeOfActivity.RESTAURANT;

    public ExternalProfitTakingItem() {
    }

    /**
     * The id is the payment type's local id as text, and the group name is the localized name of
     * its payment group enum.
     */
    public ExternalProfitTakingItem(PaymentType paymentType, BigDecimal sum) {
        this.paymentTypeId = String.valueOf(paymentType.getLocalId());
        this.paymentTypeName = paymentType.getName();
        this.paymentTypeGroupName = LocalizationUtil.getEnumName(paymentType.getPaymentGroup());
        this.sum = sum;
    }

    public void setCard(String card) {
        this.card = card;
    }

    /**
     * A null user leaves the holder, company name and taxpayer number null. Otherwise the user is
     * converted with a null second argument and both company fields are copied from it.
     */
    public void setCardHolder(User user) {
        if (user != null) {
            this.cardHolder = ExternalUser.toExternal(user, null);
            this.cardHolderCompanyName = user.getCompany();
            this.cardHolderCompanyINN = user.getTaxpayerIdNumber();
        }
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public void setPaymentTypeName(String paymentTypeName) {
        this.paymentTypeName = paymentTypeName;
    }

    public String getPaymentTypeGroupName() {
        return paymentTypeGroupName;
    }

    public void setPaymentTypeGroupName(String paymentTypeGroupName) {
        this.paymentTypeGroupName = paymentTypeGroupName;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public String getCard() {
        return card;
    }

    public String getCardHolderCompanyName() {
        return cardHolderCompanyName;
    }

    public void setCardHolderCompanyName(String cardHolderCompanyName) {
        this.cardHolderCompanyName = cardHolderCompanyName;
    }

    public String getCardHolderCompanyINN() {
        return cardHolderCompanyINN;
    }

    public void setCardHolderCompanyINN(String cardHolderCompanyINN) {
        this.cardHolderCompanyINN = cardHolderCompanyINN;
    }

    /**
     * Only the product's name and code are kept; a null product leaves both null.
     */
    public void setAdvanceProduct(Product product) {
        if (product != null) {
            this.advanceProductName = product.getName();
            this.advanceProductCode = product.getCode();
        }
    }

    public void setTypeOfActivity(ExternalTypeOfActivity typeOfActivity) {
        this.typeOfActivity = typeOfActivity;
    }
}
