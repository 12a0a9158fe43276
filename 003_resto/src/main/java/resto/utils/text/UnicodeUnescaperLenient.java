package resto.utils.text;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

/**
 * Like commons-lang UnicodeUnescaper, turns a backslash, one or more 'u', an optional '+' and four
 * hex digits into that character (backslash-u-0041 gives 'A'), but leaves a backslash-u that is not
 * followed by four hex digits as it is instead of throwing, so text that merely contains such a
 * sequence survives unescaping.
 */
public class UnicodeUnescaperLenient extends CharSequenceTranslator {

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        // Returning 0 tells CharSequenceTranslator nothing was consumed here, so the character is
        // copied unchanged.
        if (input.charAt(index) != '\\' || index + 1 >= input.length() || input.charAt(index + 1) != 'u') {
            return 0;
        }
        // consume optional additional 'u' chars, then an optional '+'
        int i = 2;
        while (index + i < input.length() && input.charAt(index + i) == 'u') {
            i++;
        }
        if (index + i < input.length() && input.charAt(index + i) == '+') {
            i++;
        }
        // Too few characters left after the 'u's and '+', e.g. a trailing backslash-u-1-2, leaves
        // the text as it is.
        if (index + i + 4 > input.length()) {
            return 0;
        }
        CharSequence unicode = input.subSequence(index + i, index + i + 4);
        for (int j = 0; j < unicode.length(); j++) {
            if (Character.digit(unicode.charAt(j), 16) < 0) {
                return 0;
            }
        }
        // Four hex digits always fit one char (0 to 0xFFFF). The count covers backslash, 'u's, '+'
        // and digits: backslash, "uu+0041" consumes 8.
        out.write((char) Integer.parseInt(unicode.toString(), 16));
        return i + 4;
    }
}
