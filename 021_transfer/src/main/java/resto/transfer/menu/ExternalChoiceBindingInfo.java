/*
 * Binds a product, referenced by GUID or article, to a list of modifiers. toInternal builds lookup
 * arguments with ExternalMenuItem.getMappingArgs, passing null as the first argument. It then
 * resolves an existing product, never creating one, and throws a displayable error when none
 * matches. Finally it applies the modifier list to that product with ExternalMenuItem.setModifiers
 * and returns it.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.validator.NotNull;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.mappings.MappingArgs;

@DataClass
public class ExternalChoiceBindingInfo {

    @DefaultNull
    Guid productGuid;

    @DefaultNull
    String productArticle;

    /**
     * Starts as an empty list, so a binding with no modifiers reaches setModifiers with an empty
     * list.
     */
    @NotNull
    List<ExternalModifier> modifier = Lists.newArrayList();

    public Guid getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(Guid productGuid) {
        this.productGuid = productGuid;
    }

    public String getProductArticle() {
        return productArticle;
    }

    public void setProductArticle(String productArticle) {
        this.productArticle = productArticle;
    }

    public List<ExternalModifier> getModifier() {
        return modifier;
    }

    public void setModifier(List<ExternalModifier> modifier) {
        this.modifier = modifier;
    }

    public static Product toInternal(ExternalChoiceBindingInfo external, ImportResolvingStrategy resolvingStrategy) {
        MappingArgs mappingArgs = ExternalMenuItem.getMappingArgs(null, external.productGuid, external.productArticle);
        Product product = resolvingStrategy.tryGetEntity(Product.class, mappingArgs);
        if (product == null) {
            // The message names only the article, even when the lookup also used the GUID.
            throw new DisplayableException("Can't find product with article: " + external.productArticle);
        }
        ExternalMenuItem.setModifiers(product, external.modifier, resolvingStrategy);
        return product;
    }
}
