package resto.tool.classconverter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.rpc.ServiceCaller;

/** Базовый класс для всех генераторов кода */
public abstract class BaseCodeGenerator {
    @NotNull protected final ErrorsHolder errorsHolder = new ErrorsHolder();

    /**
     * Конвертация классов нотации Java в исходный код где генерация всех классов.
     *
     * @param classes
     *      Список конвертируемых классов.
     * @param services
     *      Список удаленных сервисов.
     */
    public final void convert(@NotNull Collection<Class<?>> classes, @NotNull Collection<ServiceCaller<?>> services) {
        // Subclasses record problems in errorsHolder instead of stopping at the first one; all of
        // them are thrown together after conversion ends.
        convertImpl(classes, services);
        if (errorsHolder.hasErrors())
            throw errorsHolder.generateSummaryException();
    }

    protected abstract void convertImpl(@NotNull Collection<Class<?>> classes, @NotNull Collection<ServiceCaller<?>> services);

    @NotNull
    public ErrorsHolder getErrorsHolder() {
        return errorsHolder;
    }
}
