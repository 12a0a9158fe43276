/*
 * Persisted, cached entity for one kind of nutrient, with a localizable name, an editable sort
 * priority and franchise replication ids. Its static factories create TreeMaps keyed by components
 * and ordered by priority, then id. NutritionValue and ProductCookingExpenses use these maps to
 * hold per-component amounts, with the fat, protein and carbohydrate components taken from
 * ProductHelper.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableEntity;
import resto.localization.LocalizedMessages;
import resto.utils.DecimalUtils;
import resto.utils.ProductHelper;

@RootCachedEntity(loader = PersistedEntityLoader.class)
public class NutritionComponent extends LocalizableNamePersistedEntity implements FranchiseReplicatableEntity {
    /**
     * Every map built here compares its keys with this comparator, not with equals. Entries
     * iterate by ascending priority, e.g. priority 0 before 1, and two components with equal
     * priority are told apart by id; components sharing both priority and id count as one key.
     */
    private static final Comparator<NutritionComponent> PRIORITY_THEN_ID_COMPARATOR = Comparator.
            comparing(NutritionComponent::getPriority).thenComparing((Function<NutritionComponent, Guid>) Entity::getId);

    @XmlElement
    @Updatable
    private int priority;

    /**
     * The XML element names differ from the field names: this field is written as uniqueId and the
     * next two as originalId and masterId; all three default to null.
     */
    @XmlElement(name = "uniqueId")
    @DefaultNull
    @Nullable
    private Guid franchiseUniqueId;
    @Deprecated
    @XmlElement(name = "originalId")
    @DefaultNull
    @Nullable
    private Guid franchiseOriginalId;
    @XmlElement(name = "masterId")
    @DefaultNull
    @Nullable
    private Guid franchiseMasterId;

    @ConstructorWithoutArgs
    protected NutritionComponent() {
    }

    public NutritionComponent(Guid id, @NotNull LocalizedMessages name, int priority) {
        super(id, name);
        this.priority = priority;
    }

    /**
     * Each nullable amount passes through DecimalUtils.guardNulls before it is stored, under the
     * fat, protein and carbohydrate keys in comparator order.
     */
    @NotNull
    public static Map<NutritionComponent, BigDecimal> buildCommonComponentsMap(@Nullable BigDecimal fatAmount,
                                                                               @Nullable BigDecimal proteinAmount,
                                                                               @Nullable BigDecimal carbohydratesAmount) {
        Map<NutritionComponent, BigDecimal> result = newEmptyComponentsMap();
        result.put(ProductHelper.getFatComponent(), DecimalUtils.guardNulls(fatAmount));
        result.put(ProductHelper.getProteinComponent(), DecimalUtils.guardNulls(proteinAmount));
        result.put(ProductHelper.getCarbohydrateComponent(), DecimalUtils.guardNulls(carbohydratesAmount));
        return result;
    }

    @NotNull
    public static Map<NutritionComponent, BigDecimal> newCommonComponentsZeroMap() {
        Map<NutritionComponent, BigDecimal> result = new TreeMap<>(PRIORITY_THEN_ID_COMPARATOR);
        result.put(ProductHelper.getFatComponent(), BigDecimal.ZERO);
        result.put(ProductHelper.getProteinComponent(), BigDecimal.ZERO);
        result.put(ProductHelper.getCarbohydrateComponent(), BigDecimal.ZERO);
        return result;
    }

    @NotNull
    public static Map<NutritionComponent, BigDecimal> newEmptyComponentsMap() {
        // The returned map is mutable and starts empty; callers fill it with put.
        return new TreeMap<>(PRIORITY_THEN_ID_COMPARATOR);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid franchiseUniqueId) {
        this.franchiseUniqueId = franchiseUniqueId;
    }

    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Override
    public void setFranchiseOriginalId(@Nullable Guid franchiseOriginalId) {
        this.franchiseOriginalId = franchiseOriginalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid franchiseMasterId) {
        this.franchiseMasterId = franchiseMasterId;
    }
}
