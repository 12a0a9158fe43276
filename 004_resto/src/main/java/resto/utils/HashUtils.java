package resto.utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Hex digests of strings.
 */
public class HashUtils {

    private HashUtils() {
    }

    /**
     * SHA-1 of the UTF-8 bytes of the string, as 40 lower-case hex digits.
     */
    @NotNull
    public static String sha1Hash(@NotNull String value) {
        // Text is hashed as UTF-8, so a client hashing another encoding gets other digits for
        // non-ASCII text.
        return DigestUtils.sha1Hex(value);
    }
}
