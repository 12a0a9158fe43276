/*
 * Turns the dish column of report rows into dish tag values. processCriteriaResult reads the dish
 * projection of each criteria row and looks up its tags through a getter that both contextPrepare
 * and getTags obtain from the report builder under the same two context keys. One tag becomes a
 * plain name or id; several are wrapped in a DishTags holder. preprocess later splits each holder
 * into one row per tag, copying the other columns.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.back.store.ProductTag;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;

/**
 * Стратегия получения тегов блюд в заказах. В каждой строке выводится значение одного тега, помеченного блюду.
 * Блюду может быть присвоено несколько тегов.
 */
public class OrderDishTagsStrategy<TField extends Field>
        extends AbstractFieldStrategy<Product, Comparable, TField>
        implements FieldGroupStrategy<Product, Comparable> {

    /**
     * The dish property serves both as the grouping projection and as the value read back from
     * each criteria row.
     */
    private static final Property<Product> DISH_ID_PROPERTY = ItemSaleEvent.DISH_INFO;

    /**
     * Both keys are constants, so every instance of this strategy passes the same pair to the
     * getter factory.
     */
    private static final Object CONTEXT_KEY = OrderDishTagsStrategy.class;
    private static final Object CONTEXT_KEY_TAGS = SortedDishTagsGetter.class;

    /**
     * False outputs tag names, true outputs tag ids; the choice applies to both the single-tag and
     * multi-tag paths.
     */
    private boolean useGuids = false;

    /**
     * Каждое значение тэга используется как значение в поле строки.
     *
     * @param reportBuilder  построитель отчета
     * @param criteriaResult строка отчета
     * @return значение тэга
     */
    @Override
    @Nullable
    public Comparable processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        // The builder returns the projection registered for this strategy, which is the dish group
        // value from getProjection.
        Product dishInfo = criteriaResult.get(reportBuilder.getProjectionForFieldStrategy(this));
        if (dishInfo == null) {
            return null;
        }

        Collection<ProductTag> tags = getTags(reportBuilder, dishInfo);
        if (tags == null || tags.isEmpty()) {
            return null;
        }

        // A single tag needs no row splitting, so its value is returned directly instead of a
        // holder.
        if (tags.size() == 1) {
            ProductTag tag = tags.iterator().next();
            return isUseGuids() ? tag.getId() : tag.getName();
        }

        // For a dish tagged A and B the field value becomes a holder containing [A, B], which
        // preprocess turns into two rows.
        final DishTags result = new DishTags(dishInfo);
        for (ProductTag tag : tags) {
            final Comparable tagValue = isUseGuids() ? tag.getId() : tag.getName();
            result.getTagValues().add(tagValue);
        }
        return result;
    }

    /**
     * Возвращает проекцию группировки по блюду.
     *
     * @param reportBuilder построитель отчета
     * @return проекция блюда
     */
    @Override
    @Nullable
    public TypedProjection<Product> getProjection(ReportBuilder reportBuilder) {
        return DISH_ID_PROPERTY.typedGroupValue();
    }

    /**
     * Формирует к каждой строке с несколькими значениями тегов отдельные строки с остальными данными.
     *
     * @param reportBuilder построитель отчета
     * @param primaryData   первичные данные
     */
    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        // The flag lets the caller's collection stay untouched when no row carries several tags.
        boolean modified = false;
        final Collection<Map<FieldStrategy, Comparable>> modifiedData = new ArrayList<>();

        for (Map<FieldStrategy, Comparable> dataRow : primaryData) {
            final Comparable rowFieldValue = dataRow.get(this);
            if (rowFieldValue instanceof DishTags) {
                final DishTags dishTags = (DishTags) rowFieldValue;
                for (Comparable tagValue : dishTags.getTagValues()) {
                    // Each copy keeps every other column of the original row. A row with amount 10
                    // and three tags becomes three rows, each with amount 10.
                    final Map<FieldStrategy, Comparable> newRow = new HashMap<>(dataRow);
                    newRow.put(this, tagValue);
                    modifiedData.add(newRow);
                }
                modified = true;
                continue;
            }

            modifiedData.add(dataRow);
        }

        if (modified) {
            // The caller's collection is rewritten in place, so it must be mutable. Untouched rows
            // keep their original relative order.
            primaryData.clear();
            primaryData.addAll(modifiedData);
        }
        // The base class runs only after expansion, so it sees one tag value per row rather than
        // holders.
        super.preprocess(reportBuilder, primaryData);
    }

    /**
     * Создает геттер тэгов блюд.
     *
     * @param reportBuilder построитель отчета
     */
    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);

        SortedDishTagsGetter.getOrCreateSortedDishTagsGetter(reportBuilder, CONTEXT_KEY, CONTEXT_KEY_TAGS);
    }

    /**
     * Выбирает тэги для блюда, указанного в строке отчета
     *
     * @param reportBuilder построитель отчета
     * @param product       блюдо из строки отчета
     * @return список тэгов для блюда из строки отчета
     */
    @Nullable
    private Collection<ProductTag> getTags(ReportBuilder reportBuilder, @NotNull Product product) {
        final SortedDishTagsGetter sortedDishTagsGetter = SortedDishTagsGetter.
                getOrCreateSortedDishTagsGetter(reportBuilder, CONTEXT_KEY, CONTEXT_KEY_TAGS);

        // Tags are loaded once for all dishes in the builder's criteria results, not per row. The
        // set collapses dishes that repeat across rows.
        if (!sortedDishTagsGetter.isTagsCreated()) {
            final Set<Product> products = new HashSet<>();
            for (CriteriaResult row : reportBuilder.getCriteriaResults()) {
                final Product rowProduct = row.get(reportBuilder.getProjectionForFieldStrategy(this));
                products.add(rowProduct);
            }
            sortedDishTagsGetter.createTags(products);
        }

        return sortedDishTagsGetter.getTags(product);
    }

    public boolean isUseGuids() {
        return useGuids;
    }

    public void setUseGuids(boolean useGuids) {
        this.useGuids = useGuids;
    }

    /**
     * Вспомогательный класс для вывода нескольких тэгов для одного блюда.
     */
    protected static final class DishTags implements Comparable<DishTags> {
        @NotNull
        private final Product dishInfo;

        private final Collection<Comparable<?>> tagValues;

        public DishTags(@NotNull Product dishInfo) {
            tagValues = new ArrayList<>();
            this.dishInfo = dishInfo;
        }

        public Collection<Comparable<?>> getTagValues() {
            return tagValues;
        }

        @Override
        public int compareTo(@NotNull DishTags o) {
            // Holders are ordered by dish id only. This agrees with equals and hashCode, which
            // also ignore the tag values, so two holders for the same dish count as equal.
            return Ordering.natural().compare(this.dishInfo.getId(), o.dishInfo.getId());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DishTags)) return false;
            return dishInfo.getId().equals(((DishTags) o).dishInfo.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(dishInfo.getId());
        }
    }
}
