/*
 * Validates a delivery customer DTO before an order is created, collecting problems as paired
 * system text for the log and localized user text. Field length limits are checked first, then the
 * name, the marketing source, the discount card type and each address's street and region. Lookups
 * through the entity manager confirm that referenced entities exist. Most checks append to two
 * shared builders that become one combined problem at the end, while street problems are added to
 * the result as separate entries.
 */
package resto.frontDelivery.checkers;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.front.card.DiscountCardType;
import resto.front.customer.BlackListInfo;
import resto.front.reserve.Region;
import resto.frontDelivery.dto.customer.AddressDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.customer.CustomerEmailDto;
import resto.frontDelivery.dto.customer.CustomerPhoneDto;
import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

public class InconsistentCustomerChecker {
    @NotNull
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Used only to confirm that the referenced discount card type and each address region exist.
     */
    @NotNull
    private final EntityManager entityManager;
    /**
     * Checks each address street; its problems become separate result entries instead of being
     * merged into the shared builders.
     */
    @NotNull
    private final InconsistentStreetChecker streetChecker;
    @NotNull
    private final InconsistentMarketingSourceChecker marketingSourceChecker;

    public InconsistentCustomerChecker(@NotNull EntityManager entityManager,
                                       @NotNull InconsistentStreetChecker inconsistentStreetChecker,
                                       @NotNull InconsistentMarketingSourceChecker marketingSourceChecker) {
        this.entityManager = entityManager;
        this.streetChecker = inconsistentStreetChecker;
        this.marketingSourceChecker = marketingSourceChecker;
    }

    /**
     * Returns a result with no problems when every check passes; otherwise it can hold one entry
     * per address whose street fails, followed by one combined entry for all other failures, in
     * that order.
     */
    @NotNull
    public CheckerResult isInconsistent(@NotNull CustomerDto customer) {
        // Each check in this method appends to both builders together, so the system text and the
        // user text list the same failures in the same order.
        final StringBuilder userMessage = new StringBuilder();
        final StringBuilder systemMessage = new StringBuilder();
        final CheckerResult result = new CheckerResult();

        // Length checks run first, so their messages come before the name, card and region
        // messages in the combined text.
        checkCustomerFieldsLength(userMessage, systemMessage, customer);

        // isEmpty treats null and "" alike; a name made only of spaces is not empty and passes
        // here.
        if (StringUtils.isEmpty(customer.getCustomerName())) {
            CheckerUtils.appendLine(systemMessage, String.format(
                    "Customer: customer name is empty. Customer id %s", customer.getCustomerId()));
            CheckerUtils.appendLine(userMessage,
                    LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderNotSpecifyNameOfClient));
        }
        marketingSourceChecker.checkMarketingSource(customer.getMarketingSource(), userMessage, systemMessage);

        // Only the id is used for the lookup and the DTO's name only fills the messages, so a card
        // whose id matches passes even if its name differs.
        if (customer.getDiscountCardType() != null) {
            final DiscountCardType cardType = entityManager.get(DiscountCardType.class, customer.getDiscountCardType().getId());
            if (cardType == null) {
                CheckerUtils.appendLine(systemMessage,
                        String.format("Customer: cannot get discountCardType with id %s, name %s",
                                customer.getDiscountCardType().getId(), customer.getDiscountCardType().getName()));
                // The localized text serves as a format template that receives the card name.
                CheckerUtils.appendLine(userMessage, String.format(
                        LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoDiscount), customer.getDiscountCardType().getName()));
            }
        }

        for (AddressDto address : customer.getAddresses()) {
            // Street problems carry the street checker's own messages and are not written to the
            // log here.
            final CheckerResult streetProblem = streetChecker.isInconsistent(address.getStreet(), false);
            if (streetProblem.hasError()) {
                result.addProblem(streetProblem.getSystemMessage(), streetProblem.getUserMessage());
            }
            // An address without a region id is accepted; only an id that resolves to nothing is
            // reported, naming the DTO's region name.
            if (address.getRegionId() != null) {
                final Region addressRegion = entityManager.get(Region.class, address.getRegionId());
                if (addressRegion == null) {
                    CheckerUtils.appendLine(systemMessage, String.format(
                            "Customer Address: cannot get Region with id %s, name %s",
                            address.getRegionId(), address.getRegionName()));
                    CheckerUtils.appendLine(userMessage, String.format(
                            LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderNoDeliveryArea),
                            address.getRegionName()));
                }
            }
        }
        // Only the user message decides whether the combined problem is added and logged.
        if (userMessage.length() > 0) {
            result.addProblem(systemMessage.toString(), userMessage.toString());
            LOG.warn(systemMessage.toString());
        }
        return result;
    }

    /**
     * Checks the customer's own fields, then the black-list reason, every phone and email, and
     * every address, each against its own limit; empty collections add nothing.
     */
    private static void checkCustomerFieldsLength(
            @NotNull StringBuilder userMessage,
            @NotNull StringBuilder systemMessage,
            @NotNull CustomerDto customer) {

        CheckerUtils.checkStringLength(userMessage, systemMessage,
                "customerCardNumber", customer.getCustomerCardNumber(), 60);

        CheckerUtils.checkStringLength(userMessage, systemMessage,
                "comment", customer.getCustomerComment(), 500);

        CheckerUtils.checkStringLength(userMessage, systemMessage,
                "name", customer.getCustomerName(), 60);

        CheckerUtils.checkStringLength(userMessage, systemMessage,
                "nick", customer.getCustomerNick(), 60);

        CheckerUtils.checkStringLength(userMessage, systemMessage,
                "surname", customer.getCustomerSurname(), 60);

        // The reason limit is taken from BlackListInfo.MAX_REASON_LENGTH, and without black-list
        // info the reason is not checked at all.
        if (customer.getBlackListInfo() != null) {
            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "blackListReason", customer.getBlackListInfo().getBlackListReason(),
                    BlackListInfo.MAX_REASON_LENGTH);
        }

        for (CustomerPhoneDto phone : customer.getPhones()) {
            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "phoneNumber", phone.getPhoneNumber(), 40);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "phoneNumberComment", phone.getComment(), 255);
        }

        for (CustomerEmailDto email : customer.getEmails()) {
            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "emailAddress", email.getEmail(), 60);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "emailAddressComment", email.getComment(), 255);
        }

        // UAE addressing allows longer flat and house values
        final int maxFlatLength =
                LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM)
                        ? 100
                        : 10;

        // The regional flag is read again for the house limit: with it enabled a 12-character
        // house value passes (limit 500), without it the same value exceeds the limit of 10.
        final int maxHouseLength =
                LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM)
                        ? 500
                        : 10;

        // Limits apply per address, so a customer with two addresses can produce two messages for
        // the same field name.
        for (AddressDto address : customer.getAddresses()) {
            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "regionName", address.getRegionName(), 255);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "additionalInfo", address.getAdditionalInfo(), 500);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "building", address.getBuilding(), 10);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "flat", address.getFlat(), maxFlatLength);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "house", address.getHouse(), maxHouseLength);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "entrance", address.getEntrance(), 10);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "floor", address.getFloor(), 10);

            CheckerUtils.checkStringLength(userMessage, systemMessage,
                    "doorphone", address.getDoorphone(), 10);
        }
    }
}
