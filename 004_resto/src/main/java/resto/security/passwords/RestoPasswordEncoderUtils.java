/*
 * Hashes a raw password with HashUtils.sha1Hash, but returns an empty string whenever
 * isEmptyPassword accepts the input, null included.
 */
package resto.security.passwords;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.HashUtils;

public class RestoPasswordEncoderUtils {
    @NotNull
    public static String encodeRawToSha1(@Nullable CharSequence rawPassword) {
        if (PasswordUtils.isEmptyPassword(rawPassword))
            return "";
        return HashUtils.sha1Hash(rawPassword.toString());
    }
}
