/*
 * Lists built-in account passwords, each with a raw form and the result of passing that raw form
 * through RestoPasswordEncoderUtils.encodeRawToSha1. Two lookups tell whether a given raw value,
 * or a given SHA-1 value, equals the matching field of any entry. Both go through
 * isDefaultPasswordImpl, which is handed a getter reference that picks the field to compare.
 */
package resto.security.passwords;

import java.util.Arrays;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.HashUtils;

public enum DefaultPasswords {
    /**
     * ADMIN and SYSTEM_INTEGRATION hold the same values, so the lookups cannot tell these two
     * apart.
     */
    ADMIN("resto#test", RestoPasswordEncoderUtils.encodeRawToSha1("resto#test")),
    /**
     * Here the raw form is itself a HashUtils.sha1Hash result, and the stored hash encodes that
     * result again through encodeRawToSha1.
     */
    TRANSPORT(HashUtils.sha1Hash("transport"),RestoPasswordEncoderUtils.encodeRawToSha1(HashUtils.sha1Hash("transport"))),
    DELIVERY(HashUtils.sha1Hash("delivery"),RestoPasswordEncoderUtils.encodeRawToSha1(HashUtils.sha1Hash("delivery"))),
    API_IMPORT(HashUtils.sha1Hash("ApiImportUser"),RestoPasswordEncoderUtils.encodeRawToSha1(HashUtils.sha1Hash("ApiImportUser"))),
    SYSTEM_INTEGRATION("resto#test", RestoPasswordEncoderUtils.encodeRawToSha1("resto#test"));


    @NotNull
    private final String raw;
    @NotNull
    private final String sha1Hash;

    DefaultPasswords(@NotNull String raw, @NotNull String sha1Hash) {
        this.raw = raw;
        this.sha1Hash = sha1Hash;
    }

    @NotNull
    public String getRaw() {
        return raw;
    }

    @NotNull
    public String getSha1Hash() {
        return sha1Hash;
    }

    public static boolean isRawPasswordDefault(@Nullable CharSequence rawPassword){
        return isDefaultPasswordImpl(rawPassword, DefaultPasswords::getRaw);
    }

    public static boolean isSha1PasswordDefault(@Nullable CharSequence sha1PasswordHash){
        return isDefaultPasswordImpl(sha1PasswordHash, DefaultPasswords::getSha1Hash);
    }

    private static boolean isDefaultPasswordImpl(@Nullable CharSequence password, @NotNull Function<DefaultPasswords, String> defaultPasswordProvider){
        if (password==null)
            return false;
        // Null gives false. Otherwise password.toString() is compared with equals against the
        // chosen field of all five entries, so matching is exact and case-sensitive.
        return Arrays.stream(DefaultPasswords.values())
                .map(defaultPasswordProvider)
                .anyMatch(defaultPassword->password.toString().equals(defaultPassword));
    }
}
