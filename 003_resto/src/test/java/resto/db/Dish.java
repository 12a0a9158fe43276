package resto.db;

import resto.db.loaders.PersistedEntityLoader;

/**
 * An entity kept in memory and in the common entity table, as most of the server's are.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Dish extends PersistedEntity {
    public String name;
    public int price;

    Dish() {
    }

    public Dish(String name, int price) {
        // Each dish made this way gets a new id.
        this(Guid.next(), name, price);
    }

    /**
     * Lets a test give an existing id, as MemoryTransactionTest does to make a second entity with
     * one id.
     */
    Dish(Guid id, String name, int price) {
        super(id);
        this.name = name;
        this.price = price;
    }
}
