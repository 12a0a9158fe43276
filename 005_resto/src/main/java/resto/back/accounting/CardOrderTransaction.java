package resto.back.accounting;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;

/**
 * Оплата заказа картой платёжной системы.
 */
@Entity
@DiscriminatorValue("CARD")
@AccessType("field")
public class CardOrderTransaction extends OrderPaymentTransaction {

    public static final Property<String> CARD_NUMBER = new Property<String>("cardNumber");
    public static final Property<String> CARD_TYPE_NAME = new Property<String>("cardTypeName");
    public static final Property<String> CARD_OWNER_COMPANY = new Property<String>("cardOwnerCompany");

    @DefaultNull
    @Nullable
    private String cardNumber;

    /** Название платёжной системы карты. */
    @DefaultNull
    @Nullable
    private String cardTypeName;

    /** Компания владельца карты. */
    @DefaultNull
    @Nullable
    private String cardOwnerCompany;

    @ConstructorWithoutArgs
    protected CardOrderTransaction() {
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public String getCardTypeName() {
        return cardTypeName;
    }

    @Nullable
    public String getCardOwnerCompany() {
        return cardOwnerCompany;
    }
}
