package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Класс, содержащий данную аннотацию, собирается и разбирается через {@link VersionedObjectAssembler}.
 * Интерпретация дополнительных колонок определяется в классе, указанном в {@link #converter()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
    // The converter's extra columns follow the main class's columns in the assembled data.
    ElementType.FIELD,
    ElementType.TYPE,
})
@SuppressWarnings("unused")
public @interface VersionedElement {

    /**
     * Возвращает класс конвертера, производный от {@link VersionedConverter}.
     * @return класс конвертера
     */
    Class<? extends VersionedConverter<?>> converter();

}
