package resto.tool.classconverter.javasource;

import com.github.javaparser.javadoc.Javadoc;
import com.github.javaparser.javadoc.JavadocBlockTag;
import com.github.javaparser.javadoc.description.JavadocDescription;
import com.github.javaparser.javadoc.description.JavadocDescriptionElement;
import com.github.javaparser.javadoc.description.JavadocInlineTag;

import java.lang.reflect.Member;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the parsed Javadoc of a class, enum, field, enum constant or method into documentation text
 * of the target language. Every line of the result but the first is started with the indent; the
 * first one gets it from the converter's own {@link #convertJavadoc}.
 */
public abstract class JavadocConverter {
    /**
     * The platform separator, so the output differs between Windows and other systems.
     */
    protected static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * \R matches \n, \r\n (counted as one break), \r and the Unicode line breaks.
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\\R");

    /**
     * Put in front of every output line; set before each declaration is converted.
     */
    @NotNull
    protected String indent = "";

    /**
     * Converts the whole Javadoc of a declaration.
     *
     * @param javadoc the Javadoc, null when the declaration has none
     * @param prefix  text to put before the description, null for none
     * @param cls     the class whose source holds the declaration
     * @param member  the field or method documented, null for the class itself
     * @return the documentation lines, or an empty string when there is nothing to write
     */
    @NotNull
    protected abstract String convertJavadoc(@Nullable Javadoc javadoc, @Nullable String prefix,
                                             @NotNull Class<?> cls, @Nullable Member member);

    @NotNull
    protected abstract String convertInlineTag(@NotNull JavadocInlineTag inlineTag,
                                               @NotNull Class<?> cls, @Nullable Member member);

    @NotNull
    protected abstract String convertBlockTag(@NotNull JavadocBlockTag blockTag,
                                              @NotNull Class<?> cls, @Nullable Member member);

    /**
     * Converts a description: its text is kept line by line (see {@link #splitToLines}), its inline
     * tags ({@code {@link ...}}, {@code {@code ...}}...) go through {@link #convertInlineTag}.
     */
    @NotNull
    protected String convertDescription(@NotNull JavadocDescription description,
                                        @NotNull Class<?> cls, @Nullable Member member) {
        StringBuilder sb = new StringBuilder();
        // Elements are kept in order. The output of an inline tag is appended as is and not passed
        // through splitToLines.
        for (JavadocDescriptionElement element : description.getElements()) {
            if (element instanceof JavadocInlineTag) {
                sb.append(convertInlineTag((JavadocInlineTag) element, cls, member));
            } else {
                sb.append(splitToLines(element.toText()));
            }
        }
        return sb.toString();
    }

    /**
     * Joins the lines of a text so that each one after the first starts with the indent; the
     * whitespace around each line is dropped. For example "a\n   b" with indent "/// " gives
     * "a" + LINE_SEPARATOR + "/// b".
     */
    @NotNull
    protected String splitToLines(@NotNull String text) {
        // Limit -1 keeps trailing empty parts, so "a\n" gives "a" + LINE_SEPARATOR + indent.
        String[] lines = LINE_BREAK_PATTERN.split(text, -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append(LINE_SEPARATOR).append(indent);
            }
            String line = lines[i];
            // The first and the last part may join an inline tag on the same line, so the space
            // towards that tag is kept.
            if (i > 0) {
                line = line.stripLeading();
            }
            if (i < lines.length - 1) {
                line = line.stripTrailing();
            }
            sb.append(line);
        }
        return sb.toString();
    }

    @NotNull
    protected static String wrapWithQuotes(@NotNull String text) {
        // For example "id" becomes "\"id\"". The text itself is not escaped.
        return '"' + text + '"';
    }

    public void setIndent(@NotNull String indent) {
        // Takes effect from the next line written. The first line's indent is up to
        // convertJavadoc.
        this.indent = indent;
    }
}
