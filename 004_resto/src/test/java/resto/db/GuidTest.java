/*
 * Checks that Guid parses and formats the canonical text form, converts to and from its 16-byte
 * database form, and that no two PredefinedGuids share an id.
 */
package resto.db;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import resto.RestoException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GuidTest {

    @Test
    public void parsesAndFormatsTheCanonicalForm() {
        Guid guid = Guid.parseUUID("9D80F741-7849-11E1-BFC4-E0CB4EAF1557");
        // Upper-case input is accepted, and format writes lower case.
        assertEquals("9d80f741-7849-11e1-bfc4-e0cb4eaf1557", guid.format());
        assertEquals(guid, Guid.parseUUID(guid.format()));
    }

    @Test
    public void refusesBadStrings() {
        // An empty string gives null rather than an exception.
        assertNull(Guid.parseUUID(""));
        // One hex digit short.
        assertRefused("9d80f741-7849-11e1-bfc4-e0cb4eaf155");
        // The first character is not a hex digit.
        assertRefused("zd80f741-7849-11e1-bfc4-e0cb4eaf1557");
    }

    private static void assertRefused(String str) {
        try {
            Guid.parseUUID(str);
            fail(str);
        } catch (RestoException e) {
            // The message is exactly "Can't parse guid: " followed by the input.
            assertEquals("Can't parse guid: " + str, e.getMessage());
        }
    }

    /**
     * Stored ids keep the uniqueidentifier byte order: the first three groups little-endian.
     */
    @Test
    public void bytesForTheDatabase() {
        Guid guid = Guid.parseUUID("00112233-4455-6677-8899-aabbccddeeff");
        // Traced: 00112233 becomes 33 22 11 00, 4455 becomes 55 44, 6677 becomes 77 66, and the
        // last eight bytes keep their written order.
        byte[] bytes = {0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
                (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff};
        assertArrayEquals(bytes, Guid.toByteArray(guid));
        assertEquals(guid, Guid.fromByteArray(bytes));
    }

    /** Each predefined record has an id of its own, so none is found in place of another. */
    @Test
    public void predefinedIdsAreDistinct() {
        Set<Guid> ids = new HashSet<>();
        for (PredefinedGuids predefined : PredefinedGuids.values()) {
            // Set.add returns false on a repeat, and the message then names the constant whose id
            // is repeated.
            assertTrue(predefined.name(), ids.add(predefined.getId()));
        }
    }
}
