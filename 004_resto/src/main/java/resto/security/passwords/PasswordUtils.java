/*
 * Recognizes password formats and builds masked strings for display or logging. isBCrypt and
 * isSha1 test whole inputs against fixed patterns, and isEmptyPassword also accepts one fixed hex
 * value as empty. maskRawPassword hides plaintext character by character. maskPasswordHash keeps
 * the header of a dollar-delimited hash, or the two end characters of a SHA-1 value, and hides
 * everything else.
 */
package resto.security.passwords;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class PasswordUtils {

    /**
     * Matches $2, an optional a, y or b, $, a two-digit cost, $, then exactly 53 characters of the
     * bcrypt alphabet; matches() requires the whole input to fit.
     */
    public static final Pattern BCRYPT_PATTERN=Pattern.compile("\\A\\$2(a|y|b)?\\$(\\d\\d)\\$[./0-9A-Za-z]{53}");
    public static final Pattern SHA1_PATTERN=Pattern.compile("^[a-fA-F0-9]{40}$");
    /**
     * For "$2a$10$" followed by 53 characters, group 1 is "$2a$10$" plus the first two of those
     * characters, group 2 takes the next 49, and group 3 takes the last 2.
     */
    private static final Pattern GOOD_HASH_PATTERN = Pattern.compile("\\A(\\$[^$]+\\$[^$]+\\$[^$]{2})([^$]{16,})([^$]{2})");

    public static boolean isBCrypt(@Nullable CharSequence password){
        return password != null && BCRYPT_PATTERN.matcher(password).matches();
    }

    public static boolean isSha1(@Nullable CharSequence password){
        return password != null && SHA1_PATTERN.matcher(password).matches();
    }

    public static boolean isEmptyPassword(@Nullable CharSequence password){
        // SHA-1 of the empty string also counts as an empty password
        return StringUtils.isEmpty(password)
               ||  "da33898f0746fbdb8ec42c92a6f36f9820888416".contentEquals(password);
    }

    @Nullable
    public static String maskRawPassword(@Nullable CharSequence rawPassword){
        if (rawPassword==null){
            return null;
        }
        if (rawPassword.toString().isEmpty()){
            return "";
        }
        if (rawPassword.length()==1){
            return "*";
        }
        // The end characters show only when there are at least 30 characters; e.g. length 5 gives
        // "*****", while length 30 shows both ends with 28 asterisks between them.
        char firstChar= rawPassword.length()>=30? rawPassword.charAt(0): '*';
        char lastChar= rawPassword.length()>=30? rawPassword.charAt(rawPassword.length()-1): '*';
        StringBuilder sb=new StringBuilder();
        sb.append(firstChar);
        for (int i = 1; i < rawPassword.length()-1; i++) {
            sb.append('*');
        }
        sb.append(lastChar);
        return sb.toString();
    }

    @Nullable
    public static String maskPasswordHashWithLength(@Nullable CharSequence passwordHash){
        if (passwordHash == null){
            return null;
        }
        // e.g. a 40-character SHA-1 value gives "ab******ef (40 chars)".
        return String.format("%s (%d chars)",maskPasswordHash(passwordHash),passwordHash.length());
    }

    @Nullable
    public static String maskPasswordHash(@Nullable CharSequence passwordHash){
        if (passwordHash == null){
            return null;
        }
        StringBuilder sb=new StringBuilder();
        Matcher goodHashMatcher = GOOD_HASH_PATTERN.matcher(passwordHash);
        if (goodHashMatcher.matches()){
            String header=goodHashMatcher.group(1);
            String tail=goodHashMatcher.group(3);
            sb.append(header);
            sb.append("******");
            sb.append(tail);
        } else if (isSha1(passwordHash)){
            sb.append(passwordHash.charAt(0));
            sb.append(passwordHash.charAt(1));
            sb.append("******");
            sb.append(passwordHash.charAt(passwordHash.length()-2));
            sb.append(passwordHash.charAt(passwordHash.length()-1));
        } else {
            // Anything else, the empty string included, becomes exactly six asterisks, which hides
            // both content and length.
            sb.append("******");
        }
        return sb.toString();
    }

}
