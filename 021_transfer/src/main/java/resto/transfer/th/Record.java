/*
 * Base for export lines: formatRecord puts the two-digit type code, a space, then the subclass
 * body.
 */
package resto.transfer.th;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

abstract class Record {

    abstract byte getRecordTypeCode();

    @NotNull
    abstract String formatRecordBody(Formatter formatter);

    final String formatRecord() {
        // A fresh US-locale Formatter per call prints dot decimals and keeps earlier output out.
        return String.format(
                "%02d %s",
                getRecordTypeCode(),// Код типа записи
                formatRecordBody(new Formatter(Locale.US))
        );
    }

    public static void main(String[] args) {

        System.out.println(String.format(Locale.US, "%02.2f", BigDecimal.ONE));

    }

}
