package resto.back.store.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an exchange of customers with the cloud service did: the customers found and sent, those
 * not sent (by name, with their invalid phones), those that the service skipped for invalid phones
 * or birthdays; or, when the exchange did not run, why.
 */
public class CustomerImporterResult {

    @Nullable
    private final String message;
    private final int customersCount;
    private final int sentCustomersCount;
    @NotNull
    private final Map<String, Collection<String>> notExchangedCustomers;
    @NotNull
    private final List<String> invalidPhonesInIikoCard = new ArrayList<>();
    @NotNull
    private final List<String> invalidBirthdaysInIikoCard = new ArrayList<>();
    /**
     * Stays 0 until the setter is called after construction.
     */
    private int filteredOutByIikoCardCustomersQuantity;

    /**
     * The exchange did not run, for the reason given.
     */
    public CustomerImporterResult(@NotNull String message) {
        // A non-null message marks an exchange that did not run; the counts are then zero and the
        // map empty.
        this.message = message;
        this.customersCount = 0;
        this.sentCustomersCount = 0;
        this.notExchangedCustomers = new HashMap<>();
    }

    public CustomerImporterResult(int customersCount, int sentCustomersCount,
                                  @NotNull HashMap<String, Collection<String>> notExchangedCustomers) {
        // A null message marks an exchange that ran; the map is kept as given, not copied.
        this.message = null;
        this.customersCount = customersCount;
        this.sentCustomersCount = sentCustomersCount;
        this.notExchangedCustomers = notExchangedCustomers;
    }

    @NotNull
    public List<String> getInvalidPhonesInIikoCard() {
        return invalidPhonesInIikoCard;
    }

    @NotNull
    public List<String> getInvalidBirthdaysInIikoCard() {
        return invalidBirthdaysInIikoCard;
    }

    public int getFilteredOutByIikoCardCustomersQuantity() {
        return filteredOutByIikoCardCustomersQuantity;
    }

    public void setFilteredOutByIikoCardCustomersQuantity(int filteredOutByIikoCardCustomersQuantity) {
        this.filteredOutByIikoCardCustomersQuantity = filteredOutByIikoCardCustomersQuantity;
    }
}
