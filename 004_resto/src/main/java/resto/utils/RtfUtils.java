/*
 * Converts between plain text and RTF. toRtf escapes the text and wraps it in a minimal rtf1
 * group. toPlainText parses RTF with Swing's RTFEditorKit and returns the resulting document text.
 */
package resto.utils;

import java.io.StringReader;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import resto.RestoException;

public class RtfUtils {

    /**
     * Преобразует символы, которые не входят в кодировку ASCII в формат RTF
     */
    public static String escapeUnicode(String s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c > 127) {
                result.append(String.format("\\u%d?", s.codePointAt(i)));
                continue;
            }

            // Braces and backslash are RTF control characters, so each gets a backslash before it.
            // A newline becomes \par followed by a space, which ends the control word.
            switch (c) {
                case '{':
                    result.append("\\{");
                    break;
                case '}':
                    result.append("\\}");
                    break;
                case '\\':
                    result.append("\\\\");
                    break;
                case '\n':
                    result.append("\\par ");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    public static String addHeader(String s) {
        // The text is inserted unchanged, so it must already be escaped.
        return String.format("{\\rtf1 %s}", s);
    }

    /**
     * Преобразовать plaintext в RTF
     */
    public static String toRtf(String s) {
        return addHeader(escapeUnicode(s));
    }

    /**
     * Преобразовать RTF в plaintext
     */
    public static String toPlainText(String s) {
        RTFEditorKit rtfParser = new RTFEditorKit();
        Document document = rtfParser.createDefaultDocument();
        try {
            rtfParser.read(new StringReader(s), document, 0);
            return document.getText(0, document.getLength());
        } catch (Exception e) {
            // Any parse or text-extraction failure is rethrown as a RestoException.
            throw RestoException.rethrow(e);
        }
    }
}
