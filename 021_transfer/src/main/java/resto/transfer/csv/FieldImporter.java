package resto.transfer.csv;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Field} of an import format that knows how its value goes into the imported object, or
 * how the value of a row is found.
 *
 * @param <T> the type of the imported objects
 * @param <A> the assistant of the import (usually the importer itself)
 */
public interface FieldImporter<T, A> extends Field {

    /**
     * Puts the value of the field into the object. Formats that only find values ({@link #findValue})
     * leave the object as it is.
     *
     * @param object    the object of the row
     * @param value     the value of the field in the row, null when the row lacks it
     * @param assistant the assistant of the import
     * @param row       the values of all the fields of the row
     */
    default void updateObject(@NotNull T object, String value, A assistant, Map<Field, String> row) {
    }

    /**
     * The value that the row gives for the field: by default its text.
     */
    default Object findValue(A assistant, Map<Field, String> row) {
        // Rows are keyed by the fields themselves, so the field looks itself up. The result is
        // null when the row lacks it.
        return row.get(this);
    }
}
