package resto.utils.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Обертка для PrintWriter, которая перед форматированием (в методах format и sprintf)
 * преобразует аргументы типа BigDecimal в double.
 *
 * <p> Дополнительной фичей является возможность явного задания шрифта.
 */
public class StringPrintWriter extends PrintWriter {
    /**
     * Starts at 0 for the no-argument constructor; the Writer constructors set 1 or a given value
     * without printing a tag.
     */
    private int font = 0;

    /**
     *  Создает его с менеджером вывода по умолчанию StringWriter и задает шрифт 0.
     */
    public StringPrintWriter() {
        super(new StringWriter());
    }

    /**
     *  Создает его с переданным уже менеджером и задает ему шрифт.
     *
     * @param out менеджер вывода
     *  @param font шрифт для менеджера вывода.
     */
    public StringPrintWriter(final Writer out, final int font) {
        super(out);
        this.font = font;
    }

    /**
     *  Создает его с переданным уже менеджером и задает ему шрифт 1.
     *
     * @param out менеджер вывода
     */
    public StringPrintWriter(final Writer out) {
        this(out, 1);
    }

    /**
     * Делает то же, что и метод sprintf у СИ-шного Printf.
     *
     * @param text выводимая строка в виде шаблона
     * @param objects список аргументов
     * @return форматированная строка
     */
    public static String sprintf(final String text, final Object... objects) {
        // The caller's varargs array is changed in place, so an array passed in explicitly keeps
        // doubles instead of BigDecimals afterwards.
        prepareArgs(objects);
        return String.format(text, objects);
    }

    /**
     * {@inheritDoc}
     *
     * @see java.util.Formatter
     */
    @Override
    public PrintWriter format(@NotNull final String string, final Object... objects) {
        prepareArgs(objects);

        return super.format(string, objects);
    }

    private static void prepareArgs(final Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            // Conversion to double can lose precision for large or long-scale values, for example
            // 0.1 becomes the nearest double.
            if (objects[i] instanceof BigDecimal) {
                final BigDecimal val = ((BigDecimal) objects[i]);
                objects[i] = val.doubleValue();
            }
        }
    }

    /**
     * Закрывает.
     */
    @Override
    public void close() {
        try {
            // Only the underlying writer is closed, and its IOException is rethrown unchecked
            // because close() in PrintWriter declares none.
            this.out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Выводит тег шрифта и запоминает его как текущий.
     *
     * @param font шрифт
     */
    public void setFont(final int font) {
        // The tag is printed even when the font has not changed, so calling this twice with the
        // same value writes the tag twice.
        this.print("<f" + font + ">");
        if (this.font != font) {
            this.font = font;
        }
    }

    /**
     * Возвращает текущий шрифт для менеджера вывода.
     * @return текущий шрифт.
     */
    public int getFont() {
        return font;
    }

    /**
     * Считывает форматированное сообщение из объекта с менеджером вывода в виде строки.
     * @return отформатированное сообщение
     */
    @Override
    public String toString() {
        // This returns the text only when the writer is a StringWriter; for any other Writer it
        // returns that writer's own toString().
        return out.toString();
    }
}
