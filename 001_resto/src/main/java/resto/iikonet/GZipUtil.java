/*
 * Converts text to gzip bytes and back, with or without a Base64 wrapper. compressAndEncode and
 * decodeAndDecompress are inverses: the text is encoded as UTF-8, gzipped, then Base64-encoded,
 * and undone in reverse order. isCompressed checks the Base64 prefix so a caller can tell
 * compressed payloads from plain ones before decoding. IOExceptions are rethrown as
 * RuntimeException.
 */
package resto.iikonet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public final class GZipUtil {

    @NotNull
    public static byte[] compress(@NotNull String str) {
        try (ByteArrayOutputStream obj = new ByteArrayOutputStream()) {
            // The inner try closes gzip before obj.toByteArray() because the gzip trailer (CRC and
            // length) is only written on close; reading earlier would return truncated,
            // undecodable data.
            try (GZIPOutputStream gzip = new GZIPOutputStream(obj)) {
                gzip.write(str.getBytes("UTF-8"));
            }

            return obj.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to zip content", e);
        }
    }

    @NotNull
    public static byte[] compressAndEncode(@NotNull String str) {
        byte[] tmp = compress(str);
        return Base64.getEncoder().encode(tmp);
    }

    @NotNull
    public static String decodeAndDecompress(@NotNull byte[] data) {
        String str;

        try {
            // Invalid Base64 makes the decoder throw IllegalArgumentException, which is not caught
            // and escapes unwrapped.
            byte[] decoded = Base64.getDecoder().decode(data);

            try (ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
                 GZIPInputStream gzip = new GZIPInputStream(bais)) {
                byte[] decompressedData = IOUtils.toByteArray(gzip);
                str = new String(decompressedData, "UTF-8");
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to unzip content", e);
        }

        return str;
    }

    // "H4sI" is how the gzip header starts once Base64-encoded
    public static boolean isCompressed(byte[] compressed) {
        // Requiring more than 10 bytes keeps the four index reads in bounds. Raw gzip bytes start
        // with 0x1f 0x8b, so they return false here.
        return (compressed.length > 10) && (compressed[0] == 'H') && (compressed[1] == '4') && (compressed[2] == 's') && (compressed[3] == 'I');
    }

    @NotNull
    public static String decompress(@NotNull InputStream stream) {
        String result;
        // Closing the GZIPInputStream also closes the caller's stream.
        try (GZIPInputStream zis = new GZIPInputStream(stream)) {
            byte[] uncompressed = IOUtils.toByteArray(zis);
            result = new String(uncompressed, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Failed to unzip content", e);
        }

        return result;
    }
}
