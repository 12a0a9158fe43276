package resto.localization;

import org.jetbrains.annotations.NotNull;

/**
 * A localized message given by its resource key at run time, for keys that are not constants of
 * a generated enum (for example the name keys of enum values).
 */
public class LocalizedMessagesImpl implements LocalizedMessages {

    @NotNull
    private final String resId;

    public LocalizedMessagesImpl(@NotNull String resId) {
        this.resId = resId;
    }

    @Override
    public String getResId() {
        return resId;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another instance of this class with the same key, never to a generated
        // enum constant that has that key.
        return o instanceof LocalizedMessagesImpl && resId.equals(((LocalizedMessagesImpl) o).resId);
    }

    @Override
    public int hashCode() {
        return resId.hashCode();
    }

    @Override
    public String toString() {
        // The key, not the text.
        return resId;
    }
}
