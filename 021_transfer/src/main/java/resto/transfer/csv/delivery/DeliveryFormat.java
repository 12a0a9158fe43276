package resto.transfer.csv.delivery;

import com.google.common.base.Splitter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.front.address.Address;
import resto.front.customer.Customer;
import resto.front.customer.CustomerPhone;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;

/**
 * Fields of the file of delivery customers: the customer, the phones (separated by commas) and up to
 * three addresses, whose streets are in the city of the row (empty: the default city).
 */
public enum DeliveryFormat implements FieldImporter<Customer, DeliveryImporter> {

    /**
     * The optional customer fields change the customer only when the row gives text, so blank
     * cells keep the values the customer already has.
     */
    SURNAME {
        @Override
        public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
            if (StringUtils.hasText(value)) {
                customer.setSurname(value.trim());
            }
        }
    },
    NAME(true) {
        @Override
        public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
            customer.setName(value.trim());
        }
    },
    PHONE(true) {
        @Override
        public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
            // A phone the customer already has is skipped, including one repeated in the same
            // cell. For example, "123, 456,,123" adds 123 and 456 once each.
            for (String phone : splitStringWithPhones(value)) {
                if (!customer.containsPhone(phone)) {
                    customer.getPhones().add(new CustomerPhone(phone));
                }
            }
        }
    },
    CARD_NUMBER {
        @Override
        public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
            if (StringUtils.hasText(value)) {
                customer.setCardNumber(value.trim());
            }
        }
    },
    COMMENT {
        @Override
        public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
            if (StringUtils.hasText(value)) {
                // Unlike the other fields, the comment is kept untrimmed.
                customer.setComment(value);
            }
        }
    },
    /** The city of the streets of the row. */
    CITY,

    /**
     * The index (0 to 2) chooses the address and the part chooses the setter. All these fields use
     * the shared updateObject below.
     */
    ADDR_1_STREET(0, AddressPart.STREET),
    ADDR_1_HOUSE(0, AddressPart.HOUSE),
    ADDR_1_BUILDING(0, AddressPart.BUILDING),
    ADDR_1_APPARTM(0, AddressPart.FLAT),
    ADDR_1_COMMENT(0, AddressPart.COMMENT),
    ADDR_2_STREET(1, AddressPart.STREET),
    ADDR_2_HOUSE(1, AddressPart.HOUSE),
    ADDR_2_BUILDING(1, AddressPart.BUILDING),
    ADDR_2_APPARTM(1, AddressPart.FLAT),
    ADDR_2_COMMENT(1, AddressPart.COMMENT),
    ADDR_3_STREET(2, AddressPart.STREET),
    ADDR_3_HOUSE(2, AddressPart.HOUSE),
    ADDR_3_BUILDING(2, AddressPart.BUILDING),
    ADDR_3_APPARTM(2, AddressPart.FLAT),
    ADDR_3_COMMENT(2, AddressPart.COMMENT);

    /** The part of an address that a field gives. */
    private enum AddressPart {
        STREET, HOUSE, BUILDING, FLAT, COMMENT
    }

    private final boolean required;
    /** The index of the address of the field (0 to 2), -1 for the fields of the customer. */
    private final int addressIndex;
    @Nullable
    private final AddressPart addressPart;

    /**
     * CITY is built here with index -1 and no part, so the shared updateObject ignores it; only
     * streets read it.
     */
    DeliveryFormat() {
        this(false);
    }

    DeliveryFormat(boolean required) {
        this.required = required;
        this.addressIndex = -1;
        this.addressPart = null;
    }

    DeliveryFormat(int addressIndex, @NotNull AddressPart addressPart) {
        this.required = false;
        this.addressIndex = addressIndex;
        this.addressPart = addressPart;
    }

    /**
     * Puts a part of an address of the row into the address of the customer that has its index.
     */
    @Override
    public void updateObject(@NotNull Customer customer, String value, DeliveryImporter assistant, Map<Field, String> row) {
        // A blank part returns before getCustomerAddressByIndex is called, so it changes no
        // address.
        if (addressPart == null || !StringUtils.hasText(value)) {
            return;
        }
        Address address = assistant.getCustomerAddressByIndex(customer, addressIndex);
        String text = value.trim();
        switch (addressPart) {
            case STREET:
                // The street is resolved with the city of the same row, which may be null or
                // empty.
                address.setStreet(assistant.getStreet(text, row.get(CITY)));
                break;
            case HOUSE:
                address.setHouse(text);
                break;
            case BUILDING:
                address.setBuilding(text);
                break;
            case FLAT:
                address.setFlat(text);
                break;
            case COMMENT:
                address.setComment(text);
                break;
        }
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }

    /**
     * The phones of a field: separated by commas, blanks left out.
     */
    @NotNull
    public static List<String> splitStringWithPhones(@Nullable String phones) {
        // Null gives an empty list. For example, " 12 , ,34" gives ["12", "34"].
        return phones == null ? Collections.emptyList()
                : Splitter.on(',').trimResults().omitEmptyStrings().splitToList(phones);
    }
}
