package resto.frontDelivery.dto.paymentitem.noncash.iikoCard51;

import java.io.Serializable;

import resto.db.DataClass;

/**
 * Способ поиска карты 5.1
 */
@DataClass
public enum IikoCard51SearchScopeDto implements Serializable {

    /**
     * По номеру телефона
     */
    PHONE("PHONE"),

    /**
     * По номеру карты
     */
    CARD_NUMBER("CARD_NUMBER"),

    /**
     * По данным дорожки карты
     */
    CARD_TRACK("CARD_TRACK"),

    /**
     * По токену платежной системы.
     */
    PAYMENT_TOKEN("PAYMENT_TOKEN");

    /**
     * Holds the same text as the constant's identifier; for example, PHONE stores "PHONE".
     */
    private final String name;

    IikoCard51SearchScopeDto(String name) {
        this.name = name;
    }
}
