/*
 * Extends the log4j PatternParser with three extra conversion characters, T, S and s, each mapped
 * to a shortened converter. Every other character goes to the base parser.
 */
package resto.utils.log4j;

import org.apache.log4j.helpers.PatternParser;

import resto.utils.log4j.pattern.CategoryShortenedPatternConverter;
import resto.utils.log4j.pattern.StacktraceShortenedPatternConverter;
import resto.utils.log4j.pattern.ThreadNameShortenedPatternConverter;

@SuppressWarnings("unused")
public class RestoPatternParser extends PatternParser {

    public RestoPatternParser(final String pattern) {
        super(pattern);
    }

    @Override
    protected void finalizeConverter(final char c) {
        // Case matters here, because 'S' and 's' select different converters. Any character not
        // listed keeps its standard log4j meaning.
        switch (c) {
            case 'T':
                // shortened thread name
                currentLiteral.setLength(0);
                addConverter(new ThreadNameShortenedPatternConverter(formattingInfo));
                break;

            case 'S':
                // shortened category name or class name
                currentLiteral.setLength(0);
                addConverter(new CategoryShortenedPatternConverter(formattingInfo));
                break;

            case 's':
                // shortened stacktrace
                currentLiteral.setLength(0);
                addConverter(new StacktraceShortenedPatternConverter(formattingInfo));
                break;

            default:
                super.finalizeConverter(c);
        }
    }
}
