/*
 * Identifies a nomenclature entity by its concrete class together with its number; equals and
 * hashCode use both parts, so a group and a product with the same number are separate keys.
 * FACTORY_FUNCTION builds keys from existing entities for the importer's index.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductTreeEntity;

public class ProductTreeKey {

    static final Function<ProductTreeEntity, ProductTreeKey> FACTORY_FUNCTION = entity -> new ProductTreeKey(entity);

    private final Class<? extends ProductTreeEntity> entityClass;
    private final String num;

    public ProductTreeKey(@NotNull ProductTreeEntity entity) {
        // getClass() returns the runtime class, so these keys equal the ones from getKey only when
        // the entity's class is exactly ProductGroup or Product.
        this(entity.getClass(), entity.getNum());
    }

    public ProductTreeKey(Class<? extends ProductTreeEntity> entityClass, String num) {
        this.entityClass = entityClass;
        this.num = num;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode accepts nulls, so a key with a null number still hashes.
        return Objects.hashCode(entityClass, num);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ProductTreeKey) {
            ProductTreeKey otherKey = (ProductTreeKey) obj;
            return Objects.equal(entityClass, otherKey.entityClass) && Objects.equal(num, otherKey.num);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Class.toString adds a "class " prefix, giving for example "class
        // resto.back.store.Product:10".
        return String.format("%s:%s", entityClass, num);
    }

    public Class<? extends ProductTreeEntity> getEntityClass() {
        return entityClass;
    }

    public String getNum() {
        return num;
    }
}
