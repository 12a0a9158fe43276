package resto.utils;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Phone numbers as customers type them, brought to one form: "+", the country code and the number,
 * digits only.
 */
public class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * The number in its international form. Formatting characters are dropped; a number given
     * without "+" gets the country code when it has no code of its own: ten digits get it in
     * front, eleven digits starting with the national trunk prefix 8 (as in ru-RU) get it in
     * place of the 8. Example: "8 (912) 345-67-89" in ru-RU with code "7" gives "+79123456789".
     * A number without digits is returned as given.
     *
     * @param cultureName      the region of the numbers, such as "ru-RU"
     * @param countryPhoneCode the country's calling code, digits without "+"; may be empty
     */
    @Nullable
    public static String normalize(@Nullable String phoneNumber, String cultureName, @Nullable String countryPhoneCode) {
        if (phoneNumber == null) {
            return null;
        }
        // Keeps only ASCII digits; the "+" is dropped too and checked separately below.
        String digits = phoneNumber.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            // Text with no digits, such as "(---)", comes back unchanged.
            return phoneNumber;
        }
        // A leading "+" means the number already carries its code, so only its digits are kept.
        if (phoneNumber.trim().startsWith("+")) {
            return "+" + digits;
        }
        // The code is reduced to digits; with no code left, every number without "+" comes back as
        // bare digits.
        String code = countryPhoneCode == null ? "" : countryPhoneCode.replaceAll("\\D", "");
        if (!code.isEmpty()) {
            // Ten digits count as a national number without trunk prefix: "9123456789" with code
            // "7" gives "+79123456789".
            if (digits.length() == 10) {
                return "+" + code + digits;
            }
            // An 11-digit number starting with 8 in any other region falls through to the check
            // below.
            if (digits.length() == 11 && digits.startsWith("8") && isTrunkPrefixEight(cultureName)) {
                return "+" + code + digits.substring(1);
            }
            // This runs after the length rules, so a ten-digit number starting with the code still
            // gets the code added.
            if (digits.startsWith(code)) {
                return "+" + digits;
            }
        }
        // No rule matched: the digits without "+".
        return digits;
    }

    /**
     * Whether the text is a phone number: digits (8 to 15 of them, as E.164 allows) with an
     * optional "+" in front and spaces, dashes and brackets between them.
     */
    public static boolean isValid(@Nullable String phoneNumber) {
        // The trimmed text must consist only of digits, spaces, brackets and dashes, with an
        // optional leading "+"; dots or letters fail.
        if (phoneNumber == null || !phoneNumber.trim().matches("\\+?[\\d\\s()\\-]+")) {
            return false;
        }
        int digits = phoneNumber.replaceAll("\\D", "").length();
        return digits >= 8 && digits <= 15;
    }

    /** Regions whose national numbers are dialled with 8 in front. */
    private static boolean isTrunkPrefixEight(String cultureName) {
        // The region is everything after the first "-": "ru-RU" gives "RU"; null or no "-" gives
        // no region.
        String region = StringUtils.substringAfter(StringUtils.defaultString(cultureName), "-").toUpperCase();
        return region.equals("RU") || region.equals("KZ") || region.equals("BY");
    }

    /**
     * The number with all its digits but the last four replaced by "*", for showing it where it
     * should not be read in full: "+79123456789" gives "+*******6789".
     */
    @Nullable
    public static String maskPhone(@Nullable String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // Counts down from the total, so a digit is shown only when it is among the last four;
        // other characters stay in place.
        int digitsLeft = phoneNumber.replaceAll("\\D", "").length();
        StringBuilder masked = new StringBuilder(phoneNumber.length());
        for (char c : phoneNumber.toCharArray()) {
            if (Character.isDigit(c)) {
                masked.append(digitsLeft > 4 ? '*' : c);
                digitsLeft--;
            } else {
                masked.append(c);
            }
        }
        return masked.toString();
    }

    /**
     * The code of the city (area) of a number: the digits in brackets when it has them, else the
     * three digits after the country code of an eleven-digit number or the first three of a
     * ten-digit one. "+7 (495) 123-45-67" and "84951234567" give "495". Null when the number is
     * of none of these forms.
     */
    @Nullable
    public static String getCityCode(@Nullable String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // Only the first bracketed part counts; brackets without digits fall through to the digit
        // rules.
        String inBrackets = StringUtils.substringBetween(phoneNumber, "(", ")");
        if (inBrackets != null && !inBrackets.replaceAll("\\D", "").isEmpty()) {
            return inBrackets.replaceAll("\\D", "");
        }
        String digits = phoneNumber.replaceAll("\\D", "");
        if (digits.length() == 11) {
            // The first of eleven digits is the country code or trunk prefix: "84951234567" gives
            // "495".
            return digits.substring(1, 4);
        }
        if (digits.length() == 10) {
            return digits.substring(0, 3);
        }
        return null;
    }
}
