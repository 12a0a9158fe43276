package resto.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Values that reports group amounts by, as map keys.
 */
public class MapKeyTest {

    @Test
    public void dateInfoKeysOneDay() {
        Map<DateInfo, Integer> byDay = new HashMap<>();
        byDay.merge(new DateInfo(date(2024, Calendar.FEBRUARY, 29, 0, 1)), 1, Integer::sum);
        byDay.merge(new DateInfo(date(2024, Calendar.FEBRUARY, 29, 23, 59)), 1, Integer::sum);
        byDay.merge(new DateInfo(date(2024, Calendar.MARCH, 1, 0, 0)), 1, Integer::sum);

        assertEquals(2, byDay.size());
        assertEquals(Integer.valueOf(2), byDay.get(new DateInfo(date(2024, Calendar.FEBRUARY, 29, 12, 0))));
        assertEquals(date(2024, Calendar.FEBRUARY, 29, 0, 0), new DateInfo(date(2024, Calendar.FEBRUARY, 29, 18, 30)).toDate());
    }

    @Test
    public void pairKeysByBothValues() {
        Map<Pair<String, String>, Integer> sums = new HashMap<>();
        sums.merge(Pair.create("store", null), 1, Integer::sum);
        sums.merge(Pair.create("store", null), 1, Integer::sum);

        assertEquals(Integer.valueOf(2), sums.get(Pair.create("store", null)));
        assertNotEquals(Pair.create("store", null), Pair.create("store", "size"));
    }

    private static java.util.Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }
}
