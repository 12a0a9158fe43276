package resto.tool.classconverter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.rpc.ServiceCaller;

/**
 *
 * Базовый класс для генераторов классов протокола
 *
 */
public abstract class BaseCodeGenerator {
    /**
     * Список ошибок и предупреждений.
     */
    @NotNull
    protected final ErrorsHolder errorsHolder = new ErrorsHolder();

    /**
     * Конвертирует классы и сервисы.
     *
     * @param classes    классы
     * @param interfaces сервисы
     */
    public final void convert(@NotNull Collection<Class<?>> classes, @NotNull Collection<ServiceCaller<?>> interfaces) {

        // Subclasses record problems in errorsHolder and do not throw, so all of them are reported
        // together.
        convertImpl(classes, interfaces);

        if (errorsHolder.hasErrors()) {
            // One summary exception is thrown after the whole run if any error was recorded.
            throw errorsHolder.generateSummaryException();
        }
    }

    protected abstract void convertImpl(@NotNull Collection<Class<?>> classes,
                                        @NotNull Collection<ServiceCaller<?>> interfaces);

    @NotNull
    public ErrorsHolder getErrorsHolder() {
        return errorsHolder;
    }
}
