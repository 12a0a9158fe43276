package resto.transfer.csv.delivery;

import resto.front.address.Street;
import resto.transfer.csv.FieldImporter;

/**
 * Fields of the file of streets: a street and its city (empty: the default city). Both name the
 * street, which {@link StreetImporter} finds or creates by them.
 */
public enum StreetFormat implements FieldImporter<Street, StreetImporter> {

    /**
     * Both fields keep the default updateObject, which changes nothing. The street is required;
     * the city is not.
     */
    STREET(true),
    CITY(false);

    private final boolean required;

    StreetFormat(boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }
}
