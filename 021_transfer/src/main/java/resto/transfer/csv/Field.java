package resto.transfer.csv;

import com.google.common.collect.Sets;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.LocalizationUtil;
import resto.localization.enums.LocalizableDescription;
import resto.localization.enums.LocalizableName;

/**
 * Набор полей при импорте из внешнего источника.
 * <p>
 * Поле имеет имя и описание.
 * Имя выбирается в одном месте в GUI, поэтому должно быть доступно для локализации.
 * Предусмотрено, что значения полей берутся из одного DataSource, который предоставляет суммарный набор полей
 * для всех реализаций импорта.
 * Из-за такого подхода не каждая конкретная реализация импорта может использовать все поля,
 * поэтому используется термин "поля импорта".
 * <p>
 */
public interface Field extends LocalizableName, LocalizableDescription {

    /**
     * Возвращает простое имя значения, которое может использоваться как заголовок поля
     * в CSV файле, "как есть", без локализации.
     */
    default String getEnumSimpleName() {
        // Implementations must be enums, because the cast fails for any other class.
        return ((Enum<?>) this).name();
    }

    /**
     * Имя поля - локализовывается! Если нужно другое поведение, переопределяем метод.
     */
    default String getName() {
        // The localized name depends on the current locale, so CSV headers written in another
        // language will not match.
        return LocalizationUtil.getEnumName((Enum<?>) this);
    }

    /**
     * Описание поля - локализовывается! Если нужно другое поведение, переопределяем метод.
     */
    default String getDescription() {
        return LocalizationUtil.getEnumDescription((Enum<?>) this);
    }

    /** Если значение поля не задано в строке импорта, то ищем в значениях полей, указанных в ссылке.
     * @return ссылки на другие поля импорта, в которых надо искать значение данного поля.
     *         По умолчанию пустой набор.
     */
    @NotNull
    default Set<Field> getAlternativeFields() {
        // A new mutable set is returned on each call, so a caller's changes never affect other
        // fields.
        return Sets.newHashSet();
    }

    /**
     * Обязательность поля. Если поле обязательно и не задано - выбрасываем исключение.
     */
    boolean isRequired();

    /**
     * Иногда одно архивариус содержит {@link Field}'ы, которые взаимоисключающие.
     * Архиваривус имеет функционал фильтрации как по правым, так и по левым {@link Field}'ам в отдельности.
     * Нам требуется, чтобы на определённом множестве {@link Field}'ом можно было выбирать одну из 2-х ветвей,
     * получать список {@link Field}'ов <B>только</B> из выбранной {@link Field}'ам ветви и работать с ним.
     * Этот метод и указывает такую ветвь.
     * 
     * @return тег ветви либо <B>null</B>
     * */
    @Nullable
    String getChoiceCategory();
}
