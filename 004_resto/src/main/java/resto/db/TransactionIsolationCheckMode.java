/*
 * Three isolation check levels, with NAMES holding their names for string checks.
 */
package resto.db;

import com.google.common.collect.Sets;

import java.util.Set;

public enum  TransactionIsolationCheckMode {
    NONE,
    LENIENT,
    STRICT;

    public static final Set<String> NAMES = Sets.newHashSet(NONE.name(), LENIENT.name(), STRICT.name());
}
