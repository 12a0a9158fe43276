/*
 * Signals that saved data holds broken references between entities. The collection constructor
 * raises an RMS_33099_1 error whose message lists each MissingReference's toString on its own
 * line. It also keeps the references and the entities they point at, both in insertion order.
 * newNullId and newSameId return builders for RMS_33099_2 and RMS_33099_3. Exceptions made through
 * the long constructor carry empty sets.
 */
package resto;

import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IncorrectReferenceException extends RestoException {

    /**
     * LinkedHashSet drops duplicates by MissingReference.equals and keeps the order in which
     * references were given.
     */
    private final Set<MissingReference> missingReferences = new LinkedHashSet<>();
    /**
     * Several references to one entity collapse to a single entry when their CachedEntityInfo
     * values are equal.
     */
    private final Set<CachedEntityInfo> missingEntities = new LinkedHashSet<>();

    public IncorrectReferenceException(Collection<MissingReference> missingReferences) {
        // The joined lines are the argument for the pattern's single %s. An empty collection
        // leaves nothing after the colon and newline.
        super(Err.RMS_33099_1, null,
              "Entity refers another entity which is not saved:\n%s",
              missingReferences.stream().map(MissingReference::toString).collect(Collectors.joining("\n")));
        this.missingReferences.addAll(missingReferences);
        // transform is a lazy view. addAll copies its current elements into the set, so only
        // getReferenced of each reference is stored.
        missingEntities.addAll(Collections2.transform(missingReferences, MissingReference::getReferenced));
    }

    public IncorrectReferenceException(@NotNull Class<Err> token, @Nullable Throwable throwable, @Nullable @NonNls ErrorGroup errorGroup,
                                       @Nullable @NonNls String errorCode, @Nullable @NonNls @PrintFormat String pattern,
                                       @NotNull @NonNls @PrintFormat String message, @Nullable @NonNls Object... args) {
        // Forwards everything to RestoException and leaves both sets empty.
        super(token, throwable, errorGroup, errorCode, pattern, message, args);
    }

    @NotNull
    public static Builder<IncorrectReferenceException> newNullId() {
        return new Builder(null, Err.RMS_33099_2, IncorrectReferenceException::new);
    }

    @NotNull
    public static Builder<IncorrectReferenceException> newSameId() {
        return new Builder(null, Err.RMS_33099_3, IncorrectReferenceException::new);
    }

    public Set<MissingReference> getMissingReferences() {
        // Read-only view. Callers cannot change the set, and any write throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(missingReferences);
    }

    public Set<CachedEntityInfo> getMissingEntities() {
        return Collections.unmodifiableSet(missingEntities);
    }
}
