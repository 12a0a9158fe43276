package resto.utils.io;

import org.apache.commons.collections.primitives.ArrayByteList;
import org.apache.commons.collections.primitives.ByteList;

/**
 * Абстрактный потоковый фильтр, обрабатывающий входящий массив байт побайтово.
 *
 * <p>Наследники этого класса должны имплементировать метод обработки одного байта,
 * после чего "просто" вызываются внутри метода обработки массива байт.
 * <p>Внутренний массив байт <code>oneByte</code> и метод <code>filterByte</code>, являются защищенными (protected) и доступны для наследников.
 */
public abstract class ByteByByteFilter implements StreamFilter {

    /**
     * Пустой массив байт
     */
    protected static final byte[] EMPTY = new byte[0];

    /**
     * Массив на один байт (каждый раз его используем повторно)
     */
    protected final byte[] oneByte = new byte[1];

    /**
     * Буфер
     */
    private final ByteList buffer = new ArrayByteList();

    /**
     * Фильтрует по байтам.
     */
    @Override
    public byte[] filter(byte[] b) {
        // The buffer is shared across calls, so one instance must not filter two arrays at once;
        // it is cleared first so bytes from the previous call never leak into this result.
        buffer.clear();

        for(byte i: b) {
            byte[] filtered = filterByte(i);
            
            // A subclass may return an empty array to hold bytes back, or several bytes to release
            // earlier held ones, so the output length can differ from the input length.
            for(byte w: filtered) {
                buffer.add(w);
            }
        }

        return buffer.toArray();
    }

    /**
     * Фильтрует байт нужным образом
     * @param b байт
     * @return отфильтрованный массив байт
     */
    protected abstract  byte[] filterByte(byte b);
}
