package resto.transfer.csv.export;

import java.util.Map;

import resto.transfer.csv.Field;

/** Интерфейс для способа вывода файлов CSV,
 * например, как ответа в {@link ExportCsvServlet} - см. {@link AbstractExporter#exportAll(DataPresenter)}. */
public interface DataPresenter {

    /**
     * Called once before any write; the CSV presenter writes the header row here.
     */
    void setFields(Iterable<? extends Field> fields);

    void write(Map<Field, String> data);

    /**
     * Number of rows passed to write so far.
     */
    int itemNumber();

}
