/*
 * Builds the user-facing exception raised when entity locks cannot be taken, pairing a localized
 * message with a detailed internal cause. Each public factory first splits the lock ids with
 * withAndWithout into all required ids and the ids other than the blocking one. buildInternal then
 * formats the diagnostic cause from the owner request, thread, class and other ids.
 * buildDisplayable picks the singular or plural message by whether any other ids remain. The full
 * id set is kept read-only for callers of getRequiredLockIds.
 */
package resto.utils.entitylock;

import java.util.Collections;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.ErrorGroup;
import resto.RestoException;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.Pair;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.MdcUtils;

public class RestoLockedException extends DisplayableException {

    /**
     * Limit passed to CollectionsUtil.abbreviate when the other lock ids are listed in the
     * internal message.
     */
    private static final int MAX_SPAM = 10;

    /**
     * Sorted set of every lock id the failed operation needed, including the blocking one when it
     * was given.
     */
    private final NavigableSet<Guid> requiredLockIds;

    private RestoLockedException(@NotNull final RestoException cause,
                                 @NotNull final NavigableSet<Guid> allRequiredLockIds,
                                 @NotNull final RestoServerErrors resId,
                                 final Object... args)
    {
        // The same localized text is passed for both message arguments of the parent constructor;
        // resId and args choose the ObjectIsLocked or ObjectsAreLocked template.
        super(Err.class, cause, ErrorGroup.BACK, null, resId, true,
                LocalizationUtil.getMessage(resId, args),
                LocalizationUtil.getMessage(resId, args));

        // A read-only view, so callers of getRequiredLockIds cannot change the set; the factories
        // always pass a TreeSet built inside withAndWithout.
        requiredLockIds = Collections.unmodifiableNavigableSet(allRequiredLockIds);
    }

    @NotNull
    public static RestoLockedException locked(@Nullable final Guid ownerRequestId,
                                              @Nullable final Thread ownerThread,
                                              @Nullable final Class<?> cls,
                                              @NotNull final Set<Guid> lockIds,
                                              @Nullable final Guid lockId)
    {
        // Example: lockIds {A,B} with lockId A gives all {A,B} and other {B}, so the plural
        // message with a count of 1 is used.
        final Pair<NavigableSet<Guid>, NavigableSet<Guid>> pair = withAndWithout(lockIds, lockId);
        final NavigableSet<Guid> all = pair.getFirstStrict();
        final NavigableSet<Guid> other = pair.getSecondStrict();

        // There is no underlying exception here, so the internal details are built on a null
        // cause.
        final RestoException cause = buildInternal(null, ownerRequestId, ownerThread, other, cls, lockId);
        return buildDisplayable(cause, all, other, lockId);
    }

    @NotNull
    public static RestoLockedException timeout(final long waitTimeoutMillis,
                                               @Nullable final Guid ownerRequestId,
                                               @Nullable final Thread ownerThread,
                                               @Nullable final Class<?> cls,
                                               @NotNull final Set<Guid> lockIds,
                                               @Nullable final Guid lockId)
    {
        final Pair<NavigableSet<Guid>, NavigableSet<Guid>> pair = withAndWithout(lockIds, lockId);
        final NavigableSet<Guid> all = pair.getFirstStrict();
        final NavigableSet<Guid> other = pair.getSecondStrict();

        // The timeout text becomes the innermost cause, wrapped first by the lock details and then
        // by the displayable exception.
        final RestoException cause =
                RestoException.format("Timeout exceeded while acquiring lock: %d ms", waitTimeoutMillis);
        final RestoException details = buildInternal(cause, ownerRequestId, ownerThread, other, cls, lockId);
        return buildDisplayable(details, all, other, lockId);
    }

    @NotNull
    public static RestoLockedException wrap(@NotNull final Exception cause,
                                            @Nullable final Guid ownerRequestId,
                                            @Nullable final Thread ownerThread,
                                            @Nullable final Class<?> cls,
                                            @NotNull final Set<Guid> otherLockIds,
                                            @Nullable final Guid lockId)
    {
        // Despite its name, otherLockIds goes through the same split as in the other factories, so
        // the blocking id is removed if it is present.
        final Pair<NavigableSet<Guid>, NavigableSet<Guid>> pair = withAndWithout(otherLockIds, lockId);
        final NavigableSet<Guid> all = pair.getFirstStrict();
        final NavigableSet<Guid> other = pair.getSecondStrict();

        final RestoException details = buildInternal(cause, ownerRequestId, ownerThread, other, cls, lockId);
        return buildDisplayable(details, all, other, lockId);
    }


    @NotNull
    private static RestoLockedException buildDisplayable(@NotNull final RestoException cause,
                                                         @NotNull final NavigableSet<Guid> allRequiredLockIds,
                                                         @NotNull final NavigableSet<Guid> otherRequiredLockIds,
                                                         @Nullable final Guid lockId)
    {
        // An empty other set means only the blocking object is involved, for example lockIds {} or
        // {A} with lockId A. The plural template also receives the count of other ids, ahead of
        // lockId.
        return otherRequiredLockIds.isEmpty()
               ? new RestoLockedException(cause, allRequiredLockIds, RestoServerErrors.ObjectIsLocked, lockId)
               : new RestoLockedException(
                       cause, allRequiredLockIds, RestoServerErrors.ObjectsAreLocked, otherRequiredLockIds.size(), lockId
               );
    }

    @NotNull
    private static RestoException buildInternal(@Nullable final Exception cause,
                                                @Nullable final Guid ownerRequestId,
                                                @Nullable final Thread ownerThread,
                                                @NotNull final NavigableSet<Guid> otherLockIds,
                                                @Nullable final Class<?> cls,
                                                @Nullable final Guid lockId)
    {
        // A null owner, thread or class becomes a null placeholder in the text rather than
        // failing, and the short token is computed only for a non-null request id.
        return RestoException.wrap(cause)
                .format("Object is locked by another request <%s>/<%s> thread #%d [%s]: %s[%s],"
                                + " and another %d objects required: %s",
                        ownerRequestId, (ownerRequestId == null) ? null : MdcUtils.generateShortToken(ownerRequestId),
                        ownerThread == null ? null : ownerThread.getId(), ownerThread == null ? null : ownerThread.getName(),
                        cls == null ? null : cls.getSimpleName(), lockId,
                        otherLockIds.size(), CollectionsUtil.abbreviate(MAX_SPAM, otherLockIds));
    }

    @NotNull
    private static Pair<NavigableSet<Guid>, NavigableSet<Guid>> withAndWithout(@NotNull final Set<Guid> someLockIds,
                                                                               @Nullable final Guid lockId)
    {
        // Copies into a TreeSet so both results are sorted and neither aliases the caller's set.
        final NavigableSet<Guid> lockIds = new TreeSet<>(someLockIds);

        // ничего не надо
        if (lockId == null) {
            // Without a blocking id, both results are the same set, so buildDisplayable picks the
            // plural message whenever any ids were passed.
            return Pair.create(lockIds, lockIds);
        }

        if (someLockIds.contains(lockId)) {
            final NavigableSet<Guid> otherLockIds = new TreeSet<>(lockIds);
            otherLockIds.remove(lockId);
            return Pair.create(lockIds, otherLockIds);
        }

        // lockId is not in the input, for example {A,B} with C: all becomes {A,B,C} and other
        // stays {A,B}.
        final NavigableSet<Guid> allLockIds = new TreeSet<>(someLockIds);
        allLockIds.add(lockId);
        return Pair.create(allLockIds, lockIds);
    }

    @NotNull
    public NavigableSet<Guid> getRequiredLockIds() {
        return requiredLockIds;
    }
}
