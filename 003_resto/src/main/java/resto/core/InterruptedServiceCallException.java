/*
 * Exception for an interrupted service call that records the interrupted thread and, when known,
 * the thread that interrupted it. Both constructors format the localized resource resId with args
 * and pass that text twice to the DisplayableException constructor, along with Err.class,
 * ErrorGroup.BACK and the warning flag. They differ only in whether a killer thread is given and
 * whether the cause must be non-null.
 */
package resto.core;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.ErrorGroup;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * Исключение о прерывании выполнения сервисного вызова.
 * killerThread -- поток, прервавший выполнение, если он известен.
 */
public class InterruptedServiceCallException extends DisplayableException {
    /**
     * Null when the second constructor was used or the interrupting thread is not known.
     */
    @Nullable private final Thread killerThread;
    @NotNull private final Thread interruptedThread;

    /**
     * Use when the interrupting thread may be known; a cause is required here.
     */
    public InterruptedServiceCallException(boolean warning,
                                           @Nullable Thread killerThread,
                                           @NotNull Thread interruptedThread,
                                           @NotNull Throwable cause,
                                           @NotNull LocalizedMessages resId,
                                           Object... args) {
        super(
                Err.class,
                cause,
                ErrorGroup.BACK,
                null,
                resId,
                warning,
                LocalizationUtil.getMessage(resId, args),
                LocalizationUtil.getMessage(resId, args)
        );
        this.killerThread = killerThread;
        this.interruptedThread = interruptedThread;
    }

    /**
     * For cases with no killer thread; unlike the first constructor, the cause may be null, and
     * killerThread is always set to null.
     */
    public InterruptedServiceCallException(boolean warning,
                                           @NotNull Thread interruptedThread,
                                           @Nullable Throwable cause,
                                           @NotNull LocalizedMessages resId,
                                           Object... args) {
        super(
                Err.class,
                cause,
                ErrorGroup.BACK,
                null,
                resId,
                warning,
                LocalizationUtil.getMessage(resId, args),
                LocalizationUtil.getMessage(resId, args)
        );
        this.killerThread = null;
        this.interruptedThread = interruptedThread;
    }

    @Nullable
    public Thread getKillerThread() {
        return killerThread;
    }

    @NotNull
    public Thread getInterruptedThread() {
        return interruptedThread;
    }
}
