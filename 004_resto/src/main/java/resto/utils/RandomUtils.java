/*
 * Provides one shared SecureRandom built when the class loads. It prefers the SHA1PRNG algorithm
 * and falls back to the platform default, with a warning logged, when that algorithm is
 * unavailable.
 */
package resto.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import resto.utils.log4j.RestoLogger;

public class RandomUtils {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String DEFAULT_PRNG = "SHA1PRNG";

    /**
     * Created once during static initialization; PinCodeGenerator draws its random PIN values from
     * this shared instance.
     */
    public static final SecureRandom NON_BLOCKING_SECURE_RANDOM = createNonBlockingSecureRandomWithFailover();

    public static SecureRandom createNonBlockingSecureRandomWithFailover() {
        try {
            return SecureRandom.getInstance(DEFAULT_PRNG);
        } catch (NoSuchAlgorithmException e) {
            LOG.warn.format(e, "Unable to create instance of %s", DEFAULT_PRNG);
            return new SecureRandom();
        }
    }

}
