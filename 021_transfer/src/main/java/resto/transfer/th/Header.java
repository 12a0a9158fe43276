/*
 * Builds and writes the header block that opens each export file. It holds a "Received: from"
 * line, a timestamp, a "To:" line, a Message-ID and a blank separator line. The exporter creates
 * it with the current local time and writes it before any record.
 */
package resto.transfer.th;

import java.io.PrintWriter;

import org.joda.time.LocalDateTime;

/**
 * Заголовок с информацией об отправителе.
 *
 */
public class Header {
    private final LocalDateTime date;
    private final String fromAddress;
    private final String toAddress;
    private final String messageId;
    private final String fromPOS;

    public Header(final LocalDateTime date, final String fromAddress, final String toAddress, final String fromPOS) {
        this.date = date;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.fromPOS = fromPOS;
        // Message-ID is the hex hash of the date, a dot, the date as yyMMddhhmmss, '@', and the
        // POS name. It is computed once, so it matches the date passed in.
        messageId = Integer.toHexString(date.hashCode()) + '.' +  date.toString("yyMMddhhmmss") + '@' + fromPOS;
    }

    /**
     * Записывает заголовок в указанный поток вывода
     * @param printWriter поток вывода
     */
    public void write(final PrintWriter printWriter) {
        printWriter.println("Received: from " + getFromAddress());
        // The timestamp line starts with a space and puts two spaces between the date and the
        // 24-hour time.
        printWriter.println(date.toString(" dd/MM/yy  HH:mm:ss"));
        printWriter.println("To: " + getToAddress());
        printWriter.println("Message-ID: <" + getMessageId() + ">");
        // The blank line separates the header from the first record line.
        printWriter.println();
    }

    public LocalDateTime getDate() {
        return date;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFromPOS() {
        return fromPOS;
    }
}
