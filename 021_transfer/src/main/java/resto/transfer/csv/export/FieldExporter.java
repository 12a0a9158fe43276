package resto.transfer.csv.export;

import org.jetbrains.annotations.NotNull;

import resto.transfer.csv.Field;

/** {@link Field}, описанный как часть {@link AbstractExporter}, который и генерирует значения этой колонки. */
public interface FieldExporter<T, A> extends Field {

    /**
     * Returns this column's text for one item; the exporter supplies aux.
     */
    String getValue(@NotNull T item, A aux);

}
