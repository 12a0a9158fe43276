/*
 * Turns a CSV file into rows keyed by import field, using the file's first line as the column
 * header. setFields must be called before read, because it builds the map from header name to
 * field that read relies on. When the fields are set, the header is checked for enum simple names.
 * If any column matches one, those names are used; otherwise the fields' localized names are used.
 * Each read then looks up every mapped name in the next row.
 */
package resto.transfer.csv;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.CSVReader;
import resto.utils.Exceptions;

/**
 * Данные из CSV файла.
 * <p> 
 * В первой строке файла должен быть набор полей. Недостающие поля
 * в последующих строках считаются не переданными.
 * <p>
 */
public class CsvDataSource implements DataSource {

    private final CSVReader reader;    
    private Collection<? extends Field> fields;
    private Map<String, Field> fieldNames;
    
    /**
     * Конструктор.
     * @param reader читатель данных
     * @param delimiter разделитель полей
     * @param maskQuotes маскирование кавычек
     * @throws IOException ошибка чтения файла 
     */
    public CsvDataSource(Reader reader, String delimiter, boolean maskQuotes) throws IOException {
        this.reader = new CSVReader(reader, delimiter, maskQuotes);
    }

    @Override
    public void setFields(Collection<? extends Field> fields) {
        // The fields are kept here, but read works only from fieldNames.
        this.fields = fields;
        initFieldNames(fields);
    }

    @Override
    @Nullable
    public Map<Field, String> read() {
        if ( fieldNames == null ) {
            throw Exceptions.illegalState("Import format configuration was not set. It's a bug!");            
        }
        try {
            reader.makeHeaderUpperCase();
            final Properties properties = reader.readRow();
            if ( properties == null )
                return null;
            
            final Map<Field, String> result = Maps.newHashMap();
            // Every configured field gets an entry, so callers can tell a missing column from an
            // empty one.
            for ( Map.Entry<String, Field> entry : fieldNames.entrySet()) {                
                final String fieldName = entry.getKey();
                final Field field = entry.getValue();
                // Lookup uses the upper-case name to match the header, which was upper-cased just
                // above. A field with no column in the file gets null, as the DataSource contract
                // requires.
                final String value = properties.getProperty(fieldName.toUpperCase());
                result.put(field, value);
            }
            return result;
        } catch (IOException e) {
            throw RestoException.rethrow(e);
        }
    }
    
    private void initFieldNames(Collection<? extends Field> fields) {
        // Collectors.toMap throws IllegalStateException if two fields share a simple name. The
        // localized branch below does the same for shared names.
        Map<String, Field> simpleNames = fields.stream()
                .collect(Collectors.toMap(Field::getEnumSimpleName, Function.identity()));

        // если заголовок содержит простые имена полей, используем их, иначе локализованные
        if (!Collections.disjoint(simpleNames.keySet(), Arrays.asList(reader.getHeader()))) {
            fieldNames = simpleNames;
        } else {
            fieldNames = fields.stream()
                    .collect(Collectors.toMap(Field::getName, Function.identity()));
        }
    }

    @Override
    public int itemNumber() {
        return reader.getRowNum()-1;
    }
}
