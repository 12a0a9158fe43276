package resto.security.passwords;

import org.jetbrains.annotations.NotNull;
import org.mindrot.jbcrypt.BCrypt;

/**
 * Password hashes as the server keeps them: bcrypt of the SHA-1 hash of the password.
 */
public final class RestoPasswordEncoder {

    /**
     * One shared instance; the encoder keeps no state.
     */
    private static final Sha1ToBCryptPasswordEncoder SHA1_TO_BCRYPT = new Sha1ToBCryptPasswordEncoder();

    private RestoPasswordEncoder() {
    }

    /**
     * The hash kept of a password typed in: bcrypt of its SHA-1 hash.
     */
    @NotNull
    public static String encodeRaw(@NotNull CharSequence rawPassword) {
        // The SHA-1 step must give the same string clients send, or hashes stored from raw
        // passwords and from client hashes would not check alike.
        return SHA1_TO_BCRYPT.encode(RestoPasswordEncoderUtils.encodeRawToSha1(rawPassword));
    }

    /**
     * The encoder of SHA-1 hashes of passwords (as the clients send them) into the kept hashes.
     */
    @NotNull
    public static Sha1ToBCryptPasswordEncoder getSha1ToBCryptPasswordEncoder() {
        return SHA1_TO_BCRYPT;
    }

    /**
     * Encodes the SHA-1 hash of a password with bcrypt, under a new salt each time.
     */
    public static final class Sha1ToBCryptPasswordEncoder {

        private Sha1ToBCryptPasswordEncoder() {
        }

        @NotNull
        public String encode(@NotNull CharSequence sha1PasswordHash) {
            // gensalt uses jBCrypt's default cost. The salt and cost are stored in the result, so
            // two calls give different strings: check with BCrypt.checkpw, not by string equality.
            return BCrypt.hashpw(sha1PasswordHash.toString(), BCrypt.gensalt());
        }
    }
}
