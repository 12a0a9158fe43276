/*
 * Checks CollectionsUtil.getSortedByDependency. Each element must come after the elements it
 * depends on, and the third argument chooses whether a cycle throws or is broken.
 */
package resto.utils.collect;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import resto.RestoException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Ordering by dependency, as for entity classes (cycles allowed) and for products by their
 * assembly chart ingredients (cycles refused).
 */
public class CollectionsUtilTest {

    @Test
    public void dependenciesComeFirst() {
        Multimap<String, String> dependencies = HashMultimap.create();
        dependencies.put("cake", "cream");
        dependencies.put("cream", "milk");
        // outside is not among the elements being sorted, so it does not appear in the result.
        dependencies.put("cream", "outside");

        // The input cake, cream, milk comes out reversed, with milk first because nothing it
        // depends on is in the list.
        assertEquals(Arrays.asList("milk", "cream", "cake"),
                CollectionsUtil.getSortedByDependency(Arrays.asList("cake", "cream", "milk"), dependencies, true));
    }

    @Test
    public void cycleIsRefusedOrBroken() {
        Multimap<String, String> dependencies = HashMultimap.create();
        dependencies.put("a", "b");
        dependencies.put("b", "a");
        dependencies.put("c", "a");
        List<String> elements = Arrays.asList("c", "a", "b");

        try {
            CollectionsUtil.getSortedByDependency(elements, dependencies, true);
            fail();
        } catch (RestoException expected) {
        }

        // With false the a-b cycle is broken in some order; only c has a fixed place, last,
        // because it depends on a and nothing depends on it.
        List<String> sorted = CollectionsUtil.getSortedByDependency(elements, dependencies, false);
        assertEquals(3, sorted.size());
        assertTrue(sorted.containsAll(elements));
        assertEquals("c", sorted.get(2));
    }
}
