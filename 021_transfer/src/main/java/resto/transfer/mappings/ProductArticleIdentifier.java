/*
 * Mapping identifier that matches products by article number and can also carry a name.
 * Identifiers come either from a ProductTreeEntity through the creator lambda, which uses its num
 * field, or from external text through add. Blank articles produce null on both paths.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.store.ProductTreeEntity;

public class ProductArticleIdentifier extends MappingIdentifier {
  private final String article;
  /**
   * Optional extra data, not part of equals, hashCode, getKey or toString, so identifiers with the
   * same article but different names compare equal.
   */
  private String name;

  public ProductArticleIdentifier(@NotNull String article) {
    this.article = article;
  }

  public ProductArticleIdentifier(@NotNull String article, @Nullable String name) {
    this.article = article;
    this.name = name;
  }

  @NotNull
  public static MappingCreatorEntity getCreatorEntity() {
    return (persisted, entity) -> {
      // Any persisted object that is not a ProductTreeEntity yields null rather than an error; the
      // mapping element argument is not used, and no name is set.
      if (persisted instanceof ProductTreeEntity) {
        ProductTreeEntity product = (ProductTreeEntity) persisted;
        if (!StringUtils.hasText(product.getNum())) return null;
        return new ProductArticleIdentifier(product.getNum());
      }
      return null;
    };
  }

  @Nullable
  public static MappingIdentifier add(@Nullable String article) {
    return add(article, null);
  }

  @Nullable
  public static MappingIdentifier add(@Nullable String article, @Nullable String name) {
    if (!StringUtils.hasText(article))
      return null;

    return new ProductArticleIdentifier(article, name);
  }

  @Override
  @NotNull
  public String getKey() {
    return article;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ProductArticleIdentifier that = (ProductArticleIdentifier) o;
    return Objects.equal(article, that.article);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(article);
  }

  public String getArticle() {
    return article;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "[" + article + "]";
  }
}
