package resto.iikonet.iikoCard5Settings;

import java.math.BigDecimal;

/**
 * Outgoing payload for organization settings sync; fields are read only by serialization, so
 * renaming them changes the wire format.
 */
public class OrganizationSettingsRequest {
    /**
     * Величина минимального номинала в валюте ресторана.
     */
    private BigDecimal minimumDenomination;

    /**
     * Адрес внутреннего rms'a, по которому публикуется сервис обратного вызова.
     */
    private String transportUrl;

    public OrganizationSettingsRequest(BigDecimal minimumDenomination, String transportUrl) {
        this.minimumDenomination = minimumDenomination;
        this.transportUrl = transportUrl;
    }
}
