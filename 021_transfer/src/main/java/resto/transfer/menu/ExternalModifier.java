/*
 * Carries one dish modifier binding between the internal ChoiceBinding and the export format.
 * toInternal resolves the referenced modifier to a product or a product group through the given
 * resolving strategy and copies the amounts and the required flag onto a new binding. toExternal
 * goes the other way and yields null when the modifier has no integer external key. Fields marked
 * DefaultNull mean "not specified", and toInternal then falls back to lookup order or binding
 * defaults.
 */
package resto.transfer.menu;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.ChoiceBinding;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.mappings.MappingArgs;

/**
 * Класс, используемый для передачи модификаторов блюда
 */
@DataClass
public class ExternalModifier {

    private int modifierId;     // id модификатора в случае, если экспорт работает с модификаторами

    private BigDecimal maxAmount; // максимальное количество для данного модификатора

    private BigDecimal minAmount; // минимальное количество для данного модификатора

    @DefaultNull
    private Boolean isGroupModifier; // является ли модификатор ссылкой на группу модификаторов

    @DefaultNull
    private String externalType; // тип внешней сущности, соответствующей модификатору

    @DefaultNull
    private Guid productId; // id продукта

    private String productArticle; // идентификатор продукта во внешней системе, в качестве которого выставлен артикул

    @DefaultNull
    private Boolean required; // является ли модификатор обязательным

    public ExternalModifier() {
    }

    public ExternalModifier(int modifierId, BigDecimal maxAmount, BigDecimal minAmount) {
        this.modifierId = modifierId;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
    }

    /**
     * Leaves modifierId at 0, so toInternal then builds its mapping arguments with the id string
     * "0" next to the article.
     */
    public ExternalModifier(String productArticle, BigDecimal maxAmount, BigDecimal minAmount) {
        this.productArticle = productArticle;
        this.maxAmount = maxAmount;
        this.minAmount = minAmount;
    }

    /**
     * Product and group mapping arguments are built from the same id, product id and article. When
     * isGroupModifier is set, only the matching class is tried. When it is null, a product is
     * tried first and a group only if no product is found.
     */
    public static ChoiceBinding toInternal(ExternalModifier extModifer, ImportResolvingStrategy resolvingStrategy) {
        ProductTreeEntity modifier = null;
        MappingArgs mappingArgsProduct =
                ExternalMenuItem.getMappingArgs(String.valueOf(extModifer.modifierId), extModifer.productId, extModifer.productArticle);
        MappingArgs mappingArgsGroup =
                ExternalMenuGroup.getMappingArgs(String.valueOf(extModifer.modifierId), extModifer.productId, extModifer.productArticle);
        if (extModifer.isGroupModifier != null) {
            Class<? extends ProductTreeEntity> modifierClass = extModifer.isGroupModifier ? ProductGroup.class : Product.class;
            MappingArgs modifierArgs = extModifer.isGroupModifier ? mappingArgsGroup : mappingArgsProduct;
            modifier = resolvingStrategy.tryGetEntity(modifierClass, modifierArgs);
        } else {
            modifier = resolvingStrategy.tryGetEntity(Product.class, mappingArgsProduct);
            if (modifier == null) {
                modifier = resolvingStrategy.tryGetEntity(ProductGroup.class, mappingArgsGroup);
            }
        }

        if (modifier == null) {
            // The message shows modifierId even when the lookup relied on the article or the
            // product id.
            throw RestoException.format("Can't find modifier item for id=%s", extModifer.modifierId);
        }

        ChoiceBinding choiceBinding = new ChoiceBinding(modifier, true);

        // intValue truncates fractions, so a minimum of 2.7 becomes 2. A value is written only
        // when it differs from the default of the new binding.
        if (extModifer.minAmount != null && extModifer.minAmount.intValue() != choiceBinding.getMinimumAmount()) {
            choiceBinding.setMinimumAmount(extModifer.minAmount.intValue());
        }

        if (extModifer.maxAmount != null && extModifer.maxAmount.intValue() != choiceBinding.getMaximumAmount()) {
            choiceBinding.setMaximumAmount(extModifer.maxAmount.intValue());
        }

        // When required is null, the binding keeps the value set by its constructor.
        if (extModifer.required != null) {
            choiceBinding.setRequired(extModifer.required);
        }

        return choiceBinding;
    }

    @Nullable
    public static ExternalModifier toExternal(ChoiceBinding choiceBinding, ExportContext mapping) {
        ExternalModifier extModifier = new ExternalModifier();

        // With RETURN_NULL a modifier without an integer external key produces no export object,
        // so callers must expect null.
        Integer key = mapping.getIntegerExternalKey(choiceBinding.getModifier(), ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        extModifier.modifierId = key;
        extModifier.productArticle = choiceBinding.getModifier().getNum();
        extModifier.productId = choiceBinding.getModifier().getId();

        // Amounts are held as ints internally and are widened to BigDecimal with no fractional
        // part.
        extModifier.minAmount = new BigDecimal(choiceBinding.getMinimumAmount());
        extModifier.maxAmount = new BigDecimal(choiceBinding.getMaximumAmount());

        extModifier.isGroupModifier = choiceBinding.isGroupModifier();
        // Records the kind of external entity mapped to the modifier, which tells a reader whether
        // it is a product or a group.
        extModifier.externalType = mapping.getMappingExternalType(choiceBinding.getModifier());
        extModifier.productId = choiceBinding.getModifier().getId();
        extModifier.productArticle = choiceBinding.getModifier().getNum();

        extModifier.required = choiceBinding.isRequired();

        return extModifier;
    }

    public void setModifierId(int modifierId) {
        this.modifierId = modifierId;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public void setGroupModifier(Boolean groupModifier) {
        isGroupModifier = groupModifier;
    }

    public void setProductArticle(String productArticle) {
        this.productArticle = productArticle;
    }

    public void setProductId(Guid productId) {
        this.productId = productId;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
