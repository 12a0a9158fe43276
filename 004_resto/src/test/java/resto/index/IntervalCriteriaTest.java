/*
 * Tests IntervalCriteria.merge on pairs of integer intervals. It checks that the merged interval
 * keeps each bound's inclusion from the input that supplies it, and that intervals touching only
 * at a value both exclude stay apart.
 */
package resto.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IntervalCriteriaTest {

    @Test
    public void mergeKeepsTheBoundsOfItsInputs() {
        // [2,5] and [1,3] overlap, so given in that order they still give the single interval
        // [1,5].
        assertEquals(Arrays.asList(IntervalCriteria.betweenInclusive(1, 5)),
                merge(IntervalCriteria.betweenInclusive(2, 5), IntervalCriteria.betweenInclusive(1, 3)));
        // (1,5) and [1,3] give [1,5): the bound 1 is included because [1,3] includes it, and 5
        // stays excluded.
        assertEquals(Arrays.asList(IntervalCriteria.betweenIncludingLower(1, 5)),
                merge(IntervalCriteria.betweenExclusive(1, 5), IntervalCriteria.betweenInclusive(1, 3)));
        // [1,3) and [3,5] touch at 3, which the second includes, so they join into [1,5].
        assertEquals(Arrays.asList(IntervalCriteria.betweenInclusive(1, 5)),
                merge(IntervalCriteria.betweenIncludingLower(1, 3), IntervalCriteria.betweenInclusive(3, 5)));
    }

    /** Two open ends at the same value leave that value out, so the intervals stay apart. */
    @Test
    public void mergeKeepsIntervalsApartThatMeetAtAnExcludedValue() {
        List<IntervalCriteria<Integer>> apart = Arrays.asList(IntervalCriteria.betweenExclusive(1, 3),
                IntervalCriteria.betweenExclusive(3, 5));
        assertEquals(apart, merge(apart.get(0), apart.get(1)));
    }

    @SafeVarargs
    private static List<IntervalCriteria<Integer>> merge(IntervalCriteria<Integer>... intervals) {
        // Copies the intervals into a resizable ArrayList instead of passing the fixed-size
        // Arrays.asList view over the varargs array.
        return IntervalCriteria.merge(new ArrayList<>(Arrays.asList(intervals)));
    }
}
