package resto.scripts;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The password hashes of users that UOC overrides (login to hash), kept by the server while it
 * runs.
 */
public final class RestoUserDetailsService {

    /**
     * A TreeMap keeps the logins sorted, which fixes the order in which the hash below is built;
     * every access is synchronized on the class.
     */
    private static final Map<String, String> UOC_OVERRIDDEN_PASSWORDS = new TreeMap<>();

    private RestoUserDetailsService() {
    }

    public static synchronized void saveUocOverriddenPasswords(@NotNull Map<String, String> passwordHashes) {
        // Replaces the whole set: logins missing from the new map are dropped.
        UOC_OVERRIDDEN_PASSWORDS.clear();
        UOC_OVERRIDDEN_PASSWORDS.putAll(passwordHashes);
    }

    @NotNull
    public static synchronized Map<String, String> getUocOverriddenPasswordsCopy() {
        // A copy, so callers can iterate it without holding the lock.
        return new TreeMap<>(UOC_OVERRIDDEN_PASSWORDS);
    }

    /** The hash of the stored passwords (in login order), null when there are none. */
    @Nullable
    public static synchronized String getUocOverriddenPasswordsHash() {
        if (UOC_OVERRIDDEN_PASSWORDS.isEmpty()) {
            return null;
        }
        final StringBuilder all = new StringBuilder();
        // For example, {a=x, b=y} is hashed as the text "a:x\nb:y\n".
        UOC_OVERRIDDEN_PASSWORDS.forEach((login, hash) -> all.append(login).append(':').append(hash).append('\n'));
        return DigestUtils.sha1Hex(all.toString());
    }
}
