package resto.localization;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message resource with its arguments, kept as a value (a report cell, for example) and turned
 * into text when shown. Messages are equal when resource and arguments are; they sort by text.
 */
public final class LocalizedMessage implements LocalizedMessages, Comparable<LocalizedMessage> {

    @NotNull
    private final String resId;

    @NotNull
    private final Object[] args;

    public LocalizedMessage(@NotNull LocalizedMessages message, @Nullable Object... args) {
        this.resId = message.getResId();
        // Null arguments become an empty array so equals, hashCode and getMessage never see null.
        // The array is kept as passed, so changing its elements later changes this message's
        // equality and hash.
        this.args = args != null ? args : new Object[0];
    }

    @Override
    @NotNull
    public String getResId() {
        return resId;
    }

    /**
     * The text of the message with its arguments put in.
     */
    @NotNull
    public String getMessage() {
        return LocalizationUtil.getMessage(resId, args);
    }

    @Override
    public int compareTo(@NotNull LocalizedMessage o) {
        // Ordered by the text in the current thread's locale, so the order can differ between
        // locales, and two unequal messages with the same text compare as 0.
        return getMessage().compareTo(o.getMessage());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalizedMessage)) {
            return false;
        }
        LocalizedMessage that = (LocalizedMessage) o;
        // Arguments are compared element by element; hashCode uses Arrays.hashCode to match.
        return resId.equals(that.resId) && Arrays.equals(args, that.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resId, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
