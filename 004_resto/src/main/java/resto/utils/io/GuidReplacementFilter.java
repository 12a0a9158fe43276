package resto.utils.io;

import com.google.common.base.Function;

import java.nio.charset.Charset;
import java.util.Map;

import resto.db.Guid;

/**
 * Фильтр, заменяющий GUID-идентификаторы в строковом представлении на другие GUID-идентификаторы, согласно переданной в конструктор таблице соответствий.
 * Для работы фильтра требуется, чтобы кодировка была ASCII-совместимой (например, в UTF-8 или CP866),
 * а GUID-идентификатор был записан в строковом представлении из 36 символов (шестнадцатеричные цифры и дефисы).
 */
public class GuidReplacementFilter extends ByteByByteFilter {

    /**
     * Длина GUID в строковом представлении.
     */
    private static final int UUID_LENGTH = 36;
    
    /**
     * Holds a run of hex digits and hyphens seen so far; it never grows beyond 36 characters,
     * because it is flushed as soon as it reaches that length or a non-GUID character arrives.
     */
    private final StringBuffer stringBuffer = new StringBuffer(UUID_LENGTH);

    private Function<Guid, Guid> guidReplacementFunction;

    /**
     * Создает фильтр с использованием переданной таблицы соответствий.
     * 
     * @param guidReplacementMap таблица соответствий
     */
    public GuidReplacementFilter(Map<Guid, Guid> guidReplacementMap) {
        this(guidReplacementMap::get);
    }

    /**
     * Создает фильтр с использованием переданной функции замены.
     *
     * @param guidReplacementFunction функция замены; возвращает null, если гуид не следует заменять.
     */
    public GuidReplacementFilter(Function<Guid, Guid> guidReplacementFunction) {
        this.guidReplacementFunction = guidReplacementFunction;
    }
    
    @Override
    protected byte[] filterByte(byte b) {
        byte[] result = EMPTY;
        // беззнаковое значение, чтобы байты вне ASCII проходили через буфер без изменений
        char c = (char) (b & 0xFF);

        // A run longer than 36 valid characters is split at every 36th one, and each 36-character
        // chunk is checked on its own against the GUID pattern.
        if(isCharValidForGuid(c)) {
            stringBuffer.append(c);
            
            if (stringBuffer.length() == UUID_LENGTH) {
                // Exactly 36 hex digits with no hyphens also reaches this point; the pattern check
                // keeps such a run from being parsed.
                if (Guid.PATTERN_GUID.matcher(stringBuffer).matches()) {
                    Guid id = Guid.parseUUID(stringBuffer.toString());
                    Guid replacement = guidReplacementFunction.apply(id);
                    if (replacement != null) {
                        // The replacement is assumed to format to the same ASCII layout, so
                        // flushing it through ISO-8859-1 yields one byte per character.
                        stringBuffer.replace(0, stringBuffer.length(), replacement.format());
                    }
                }
                result = flushBuffer();
            }
        } else {
            // The terminating character is appended after the held run so the output keeps the
            // input order.
            if (stringBuffer.length() > 0) {
                stringBuffer.append(c);
                result = flushBuffer();
            } else {
                // The shared oneByte array is returned and overwritten on the next call, so the
                // caller must copy it before calling again; filter() does so.
                result = oneByte;
                result[0] = b;
            } 
        }

        return result;
    }

    /**
     * Извлекает байты имеющиеся в буфере фильтра. Вызывается и после последнего блока данных,
     * иначе удержанные в конце данных цифры и дефисы будут потеряны.
     * 
     * @return байты из буфера фильтра
     */
    public byte[] flushBuffer() {
        // ISO-8859-1 maps chars 0..255 back to the same byte values, undoing the (b & 0xFF)
        // widening; for example byte 0xC3 becomes char 'Ã' and is written back as 0xC3.
        byte[] result = stringBuffer.toString().getBytes(Charset.forName("ISO-8859-1"));
        stringBuffer.delete(0, stringBuffer.length());
        return result;
    }

    /**
     * Character.digit also accepts non-ASCII digits, but every char here is at most 0xFF, so only
     * 0-9, a-f and A-F pass.
     */
    private static boolean isCharValidForGuid(char c) {
        return c == '-' || Character.digit(c, 16) >= 0;
    }
}
