package resto.back.store;

import resto.db.DataClass;

/**
 * How a product made by an assembly chart is written off when sold: as itself (assembled
 * beforehand) or by its ingredients directly; DEFAULT leaves it to the store settings.
 */
@DataClass
public enum ProductWriteoffStrategy {
    /**
     * Not a way of writing off in itself: it defers to the store settings.
     */
    DEFAULT,
    ASSEMBLE,
    DIRECT
}
