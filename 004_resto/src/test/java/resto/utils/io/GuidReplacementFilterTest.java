/*
 * Checks that GuidReplacementFilter replaces a mapped guid in streamed ASCII bytes and gives back
 * any tail it holds when flushed.
 */
package resto.utils.io;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

import resto.db.Guid;

import static org.junit.Assert.assertEquals;

public class GuidReplacementFilterTest {

    /** Hex digits held at the end of the input come out when the filter is flushed. */
    @Test
    public void heldTailIsFlushedAtTheEnd() {
        Guid from = Guid.parseUUID("00112233-4455-6677-8899-aabbccddeeff");
        Guid to = Guid.parseUUID("ffeeddcc-bbaa-9988-7766-554433221100");
        GuidReplacementFilter filter = new GuidReplacementFilter(Collections.singletonMap(from, to));
        // The text ends in "12", hex digits the filter holds back. Only the filter output joined
        // with flushBuffer equals the input with from replaced by to.
        String out = new String(filter.filter((from.format() + " sum=12").getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII)
                + new String(filter.flushBuffer(), StandardCharsets.US_ASCII);
        assertEquals(to.format() + " sum=12", out);
    }
}
