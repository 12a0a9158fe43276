package resto.frontDelivery.dto.paymentitem.noncash.iikoNet;

import java.io.Serializable;

import resto.db.DataClass;

/**
 * Тип внешнего идентификатора карты iikoNet.
 */
@DataClass
public enum IikoNetExternalIdTypeDto implements Serializable {
    /**
     * По магнитной карте
     */
    MAGNET_CARD("MAGNET_CARD"),

    /**
     * По телефону пользователя
     */
    PHONE("PHONE"),

    /**
     * По номеру штрихкода
     */
    BARCODE("BARCODE"),

    /**
     * По идентификатору
     */
    ID("ID");


    /**
     * Holds the same text as the constant's identifier; for example, BARCODE stores "BARCODE".
     * Nothing else is kept per constant.
     */
    private final String name;

    IikoNetExternalIdTypeDto(String name) {
        this.name = name;
    }
}
