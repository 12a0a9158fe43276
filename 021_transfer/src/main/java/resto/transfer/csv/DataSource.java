package resto.transfer.csv;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Источник данных для импорта.
 */

public interface DataSource {
    
    /**
     * Задает набор полей, которые нужно прочесть.
     * @param fields набор полей
     */
    void setFields(Collection<? extends Field> fields);
    
    /** 
     * Читает данные. Возвращает null, если больше нет данных. 
     * <p>
     * Данные представлены как ассоциативный массив, 
     * где ключ = поле, значение = значение поля, которое надо загрузить.
     * <p>
     * Значение равно null, если поле отсутствует в данных.
     * @return данные или null.
     */
    @Nullable 
    Map<Field, String> read();
    
    /**
     * Текущий номер элемента данных. Нумерация с 1. 
     */
    int itemNumber();
    
}
