package resto.frontDelivery.checkers;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.frontDelivery.dto.street.StreetDto;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

/**
 * Checks a street of an address sent with an order or a customer before it is stored: it is given
 * where it must be, and its name is given and not longer than the column keeps.
 */
public class InconsistentStreetChecker {

    /**
     * The most characters a stored street name may have.
     */
    private static final int MAX_STREET_NAME_LENGTH = 255;

    /**
     * @param required whether the address must have a street
     */
    @NotNull
    public CheckerResult isInconsistent(@Nullable StreetDto street, boolean required) {
        // A new result on each call, so the checker keeps no state between checks.
        CheckerResult result = new CheckerResult();
        // A missing street is a problem only when one is required. Either way there is nothing
        // else to check.
        if (street == null) {
            if (required) {
                result.addProblem("Street: street is not given", LocalizationUtil.getMessage(RestoServerErrors.CanNotMissStreetName));
            }
            return result;
        }
        // A name of only whitespace counts as missing.
        if (StringUtils.isBlank(street.getStreetName())) {
            result.addProblem(String.format("Street: name of street with id %s is empty", street.getStreetId()),
                    LocalizationUtil.getMessage(RestoServerErrors.NotSpecifiedNameOfStreet));
        } else if (street.getStreetName().length() > MAX_STREET_NAME_LENGTH) {
            // The length counts the name untrimmed: 255 characters pass and 256 fail.
            result.addProblem(String.format("Street: name of street with id %s is longer than %d characters: %s",
                    street.getStreetId(), MAX_STREET_NAME_LENGTH, street.getStreetName()),
                    LocalizationUtil.getMessage(RestoServerErrors.LengthOfTheStreetName, street.getStreetName(), MAX_STREET_NAME_LENGTH));
        }
        return result;
    }
}
