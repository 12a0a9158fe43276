package resto.db.metadata;

/**
 * Класс обрабатывает классы конвертеров - взаимно обратных преобразователей с данных одного типа в данные другого рода
 *
 */
public class ClassConverterClassRegistry extends SetClassRegistry {
}
