/*
 * Reads tabular data as a header of column names plus one Properties object per row.
 */
package resto.utils;

import java.io.IOException;
import java.util.Properties;

public interface TableDataReader {

    String[] getHeader();

    Properties readRow() throws IOException;

    void close() throws IOException;
}
