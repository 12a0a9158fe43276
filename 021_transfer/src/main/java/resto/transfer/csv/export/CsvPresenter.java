package resto.transfer.csv.export;

import java.io.PrintWriter;
import java.util.Map;

import resto.RestoException;
import resto.transfer.csv.Field;

/** CSV-реализация {@link DataPresenter} для вывода файлов CSV как ответа постепенно один за другим в {@link ExportCsvServlet}.
 * NOTE: не закрываем {@link #writer}, так как имеем один принтрайтер для всех, кто хочет что-то в ответ писать - их нельзя закрывать так сразу необдуманно. */
public class CsvPresenter implements DataPresenter {

    private final PrintWriter writer;
    private final String separator;
    private Iterable<? extends Field> fields;
    private int row;

    /**
     * The writer is never closed here because other code writes to the same response.
     */
    public CsvPresenter(PrintWriter writer, String separator) {
        this.writer = writer;
        this.separator = separator;
    }

    @Override
    public void setFields(Iterable<? extends Field> fields) {
        this.fields = fields;
        // Every name, including the last, is followed by the separator, so fields A,B with ";"
        // give the header "A;B;".
        for (Field field : fields) {
            writer.print(field);
            writer.print(separator);
        }
        writer.println();
    }

    @Override
    public void write(Map<Field, String> data) {
        // Counted before writing, so a row that fails mid-write is still included in itemNumber.
        row++;
        try {
            // setFields must be called first; otherwise fields is null here.
            for (Field field : fields) {
                // A field absent from data is printed as the text "null".
                writer.print(data.get(field));
                writer.print(separator);
            }
            writer.println();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    @Override
    public int itemNumber() {
        return row;
    }


}
