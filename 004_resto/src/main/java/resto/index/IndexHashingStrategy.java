/*
 * Defines how an index compares, hashes and admits keys, and offers four ready strategies:
 * identity or equals-based comparison, each either accepting every object or rejecting null.
 * Within each constant the hash agrees with the equality test, so objects that compare equal also
 * hash alike.
 */
package resto.index;

import java.util.Objects;

import resto.utils.collect.ObjectHashingStrategy;

public interface IndexHashingStrategy<T> extends ObjectHashingStrategy<T> {
    /**
     * Compares by reference and hashes with System.identityHashCode, so two equal but distinct
     * objects count as different keys.
     */
    IndexHashingStrategy<Object> IDENTITY = new IndexHashingStrategy<Object>() {
        public boolean areEqual(Object o1, Object o2) {
            return o1 == o2;
        }

        public int computeHashCode(Object object) {
            return System.identityHashCode(object);
        }

        public boolean isIncluded(Object object) {
            return true;
        }
    };
    IndexHashingStrategy<Object> EQUALITY = new IndexHashingStrategy<Object>() {
        public boolean areEqual(Object o1, Object o2) {
            return Objects.equals(o1, o2);
        }

        public int computeHashCode(Object object) {
            // Null hashes to 0, consistent with Objects.equals treating two nulls as equal.
            return object != null ? object.hashCode() : 0;
        }

        public boolean isIncluded(Object object) {
            return true;
        }
    };
    IndexHashingStrategy<Object> IDENTITY_NOTNULL = new IndexHashingStrategy<Object>() {
        public boolean areEqual(Object o1, Object o2) {
            return o1 == o2;
        }

        public int computeHashCode(Object object) {
            return System.identityHashCode(object);
        }

        public boolean isIncluded(Object object) {
            // Rejects null, so only non-null references are admitted.
            return object != null;
        }
    };
    IndexHashingStrategy<Object> EQUALITY_NOTNULL = new IndexHashingStrategy<Object>() {
        public boolean areEqual(Object o1, Object o2) {
            return com.google.common.base.Objects.equal(o1, o2);
        }

        public int computeHashCode(Object object) {
            return object != null ? object.hashCode() : 0;
        }

        public boolean isIncluded(Object object) {
            return object != null;
        }
    };

    boolean areEqual(T o1, T o2);

    int computeHashCode(T object);

    /**
     * Decides whether an object may be stored at all; both NOTNULL constants return false for
     * null, the other two accept everything.
     */
    boolean isIncluded(T object);
}
