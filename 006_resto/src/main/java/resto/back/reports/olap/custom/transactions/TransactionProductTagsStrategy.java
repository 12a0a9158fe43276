/*
 * Turns the product pair of an accounting transaction into the tags of those products, so that a
 * tag can serve as a grouping value and one transaction row can fall into several tag groups.
 * processCriteriaResult maps each product of the pair to a DishTags holding its tag ids or names.
 * getTags fills a SortedDishTagsGetter, shared through the report context, once for every product
 * found in the criteria results. preprocess then replaces a DishTags row value with null, with its
 * single tag, or with copies of the row, one per tag.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.custom.payments.SortedDishTagsGetter;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.store.Product;
import resto.back.store.ProductTag;
import resto.db.hibernate.CriteriaResult;
import resto.utils.Named;
import resto.utils.SymmetricPair;

public class TransactionProductTagsStrategy extends AccountingTransactionPartPropertyGroupStrategy {

    /**
     * These two keys locate the shared SortedDishTagsGetter in the report context; contextPrepare
     * and getTags must pass the same pair so that both reach one instance.
     */
    private static final Object CONTEXT_KEY = TransactionProductTagsStrategy.class;
    private static final Object CONTEXT_KEY_TAGS = SortedDishTagsGetter.class;

    /**
     * When true, the tag values are tag ids; otherwise they are tag names.
     */
    private boolean useGuids = false;

    /**
     * The parent yields a pair of products, such as the products on the two sides of the
     * transaction; each side is converted separately and may become null.
     */
    @Override
    public Comparable processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        SymmetricPair<Product> pair = (SymmetricPair<Product>) super.processCriteriaResult(reportBuilder, criteriaResult);

        DishTags from = buildTags(reportBuilder, pair.getFirst());
        DishTags to = buildTags(reportBuilder, pair.getSecond());

        return new SymmetricPair<>(from, to);
    }

    /**
     * Returns null for a missing product or for a product without tags, so a tagless side looks
     * the same as no product.
     */
    @Nullable
    private DishTags buildTags(ReportBuilder reportBuilder, @Nullable Product product) {
        if (product != null) {
            Collection<ProductTag> tags = getTags(reportBuilder, product);
            DishTags result;
            if (tags != null && !tags.isEmpty()) {
                result = new DishTags(product);

                // A single tag needs no sorting; with several tags, the order comes from
                // Named.COMPARATOR, so the value order is stable between rows.
                if (tags.size() == 1){
                    final ProductTag single = tags.iterator().next();
                    result.getTagValues().add(this.isUseGuids() ? single.getId() : single.getName());
                } else {
                    List<ProductTag> sortedTags = tags.stream()
                            .sorted(Named.COMPARATOR)
                            .collect(Collectors.toList());

                    for (ProductTag s : sortedTags){
                        result.getTagValues().add(isUseGuids() ? s.getId() : s.getName());
                    }
                }
            } else {
                result = null;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Expands tag values into rows: a DishTags value with no tags becomes null, one tag becomes
     * that tag, and n tags become n shallow copies of the row. For example, tags A and B turn one
     * row into two rows whose value for this strategy is A and B.
     */
    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        super.preprocess(reportBuilder, primaryData);

        boolean modified = false;
        List<Map<FieldStrategy, Comparable>> modifiedData = new ArrayList<>();

        for (Map<FieldStrategy, Comparable> dataRow : primaryData) {
            Comparable rowFieldValue = dataRow.get(this);
            if (rowFieldValue instanceof DishTags) {
                DishTags dishTags = (DishTags) rowFieldValue;

                // The null is written into the existing row map, so this change holds even when
                // primaryData is not replaced below.
                if (dishTags.getTagValues().isEmpty()) {
                    dataRow.put(this, null);
                    modifiedData.add(dataRow);
                    continue;
                }

                if (dishTags.getTagValues().size() == 1) {
                    dataRow.put(this, dishTags.getTagValues().iterator().next());
                    modifiedData.add(dataRow);
                    modified = true;
                    continue;
                }

                // Every copy keeps the other field values of the row, so sums in it are repeated
                // once per tag.
                for (Comparable<?> tagValue : dishTags.getTagValues()) {
                    Map<FieldStrategy, Comparable> newRow = new HashMap<>(dataRow);
                    newRow.put(this, tagValue);
                    modifiedData.add(newRow);
                    modified = true;
                }
            } else {
                modifiedData.add(dataRow);
            }
        }

        // The collection is rebuilt in place because the caller holds this instance; modifiedData
        // keeps the original row order.
        if (modified) {
            primaryData.clear();
            primaryData.addAll(modifiedData);
        }
    }

    /**
     * Creates the shared tags getter during context preparation, before any row is processed.
     */
    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);
        SortedDishTagsGetter.getOrCreateSortedDishTagsGetter(reportBuilder, CONTEXT_KEY, CONTEXT_KEY_TAGS);
    }

    @Nullable
    private Collection<ProductTag> getTags(ReportBuilder reportBuilder, @NotNull Product product) {
        SortedDishTagsGetter sortedDishTagsGetter = SortedDishTagsGetter.getOrCreateSortedDishTagsGetter(reportBuilder, CONTEXT_KEY, CONTEXT_KEY_TAGS);

        // Tags are built once, for every product in all criteria results, rather than per call;
        // later calls only look the product up.
        if (!sortedDishTagsGetter.isTagsCreated()) {
            Set<Product> products = new HashSet<>();
            for (CriteriaResult row : reportBuilder.getCriteriaResults()) {
                SymmetricPair<Product> rowProduct = (SymmetricPair<Product>) row.get(reportBuilder.getProjectionForFieldStrategy(this));
                if (rowProduct == null) continue;
                if (rowProduct.getFirst() != null)
                    products.add(rowProduct.getFirst());
                if (rowProduct.getSecond() != null)
                    products.add(rowProduct.getSecond());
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
     * A grouping value that is compared, checked for equality and hashed by the product id alone;
     * tagValues does not take part.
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
            return Ordering.natural().compare(dishInfo.getId(), o.dishInfo.getId());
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
