/*
 * Checks that DayTime parses hours:minutes text and formats it with two-digit hours, as "8:05"
 * becomes "08:05".
 */
package resto.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DayTimeTest {

    @Test
    public void textIsHoursThenMinutes() {
        assertEquals(new DayTime(12, 30), new DayTime("12:30"));
        assertEquals("08:05", new DayTime("8:05").format());
    }
}
