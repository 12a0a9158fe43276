/*
 * Represents a 128-bit record ID as two longs and converts it between text, java.util.UUID and a
 * 16-byte database layout. next() builds new IDs from two parts: a per-JVM constant, made once in
 * the static block from the local IP, the MAC addresses, randomness and the start time, and a
 * counter seeded from the clock. parseUUID accepts either dashed hex or a quoted name; a quoted
 * name goes through an MD5 digest. toByteArray and fromByteArray are exact inverses. The static
 * counter is the only shared mutable state, and only the synchronized next() changes it.
 */
package resto.db;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Function;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.util.BytesHelper;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Идентификатор записи в БД.
 */
@JsonSerialize(using = GuidSerializer.class)
@JsonDeserialize(using = GuidDeserializer.class)
@XmlJavaTypeAdapter(value = GuidXmlStringAdapter.class)
@NonNls
public final class Guid implements Serializable, Comparable<Guid> {

    /**
     * This is declared above the static block, so it is already set when that block logs failures;
     * static initializers run in textual order.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Matches only the 36-character 8-4-4-4-12 dashed hex form, in either letter case.
     */
    public static final Pattern PATTERN_GUID = Pattern.compile("(?i)^([0-9A-F]){8}-([0-9A-F]){4}-([0-9A-F]){4}-([0-9A-F]){4}-([0-9A-F]){12}$");

    /**
     * parseUUID removes every dash with this, so it also accepts 32 bare hex digits, or dashes in
     * any position.
     */
    private static final Pattern PATTERN_MINUS = Pattern.compile("-");

    /**
     * Сколько байт содержит массив, в котором хранится Guid
     */
    private static final int BYTE_ARRAY_LENGTH = 128 / 8;
    /**
     * Размер GUIDa при конвертации в строку
     */
    public static final int ID_STR_LENGTH = 36;

    public static final Guid EMPTY;

    /**
     * Значение, которое дополняется текущим значением (счётчиком) для создания нового ID.
     */
    private static final long IPJVM;
    /**
     * При каждом вызове {@link #next()} увеличивается на единицу с учётом текущего времени.
     */
    private static long counter = 0;

    /**
     * Delegates to parseUUID(String), so null or empty input gives null rather than an exception.
     */
    public static final Function<String, Guid> PARSE_FUNCTION = str -> parseUUID(str);

    static {
        // These random ints are kept as fallbacks when the IP or MAC lookup below fails.
        Random random = new Random();

        int ipadd = random.nextInt();
        int mac = random.nextInt();

        try {
            ipadd = BytesHelper.toInt(InetAddress.getLocalHost().getAddress());
        } catch (Exception e) {
            LOG.error.format(e, "Cannot determine IP address, guid's may be not unique across network");
        }

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                // Interfaces with no hardware address, or one shorter than 4 bytes, add nothing;
                // each other address is added onto the random start.
                byte[] hardwareAddress = interfaces.nextElement().getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length >= 4) {
                    mac += BytesHelper.toInt(hardwareAddress);
                }
            }
        } catch (Exception e) {
            LOG.error.format(e, "Cannot determine MAC address, guid's may be not unique across network");
        }

        // For JVM/machine we need XOR of all three random components
        // The start time is added shifted left by 24 bits, with its lowest 24 bits cleared
        IPJVM = ((ipadd ^ mac ^ random.nextInt()) + ((System.nanoTime() << 24) & ~0xFFFFFFL));

        EMPTY = Guid.parseUUID("00000000-0000-0000-0000-000000000000");
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * Возвращает следующий ID, с учётом даты и ID запросившего их компьютера.
     * <p>
     * Каждой миллисекунде соответствует диапазон из 65536 (2^16) значений счётчика.
     *
     * @return следующий ID генерируемый сервером
     */
    public static synchronized Guid next() {
        // Low 16 bits are zero at the beginning of range
        if ((counter & 0xffff) == 0) {
            // Update the counter with the current time
            while (true) {
                // Puts the current millisecond count in the upper bits, which leaves 2^16 counter
                // values for each millisecond.
                long value = ((System.currentTimeMillis()) << 16) & ~0xFFFFL;
                // Spins while the clock is behind the counter. For example, once all 65536 values
                // of millisecond M are used, counter sits at (M+1)<<16 and waits here while the
                // clock still reads M; the same wait happens if the clock moves backwards.
                if (value >= counter) {
                    counter = value;
                    break;
                }
                Thread.yield();
            }
        }
        // Increment the counter
        counter++;
        // The high half is fixed for the JVM, so IDs stay distinct within one process only because
        // the counter keeps growing; the first ID of each range has its low 16 bits equal to 1.
        return new Guid(IPJVM, counter);
    }

    /**
     * Конвертирует ID в строку стандартного вида.
     *
     * @param id ID сущности
     * @return строка со стандартным представлением ID, например
     * "9d80f741-7849-11e1-bfc4-e0cb4eaf1557", или null для null
     */
    @Nullable
    public static String formatUUID(@Nullable Guid id) {
        return id == null ? null : id.format();
    }

    @Nullable
    public static String formatUUID(@Nullable UUID id) {
        return id == null ? null : id.toString();
    }

    /**
     * Преобразует ID в UUID
     *
     * @param id ид
     * @return UUID, эквивалентный ID
     */
    public static UUID toUUID(Guid id) {
        return new UUID(id.getMostSignificantBits(), id.getLeastSignificantBits());
    }

    @Nullable
    public static UUID toUuidNullable(@Nullable Entity entity) {
        Guid id = EntityUtil.getIdSafe(entity);
        return id == null ? null : id.toUUID();
    }

    /**
     * Генерирует ID по строке (md5 от имени, взятого в кавычки).
     *
     * @param name имя
     * @return гуид записи с соответствующим именем
     */
    @NotNull
    public static Guid named(String name) {
        // The leading quote sends parseUUID down its MD5 branch, so equal names always give equal
        // IDs; the quotes are part of the hashed text.
        Guid guid = parseUUID("'" + name + "'");
        if (LOG.isTraceEnabled()) {
            LOG.trace("Guid named " + name + ": " + guid);
        }
        assert guid != null;
        return guid;
    }

    @NotNull
    public static Guid parseUUID(@NotNull UUID uuid) {
        return fromUUID(uuid);
    }

    @Nullable
    @Contract("!null -> !null")
    public static Guid parseUUID(@Nullable String str) {
        // StringUtils.isEmpty covers both null and "", so both return null, while any other
        // unparsable text throws.
        if (StringUtils.isEmpty(str)) return null;

        BigInteger bigInteger;
        if (str.charAt(0) == '\'') {
            try {
                // The digest of the whole quoted string is read as a hex number, and any failure
                // is rewrapped as a RestoException.
                bigInteger = new BigInteger(Util.md5(str), 16);
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Could not generate named guid: %s", str);
            }
        } else {
            String hexStr = PATTERN_MINUS.matcher(str).replaceAll("");
            // After the dashes are removed, exactly 32 characters must remain; BigInteger then
            // rejects any character that is not hex.
            if (hexStr.length() != 32)
                throw RestoException.format("Can't parse guid: %s", str);
            try {
                bigInteger = new BigInteger(hexStr, 16);
            } catch (NumberFormatException e) {
                throw RestoException.wrap(e).format("Can't parse guid: %s", str);
            }
        }

        // longValue keeps the low 64 bits and the shifted value gives the high 64; for example,
        // "00000000-0000-0001-0000-000000000002" yields high 1 and low 2.
        long low = bigInteger.longValue();
        long high = bigInteger.shiftRight(64).longValue();

        return new Guid(high, low);
    }

    /**
     * Генерирует byte массив для хранения guid в БД.
     * <p>
     * Младшие 8 байт записываются в прямом порядке (big endian), старшие 8 байт
     * разбиваются на группы 4-2-2, и байты каждой группы записываются в обратном порядке.
     */
    public static byte[] toByteArray(@NotNull Guid id) {
        byte[] bytes = new byte[BYTE_ARRAY_LENGTH];

        long l = id.getLeastSignificantBits();

        // The low 64 bits fill bytes 8 to 15, most significant byte first.
        for (int i = 0; i < 8; i++) {
            bytes[BYTE_ARRAY_LENGTH - 1 - i] = (byte) (l & 0xFF);
            l >>= Byte.SIZE;
        }

        // The high 64 bits are split into groups of 4, 2 and 2 bytes, and each group is
        // byte-reversed; for example, high 0x0011223344556677 gives bytes 0 to 7 as 33 22 11 00 55
        // 44 77 66.
        l = id.getMostSignificantBits();
        bytes[6] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[7] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[4] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[5] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[0] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[1] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[2] = (byte) (l & 0xFF);
        l >>= Byte.SIZE;
        bytes[3] = (byte) (l & 0xFF);
        return bytes;
    }

    @Contract("null -> null; !null -> !null")
    @Nullable
    public static Guid fromByteArray(@Nullable byte[] bytes) {
        if (bytes == null) return null;
        // Any length other than 16 is rejected.
        if (bytes.length != BYTE_ARRAY_LENGTH) {
            throw RestoException.format("Illegal uuid identifier length: %s",
                    new BigInteger(bytes).toString(16));
        }

        long low = 0;
        // Bytes 8 to 15 are read back big-endian into the low half; the & 255 mask stops a
        // negative byte from sign-extending into the higher bits.
        for (int i = 0; i < 8; i++) {
            low <<= 8;
            low |= bytes[8 + i] & 255;
        }

        // Rebuilds the high half in the same reversed 4-2-2 group order that toByteArray wrote.
        long high = 0;
        high |= bytes[3] & 255;
        high <<= 8;
        high |= bytes[2] & 255;
        high <<= 8;
        high |= bytes[1] & 255;
        high <<= 8;
        high |= bytes[0] & 255;
        high <<= 8;
        high |= bytes[5] & 255;
        high <<= 8;
        high |= bytes[4] & 255;
        high <<= 8;
        high |= bytes[7] & 255;
        high <<= 8;
        high |= bytes[6] & 255;

        return new Guid(high, low);
    }

    private final long mostSignificantBits;
    private final long leastSignificantBits;

    public Guid(long mostSignificantBits, long leastSignificantBits) {
        this.mostSignificantBits = mostSignificantBits;
        this.leastSignificantBits = leastSignificantBits;
    }

    public long getMostSignificantBits() {
        return mostSignificantBits;
    }

    public long getLeastSignificantBits() {
        return leastSignificantBits;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Guid guid = (Guid) o;

        if (leastSignificantBits != guid.leastSignificantBits) return false;
        if (mostSignificantBits != guid.mostSignificantBits) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the four 32-bit halves together; >> binds tighter than ^, so each long contributes
        // both its top and bottom halves.
        return (int) (mostSignificantBits >> 32 ^ mostSignificantBits ^ leastSignificantBits >> 32 ^ leastSignificantBits);
    }

    @Override
    public int compareTo(@NotNull Guid val) {
        // Compares as signed longs, so an ID whose first hex digit is 8 to F sorts before one
        // starting with 0, unlike the order of their strings.
        int result = Long.compare(mostSignificantBits, val.mostSignificantBits);
        return result == 0 ? Long.compare(leastSignificantBits, val.leastSignificantBits) : result;
    }


    /**
     * @return строка со стандартным представлением ID, см. {@link #format()}
     */
    @Override
    public String toString() {
        return format();
    }

    @NotNull
    public String format() {
        // Goes through java.util.UUID, which gives the 36-character lower-case dashed form that
        // ID_STR_LENGTH describes.
        return toUUID().toString();
    }

    @NotNull
    public static Guid randomGuid(Random random) {
        byte[] byteArray = new byte[BYTE_ARRAY_LENGTH];
        // The 16 random bytes become the whole 128-bit value; fromByteArray never returns null for
        // a non-null array, so requireNonNull never throws here.
        random.nextBytes(byteArray);
        return Objects.requireNonNull(fromByteArray(byteArray));
    }

    @Nullable
    public static byte[] nullSafeToByteArray(@Nullable Guid guid) {
        return guid == null ? null : toByteArray(guid);
    }

    public UUID toUUID() {
        return Guid.toUUID(this);
    }

    public static Guid fromUUID(UUID id) {
        return new Guid(id.getMostSignificantBits(), id.getLeastSignificantBits());
    }

    @Nullable
    public static Guid fromString(String id) {
        return Guid.parseUUID(id);
    }
}
