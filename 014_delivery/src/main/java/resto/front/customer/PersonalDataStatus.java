package resto.front.customer;

import resto.db.DataClassEntityField;

/**
 * State of a customer's personal data.
 */
@DataClassEntityField
public enum PersonalDataStatus {
    /** The customer's data are kept as given. */
    PROVIDED,
    /** The customer's personal data were removed on request; the record stays for statistics. */
    ANONYMIZED
}
