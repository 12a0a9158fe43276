/*
 * Supplies StoreSessionTemplate instances for StoreSessionTemplate.create, which looks this
 * factory up.
 */
package resto.back.store.recompute;

public interface StoreSessionTemplateFactory {
    StoreSessionTemplate create();
}
