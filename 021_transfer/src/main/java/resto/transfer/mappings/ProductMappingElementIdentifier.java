/*
 * Identifies a product by the numeric id of an external mapping element, together with a flag
 * telling whether that element is of the modifier type. The creator entity reads both values from
 * the MappingElement passed alongside a Product, so it needs that element and returns null without
 * it. add builds one directly from an id and a flag. Equality and hashing use both fields, so the
 * same id as a modifier and as a non-modifier gives two different identifiers. getKey always
 * throws.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.db.PersistedEntity;
import resto.transfer.MappingConst;
import resto.transfer.MappingElement;

/**
 * По расшаренному элементу екипер
 */
public class ProductMappingElementIdentifier extends MappingIdentifier
        implements IMappingElementIdentifier {

    private final int id;
    private final boolean modifier;

    public ProductMappingElementIdentifier(int id, boolean modifier) {
        this.id = id;
        this.modifier = modifier;
    }

    @NotNull
    static public MappingIdentifier add(int id, boolean modifier)  {
        return new ProductMappingElementIdentifier(id, modifier);
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {
        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {
                if (sourceEntity instanceof Product) {
                    Product product = (Product)sourceEntity;
                    // Without an external element there is no id to read, so no identifier is
                    // produced.
                    if(externalMapElement == null) {
                        return null;
                    }
                    // The flag is true only when the element type equals the name of the
                    // R_KEEPER_MODIFIER constant.
                    boolean isModifier = externalMapElement.getElementType().equals(MappingConst.R_KEEPER_MODIFIER.getName());
                    // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so
                    // "0x1F" gives 31 and "010" gives 8. A non-numeric id throws
                    // NumberFormatException.
                    return new ProductMappingElementIdentifier(Integer.decode(externalMapElement.getExternalElementId()), isModifier);
                }
                return null;
            }
        };
    }

    @NotNull
    @Override
    public String getKey() {
        throw new DisplayableException("getKey not supportted for ProductMappingElementIdentifier");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductMappingElementIdentifier that = (ProductMappingElementIdentifier) o;

        // Objects.equal boxes the primitives here, and the result matches a plain == test on id
        // and modifier.
        return Objects.equal(id, that.id)
                && Objects.equal(modifier, that.modifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, modifier);
    }

    @Override
    public String toString() {
        return "["+id+", "+modifier+"]";
    }
}
