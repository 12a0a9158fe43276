package resto.db;

/**
 * Сущность, имеющая список позиций (items).
 *
 */
public interface CachedEntityWithItems {

    /**
     * Количество позиций сущности в блоке Items.
     */
    int getItemsCount();
}
