/*
 * Checks that resolving entity classes from a set holding only Menu also takes in its nested data
 * class Line, which is never passed in.
 */
package resto.db;

import java.util.Collections;

import org.junit.Test;

import resto.TestServer;

import static org.junit.Assert.assertTrue;

/**
 * The entity classes found among the given ones.
 */
public class EntityClassesResolverTest {

    @DataClass
    public static class Menu {
        @DataClass
        public static class Line {
        }
    }

    @Test
    public void nestedDataClassOfAcceptedClassIsAdded() {
        TestServer.ServerClasses resolver = new TestServer.ServerClasses(Collections.singleton(Menu.class));
        assertTrue(resolver.getEntityClasses().contains(Menu.class));
        assertTrue(resolver.getEntityClasses().contains(Menu.Line.class));
    }
}
