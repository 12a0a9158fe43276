/*
 * Identifies a product by the pair of its article number and name, and both must hold text. The
 * creator entity derives such an identifier from a stored Product, and add builds one from raw
 * strings. Equality and hashing use both fields, so two identifiers match only when article and
 * name are both equal, which lets them serve as map or set keys. getKey is not supported, so
 * callers must compare whole identifiers rather than a single string key.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.db.PersistedEntity;
import resto.transfer.MappingElement;

/**
 * По артикулу и наименованию продукта
 */
public class ProductArticleNameIdentifier extends MappingIdentifier {
    /**
     * Product article, taken from Product.getNum() by the creator entity.
     */
    private final String article;
    private final String name;

    public ProductArticleNameIdentifier(@NotNull String article, @NotNull String name) {
        this.article = article;
        this.name = name;
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {

        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {
                // Any entity that is not a Product yields null.
                if (sourceEntity instanceof Product) {
                    Product product = (Product)sourceEntity;
                    boolean hasNums = StringUtils.hasText(product.getNum());
                    boolean hasName = StringUtils.hasText(product.getName());
                    // Both values must have text, so a product with num "A-1" and a blank name
                    // gives no identifier.
                    if (!(hasNums && hasName))
                        return null;

                    return new ProductArticleNameIdentifier(product.getNum(), product.getName());
                }
                return null;
            }
        };
    }


    @Nullable
    static public MappingIdentifier add(@Nullable String article, @Nullable String name)  {

        // hasText rejects null, empty and whitespace-only strings, so "  " for either argument
        // returns null instead of an identifier.
        if (!(StringUtils.hasText(article) && StringUtils.hasText(name)))
            return null;

        return new ProductArticleNameIdentifier(article, name);
    }

    @Override
    public @NotNull String getKey() {
        // Always throws, because this identifier has two parts and no single string key.
        throw new DisplayableException("getKey not supportted for ProductArticleIdentifier");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductArticleNameIdentifier that = (ProductArticleNameIdentifier) o;

        return Objects.equal(article, that.article)
                && Objects.equal(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(article, name);
    }

    public String getArticle() {
        return article;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints the name before the article, the reverse of the constructor order.
        return '['+name+", "+article+']';
    }
}
