/*
 * Round-trips test entities through EntityRecord xml. Each test builds entities, takes
 * createRecord(...).getXml(), wraps that xml in a new EntityRecord through load, and deserializes
 * it with an UpdatableConversionContext, whose EntityManager resolves references. All of this runs
 * inside withLocator, which supplies an xml cache holder, a class registry, a default
 * EntityManager proxy and caches that keep nothing. Dish covers plain, enum, list, date and
 * reference fields; Plate holds a Portion, which is cached but not persisted.
 */
package resto.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import resto.RestoException;
import resto.core.MapServiceLocator;
import resto.core.RestoServiceLocator;
import resto.db.loaders.PersistedEntityLoader;
import resto.db.metadata.SetClassRegistry;
import resto.utils.DateInfo;
import resto.utils.caching.ObjectsCache;
import resto.utils.caching.ObjectsCacheRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Entities stored as xml in EntityRecord rows and read back, as the entity loaders do.
 */
public class EntityXmlTest {

    /**
     * An enum field checks that enum values survive the round trip; Kind is kept out of the class
     * registry in withLocator.
     */
    enum Kind { HOT, COLD }

    @RootCachedEntity(loader = PersistedEntityLoader.class)
    static class Dish extends PersistedEntity {
        String name;
        int weight;
        Kind kind;
        /**
         * Initialised here so that tags.addAll works on a freshly built Dish.
         */
        List<String> tags = new ArrayList<>();
        DateInfo served;
        /**
         * A reference to another persisted entity; the xml holds only its id.
         */
        Dish garnish;

        Dish() {
        }

        Dish(Guid id) {
            super(id);
        }
    }

    /** A part of an entity that is cached but not persisted on its own. */
    @RootCachedEntity(loader = PersistedEntityLoader.class)
    static class Portion extends CachedEntity {
        int grams;

        Portion() {
        }

        Portion(Guid id) {
            super(id);
        }

        /**
         * Portion holds no items of its own, so the count is 0.
         */
        @Override
        public int getItemsCount() {
            return 0;
        }
    }

    @RootCachedEntity(loader = PersistedEntityLoader.class)
    static class Plate extends PersistedEntity {
        Portion portion;

        Plate() {
        }

        Plate(Guid id) {
            super(id);
        }
    }

    @Test
    public void recordXmlReadsBackTheEntity() {
        withLocator(() -> {
            Dish dish = new Dish(Guid.next());
            // Cyrillic letters together with '&' and '<' check that non-ASCII text and markup
            // characters survive escaping and come back unchanged.
            dish.name = "Борщ & <soup>";
            dish.weight = 350;
            dish.kind = Kind.HOT;
            dish.tags.addAll(Arrays.asList("soup", "beet"));
            // A fixed instant, so the served value can be compared exactly after the round trip.
            dish.served = new DateInfo(new Date(0));

            // The context gets no EntityManager; garnish is null in this test, so there is no
            // reference to resolve.
            Dish read = (Dish) load(dish.getId(), EntityRecord.createRecord(dish).getXml(), false)
                    .deserialize(UpdatableConversionContext.newInstance(null));

            assertEquals(dish.getId(), read.getId());
            assertEquals(dish.name, read.name);
            assertEquals(350, read.weight);
            assertEquals(Kind.HOT, read.kind);
            assertEquals(dish.tags, read.tags);
            assertEquals(dish.served, read.served);
        });
    }

    @Test
    public void referenceIsStoredAsIdAndReadAsTheManagersEntity() {
        withLocator(() -> {
            Dish garnish = new Dish(Guid.next());
            garnish.name = "rice";
            Dish dish = new Dish(Guid.next());
            dish.garnish = garnish;
            String xml = EntityRecord.createRecord(dish).getXml();
            // The xml must not contain the garnish's name, which shows that the garnish was
            // written as a reference and not nested.
            assertFalse(xml, xml.contains("rice"));

            // This manager answers only get calls whose second argument is the garnish's id; every
            // other call returns null.
            EntityManager entityManager = (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {EntityManager.class},
                    (proxy, method, args) -> method.getName().equals("get") && garnish.getId().equals(args[1]) ? garnish : null);
            Dish read = (Dish) load(dish.getId(), xml, false).deserialize(UpdatableConversionContext.newInstance(entityManager));

            // assertSame requires the manager's own instance, not an equal copy built from the
            // xml.
            assertSame(garnish, read.garnish);
        });
    }

    @Test
    public void deletedColumnWinsOverXml() {
        withLocator(() -> {
            Dish dish = new Dish(Guid.next());
            // The dish itself is not deleted, but the record is built with deleted set to true, so
            // the flag on the record decides the result.
            Dish read = (Dish) load(dish.getId(), EntityRecord.createRecord(dish).getXml(), true)
                    .deserialize(UpdatableConversionContext.newInstance(null));
            assertTrue(read.isDeleted());
        });
    }

    @Test
    public void xmlOfAnotherIdIsRefused() {
        withLocator(() -> {
            Dish dish = new Dish(Guid.next());
            try {
                // The xml carries the dish's id while the record is given a fresh Guid, so
                // deserialize must throw a RestoException that mentions Invalid entity id.
                load(Guid.next(), EntityRecord.createRecord(dish).getXml(), false)
                        .deserialize(UpdatableConversionContext.newInstance(null));
                fail();
            } catch (RestoException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Invalid entity id"));
            }
        });
    }

    /**
     * A by-value copy, as a transaction keeps for rollback, copies the parts that are not
     * persisted entities themselves, so later edits of the part do not reach the copy.
     */
    @Test
    public void byValueCopyKeepsNonPersistedParts() {
        withLocator(() -> {
            Plate plate = new Plate(Guid.next());
            plate.portion = new Portion(Guid.next());
            plate.portion.grams = 200;
            // deepCloneAndWrap makes the copy, and value() unwraps it.
            Plate backup = ByValue.deepCloneAndWrap(plate).value();
            // The original's portion is changed after cloning; backup still reads 200 only if the
            // portion was copied rather than shared.
            plate.portion.grams = 300;
            assertEquals(200, backup.portion.grams);
        });
    }

    private static EntityRecord load(Guid id, String xml, boolean deleted) {
        // The type name is always taken from Dish, since every record in these tests holds a Dish.
        return new EntityRecord(id, EntityRecord.getTypeName(Dish.class), xml, 0, deleted);
    }

    /**
     * The services XMLConverter looks up. Enums are left out of the class registry: its metadata
     * reflects on java.lang.Enum, which Java 17 refuses without --add-opens java.base/java.lang.
     */
    private static void withLocator(Runnable test) {
        MapServiceLocator locator = new MapServiceLocator();
        locator.add(new XmlCacheHolder<PersistedEntity, String>(false));
        locator.add(new SetClassRegistry(Arrays.<Class<?>>asList(Dish.class, Plate.class, Portion.class)));
        // The default EntityManager equals only itself and uses the identity hash; every other
        // method returns null.
        locator.add(Proxy.newProxyInstance(EntityXmlTest.class.getClassLoader(), new Class<?>[] {EntityManager.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : null));
        locator.add(newObjectsCacheRegistry());
        // The test body runs with this locator installed as the source of services.
        RestoServiceLocator.runWithLocator(locator, test);
    }

    private static ObjectsCacheRegistry newObjectsCacheRegistry() {
        try {
            // The three-cache constructor is not public, so it is reached through reflection with
            // setAccessible.
            Constructor<ObjectsCacheRegistry> constructor = ObjectsCacheRegistry.class.getDeclaredConstructor(
                    ObjectsCache.class, ObjectsCache.class, ObjectsCache.class);
            constructor.setAccessible(true);
            return constructor.newInstance(new NoCache<>(), new NoCache<>(), new NoCache<>());
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into an AssertionError, which fails the test that
            // called withLocator.
            throw new AssertionError(e);
        }
    }

    /**
     * get hands back its argument, so nothing is cached or shared between lookups or tests.
     */
    private static class NoCache<T> implements ObjectsCache<T> {
        @Override public T get(T val) { return val; }
        @Override public void clear() { }
        @Override public int successRatioPercent() { return 0; }
        @Override public long getRequestsCount() { return 0; }
    }
}
