package resto;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.intellij.lang.annotations.PrintFormat;
import org.intellij.lang.annotations.Subst;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoServerErrors;

/**
 * Исключение, из которого возможно получить как описание для отображения, так и сообщение.
 */
public class DisplayableException extends RestoException implements WithMessageOnly {
    /** Признак предупреждения (а не ошибки). */
    private final boolean warning;
    /** ID локализованногшо описания ошибки (если имеется). */
    @Nullable
    private final LocalizedMessages descriptionResId;
    /**
     * Отображаемое пользователю описание ошибки (под "пользователем" имеется в виду пользователь переферии,
     * не системный администратор или программист).
     * Для Front это должны быть максимально краткие и локализованные ошибки, которые будут показаны
     * кассиру в диалогах и таблице выполненых заказов.
     */
    private final String description;

    /**
     * Конструктор исключения.
     *
     * @param description Отображаемое пользователю описание ошибки (под "пользователем" имеется в виду пользователь переферии,
     *                    не системный администратор или программист).
     *                    Для Front это должны быть максимально краткие и локализованные ошибки, которые будут показаны
     *                    кассиру в диалогах и таблице выполненых заказов.
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    public DisplayableException(String description) {
        this(description, description, null, false);
    }

    /**
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    private DisplayableException(String message, String description) {
        this(message, description, null, false);
    }

    /**
     * Конструктор исключения.
     *
     * @param message     читаемое техническое описание ошибки.
     * @param cause       исключение-причина ошибки.
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    public DisplayableException(String message, @Nullable Throwable cause) {
        this(message, message, cause, false);
    }

    /**
     * Конструктор исключения.
     *
     * @param message     читаемое техническое описание ошибки.
     * @param cause       исключение-причина ошибки.
     * @param warning     признак предупреждения.
     *
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    public DisplayableException(String message, @Nullable Throwable cause, boolean warning) {
        this(message, message, cause, warning);
    }

    /**
     * Конструктор исключения.
     *
     * @param message     читаемое техническое описание ошибки.
     * @param description отображаемое пользователю описание ошибки.
     * @param cause       исключение-причина ошибки.
     *
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    public DisplayableException(String message, String description, @Nullable Throwable cause) {
        this(message, description, cause, false);
    }

    /**
     * Конструктор исключения.
     *
     * @param message     читаемое техническое описание ошибки.
     * @param description Отображаемое пользователю описание ошибки (под "пользователем" имеется в виду пользователь переферии,
     *                    не системный администратор или программист).
     *                    Для Front это должны быть максимально краткие и локализованные ошибки, которые будут показаны
     *                    кассиру в диалогах и таблице выполненых заказов.
     * @param cause       исключение-причина ошибки.
     * @param warning     признак предупреждения.
     *
     * @deprecated все исключения назначения {@link DisplayableException} теперь создавать надо только с помощью
     * {@link DisplayableException#error(LocalizedMessages, Object...)} или {@link DisplayableException#build(Throwable, boolean, String, RestoServerErrors, Object...)}
     */
    @Deprecated
    public DisplayableException(String message, String description, @Nullable Throwable cause, boolean warning) {
        // Deprecated path: descriptionResId stays null, so getDescriptionResId returns null for
        // exceptions built this way.
        super(message, cause);
        this.descriptionResId = null;
        this.description = description;
        this.warning = warning;
    }

    /**
     * Конструктор исключения.
     *
     * @param errClass          класс кода ошибки
     * @param cause             исключение-причина ошибки
     * @param errorGroup        группа ошибок
     * @param errorCode         код ошибки
     * @param descriptionResId  ID описания ошибки для отображения пользователю
     * @param warning           признак предупреждения
     * @param descriptionHeader сообщение об ошибке для отображения пользователю
     * @param messageBody       подробное сообщение об ошибке
     */
    protected DisplayableException(
            @NotNull Class<Err> errClass,
            @Nullable Throwable cause,
            @Nullable @NonNls ErrorGroup errorGroup,
            @Nullable @NonNls String errorCode,
            @Nullable LocalizedMessages descriptionResId,
            boolean warning,
            @Subst("") @NotNull @Nls String descriptionHeader,
            @Subst("") @NotNull @Nls String messageBody) {
        // The superclass receives the plain localized text of descriptionResId without args, while
        // description below holds the header formatted with args; the two may differ.
        super(
                errClass,
                cause,
                errorGroup,
                errorCode,
                descriptionResId == null
                        ? null
                        : LocalizationUtil.getMessage(descriptionResId),
                messageBody);
        this.descriptionResId = descriptionResId;
        this.description = descriptionHeader;
        this.warning = warning;
    }

    /**
     * Создаёт исключение уровня ошибки ({@link DisplayableException#warning} будет {@code false})
     * с описанием из {@link LocalizedMessages}.
     *
     * @param headerResId описание ошибки
     * @param args        аргументы для вставки в описание ошибки
     */
    @Contract(pure = true)
    @NotNull
    public static DisplayableException error(@NotNull LocalizedMessages headerResId, Object... args) {
        // The same formatted text serves as both description and message, so getMessageOnly prints
        // it once, not twice.
        final String description = LocalizationUtil.getMessage(headerResId, args);
        // Always a non-warning BACK error with no error code.
        return new DisplayableException(Err.class, null, ErrorGroup.BACK, null, headerResId, false, description, description);
    }

    /**
     * Создаёт построитель исключения с описанием из {@link LocalizedMessages}.
     */
    @Contract(pure = true)
    @NotNull
    public static DisplayableException.Builder<DisplayableException> message(@NotNull LocalizedMessages headerResId, Object... args) {
        return new Builder<>(headerResId, args, DisplayableException::new);
    }

    /**
     * Если {@code e} не является {@link DisplayableException}, то пытается в цепи исключений найти {@link DisplayableException}.
     * Если {@link DisplayableException} не найден, то возвращает {@link RestoException#getCause(Throwable)} или {@code e},
     *      если тот вернул {@code null}.
     * Иначе (если {@link DisplayableException} найден) - оборачивает {@code e} в новый {@link DisplayableException}
     * с группой, кодом, описанием и сообщением найденного исключения, так что исключение-причина сохраняется.
     *
     * @param e исключение
     */
    @Contract(pure = true)
    @NotNull
    public static Throwable wrapDisplayableCauseIfPresent(@NotNull Throwable e) {
        // Already displayable: returned as is, not wrapped again.
        if (e instanceof DisplayableException) {
            return e;
        }
        final DisplayableException displayable = RestoException.getCauseOfType(e, DisplayableException.class);
        final Throwable res;
        // With no displayable in the chain, the result is the cause reported by getCause, or e
        // itself when that is null, so the returned throwable may differ from e.
        if (displayable == null || e == displayable) {
            res = MoreObjects.firstNonNull(RestoException.getCause(e), e);
        } else {
            // e becomes the cause, keeping the full chain, while group, code, resource id, warning
            // flag and texts are copied from the nested displayable so the user sees its message.
            res = new DisplayableException(Err.class, e,
                    displayable.getErrorGroup(),
                    displayable.getErrorCode(),
                    displayable.descriptionResId,
                    displayable.warning,
                    displayable.getDescription(),
                    displayable.getMessage());
        }
        return res;
    }

    /**
     * Генерирует {@link DisplayableException}.
     *
     * @param cause       исключение-причина ошибки
     * @param warning     признак предупреждения
     * @param body        тело сообщения об ошибке
     * @param headerResId ID кода ошибки
     * @param args        аргументы для вставки в описание ошибки
     */
    @Contract(pure = true)
    @NotNull
    public static DisplayableException build(@Nullable Throwable cause, boolean warning, @Nullable String body, @NotNull RestoServerErrors headerResId, Object... args) {
        final String descriptionHeader = LocalizationUtil.getMessage(headerResId, args);
        // Without a body the localized header doubles as the technical message.
        final String messageBody = body == null ? descriptionHeader : body;
        // Group is always BACK even when warning is true, so the group and the warning flag can
        // disagree here.
        return new DisplayableException(Err.class, cause, ErrorGroup.BACK, null, headerResId, warning, descriptionHeader, messageBody);
    }

    /**
     * Генерирует {@link DisplayableException}.
     *
     * @param cause       исключение-причина ошибки
     * @param err         ошибка
     * @param messageBody тело сообщения об ошибке
     * @param headerResId ID кода ошибки
     * @param args        аргументы для вставки в описание ошибки
     */
    @Contract(pure = true)
    @NotNull
    public static DisplayableException build(@Nullable Throwable cause, @NotNull ErrorCode err, @Nullable String messageBody, @NotNull LocalizedMessages headerResId, Object... args) {
        final String description = LocalizationUtil.getMessage(headerResId, args);
        final String message = messageBody == null ? description : messageBody;
        return new DisplayableException(Err.class, cause,
                err.getErrorGroup(),
                err.getErrorCode(),
                headerResId,
                err.getErrorGroup() == ErrorGroup.BACK_WARN,
                description,
                message);
    }

    @Nullable
    public String getMessageOnly() {
        // Starts with the user description; the technical message is added on a new line only when
        // non-null and different, avoiding the same text twice.
        final StringBuilder sb = new StringBuilder(description);
        final String message = this.getLocalizedMessage();
        if (message != null && !Objects.equals(message, description))
        {
            sb.append(System.lineSeparator());
            sb.append(message);
        }
        return sb.toString();
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public boolean isWarning() {
        return warning;
    }

    @Nullable
    public static String getDescriptionResId(@Nullable Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        if (throwable instanceof DisplayableException) {
            // Returns the string id of the localized resource, or null for non-displayable
            // throwables and for exceptions created without a resource.
            LocalizedMessages resId = ((DisplayableException) throwable).getDescriptionResId();
            return resId == null ? null : resId.getResId();
        } else {
            return null;
        }
    }

    /**
     * ID локализованногшо описания ошибки (если имеется).
     */
    @Nullable
    public LocalizedMessages getDescriptionResId() {
        return descriptionResId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Uses getMessageOnly instead of the default format, so the description and any distinct
        // message appear.
        return String.format("%s: %s", getClass().getSimpleName(), getMessageOnly());
    }

    /**
     * Collects group, code and body, then creates the exception through the factory in cause or
     * format; unset group and code stay null.
     */
    public static class Builder<TE extends DisplayableException> {
        /**
         * ID локализованногшо описания ошибки (если имеется).
         */
        @NotNull
        private final LocalizedMessages descriptionResId;
        /**
         * Аргументы для вставки в описание ошибки.
         */
        @Nullable
        private final Object[] descriptionArgs;
        /**
         * Фабрика создаваемых исключений.
         */
        @NotNull
        private final ExceptionFactory<TE> exceptionFactory;
        /**
         * Тело сообщения об ошибке.
         */
        @Nullable
        private String messageBody;
        /**
         * Группа ошибки.
         */
        @Nullable
        private ErrorGroup errorGroup;
        /**
         * Код ошибки.
         */
        @Nullable
        private String errorCode;

        protected Builder(@NotNull LocalizedMessages descriptionResId, @Nullable Object[] descriptionArgs, @NotNull ExceptionFactory<TE> exceptionFactory) {
            this.descriptionResId = descriptionResId;
            this.descriptionArgs = descriptionArgs;
            this.exceptionFactory = exceptionFactory;
        }

        /**
         * Код ошибки.
         *
         * @param errorCode код ошибки
         */
        @Contract(pure = true)
        @NotNull
        public Builder<TE> code(@NotNull ErrorCode errorCode) {
            // Overwrites any group set by warning; the last of code and warning wins.
            this.errorGroup = errorCode.getErrorGroup();
            this.errorCode = errorCode.getErrorCode();
            return this;
        }

        /**
         * Предупреждение либо ошибка. Сбрасывает код ошибки.
         *
         * @param warning если {@code true} - предупреждение, иначе ошибка
         */
        @Contract(pure = true)
        @NotNull
        public Builder<TE> warning(boolean warning) {
            // Clears the code because a bare group carries no specific code.
            this.errorGroup = warning ? ErrorGroup.BACK_WARN : ErrorGroup.BACK;
            this.errorCode = null;
            return this;
        }

        /**
         * Тело сообщения об ошибке.
         *
         * @param messageBody тело сообщения об ошибке
         */
        @Contract(pure = true)
        @NotNull
        public Builder<TE> messageBody(@Nullable String messageBody) {
            this.messageBody = messageBody;
            return this;
        }

        /**
         * Создаёт исключение  с форматированием сообщения.
         *
         * @param stringFormat форматер
         * @param args         аргументы для форматирования
         */
        @Contract(pure = true)
        @NotNull
        public TE format(@NonNls @NotNull @PrintFormat String stringFormat, @NonNls @Nullable Object... args) {
            // The formatted text becomes a separate cause exception, not the message body; the
            // message body still defaults to the header.
            final RestoException cause = RestoException.format(stringFormat, args);
            return cause(cause);
        }

        /**
         * Создаёт исключение по причине.
         *
         * @param cause Причина исключения.
         */
        @Contract(pure = true)
        @NotNull
        public TE cause(@Nullable Throwable cause) {
            // Null args pick the overload without formatting arguments.
            final String header = this.descriptionArgs == null
                    ? LocalizationUtil.getMessage(this.descriptionResId)
                    : LocalizationUtil.getMessage(this.descriptionResId, this.descriptionArgs);
            return this.exceptionFactory.newException(
                    Err.class,
                    cause,
                    this.errorGroup,
                    this.errorCode,
                    this.descriptionResId,
                    this.errorGroup == ErrorGroup.BACK_WARN,
                    header,
                    this.messageBody == null ? header : this.messageBody
            );
        }
    }

    /**
     * Фабрика исключений для {@link Builder}.
     *
     * @param <TE> тип исключения
     */
    public interface ExceptionFactory<TE> {
        /**
         * Создаёт исключение.
         *
         * @param errClass          класс кода ошибки
         * @param cause             исключение-причина ошибки
         * @param errorGroup        группа ошибок
         * @param errorCode         код ошибки
         * @param descriptionResId  ID описания ошибки для отображения пользователю
         * @param warning           признак предупреждения
         * @param descriptionHeader сообщение об ошибке для отображения пользователю
         * @param messageBody       подробное сообщение об ошибке
         *
         * @return исключение
         *
         * @see DisplayableException#DisplayableException(Class, Throwable, ErrorGroup, String, LocalizedMessages, boolean, String, String)
         */
        @NotNull
        TE newException(
                @NotNull Class<Err> errClass,
                @Nullable Throwable cause,
                @Nullable @NonNls ErrorGroup errorGroup,
                @Nullable @NonNls String errorCode,
                @Nullable LocalizedMessages descriptionResId,
                boolean warning,
                @Subst("") @NotNull @Nls String descriptionHeader,
                @Subst("") @NotNull @Nls String messageBody);
    }
}
