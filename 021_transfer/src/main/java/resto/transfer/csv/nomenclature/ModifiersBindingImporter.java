/*
 * Binds modifiers to existing nomenclature elements from an import file, replacing their old
 * bindings rather than adding to them. getKey takes the product-code column as the row key, and
 * createNewEntity refuses unknown codes. getOrCreateEntity clears an element's modifiers the first
 * time this importer instance returns it, so later rows for the same element do not clear it
 * again. clearExisting instead clears modifiers on every non-deleted element.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.ProductTreeEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.ChoiceBinding;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.Field;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/**
 * Обеспечивает привязку модификаторов к блюдам номенклатуры.
 */
public class ModifiersBindingImporter extends AbstractImporter<ProductTreeEntity,
    String, ModifiersBindingImporter> {

    private final static RestoLogger LOG = RestoLogger.getLogger();

    private ChoiceBinding currentBinding;

    /**
     * Holds the elements already reset during this importer's lifetime; membership decides whether
     * clearing happens.
     */
    private final Set<ProductTreeEntity> updatedProducts = Sets.newHashSet();

    public ModifiersBindingImporter() {
        this(RestoServiceLocator.get(EntityManager.class));
    }

    protected ModifiersBindingImporter(@NotNull EntityManager entityManager) {
        super(ProductTreeEntity.class, ImmutableList.copyOf(ModifiersBindingFormat.values()),
                ProductTreeEntity.FUNCTION_NUM,
                LocalizationUtil.getMessage(RestoServerResources.ModifiersDishes),
                LocalizationUtil.getMessage(RestoServerResources.ImportBindingsModifiers),
                "modifiers", entityManager);
    }

    @NotNull
    @Override
    protected ProductTreeEntity getOrCreateEntity(Map<Field, String> fieldValues) {
        ProductTreeEntity entity = super.getOrCreateEntity(fieldValues);
        // A null from the base lookup fails here with a NullPointerException before it can reach
        // the set.
        Validate.notNull(entity);
        // Set.add returns true only on the first row for an entity. Example: two rows for dish D
        // clear D's modifiers on the first row only, not on the second.
        if (updatedProducts.add(entity)) {
            entity.clearModifiers();
        }
        return entity;
    }

    @Override
    protected String getKey(Map<Field, String> fieldValues) {
        return fieldValues.get(ModifiersBindingFormat.PRODUCT_CODE);
    }

    @Override
    protected Product createNewEntity(String key, Map<Field, String> fieldValues) {
        // An unknown product code always ends in an illegal-argument error carrying that code, and
        // no element is created.
        throw Exceptions.illegalArgument(
                LocalizationUtil.getMessage(RestoServerErrors.ElementWasNotFoundWithPartNumberNomenclature),
                key);
    }

    @NotNull
    @Override
    protected Iterable<ProductTreeEntity> getExistingEntities() {
        return getEntityManager().getAllNotDeletedCopy(ProductTreeEntity.class);
    }

    @Override
    protected ModifiersBindingImporter getAssistant() {
        return this;
    }

    void setCurrentBinding(ChoiceBinding binding) {
        this.currentBinding = binding;
    }

    public ChoiceBinding getCurrentBinding() {
        return currentBinding;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    @Override
    public void clearExisting() {
        Iterable<ProductTreeEntity> productTreeEntities = getExistingEntities();
        for (ProductTreeEntity productTreeEntity : productTreeEntities) {
            productTreeEntity.clearModifiers();
        }
        // The logged count covers every non-deleted element, whether or not it had bindings.
        // Iterables.size walks the collection a second time to get it.
        LOG.info(String.format("Cleared modifier bindings for %d nomenclature elements.",
                Iterables.size(productTreeEntities)));
    }
}
