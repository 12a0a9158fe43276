package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.store.Product;
import resto.back.store.ProductTag;
import resto.utils.Named;

/**
 * Вспомогательный класс, который позволяет для каждого блюда
 * отчета получить набор его тэгов в отсортированном порядке.
 *
 * Если требуется создать столбец на основании тэгов блюд.
 */
@NotThreadSafe
public class SortedDishTagsGetter {
    /**
     * Тэги продуктов, должны быть заранее созданы в методе
     * {@link SortedDishTagsGetter#createTags(Set)}, поэтому поле
     * аннотировано как Nullable
     */
    @Nullable
    private Map<Product, Collection<ProductTag>> tags;

    /**
     * Возвращает инстанс класс, если он уже был
     * создан в контексте SortedDishTagsGetter. Если еще инстанса нет,
     * то создает его.
     *
     * @param reportBuilder Итератор отчета, из которого поля отчета получают данные.
     * @param strategyContextKey Идентификатор объекта, данные которого требуется обработать. На основании этого идентификатора
     *                           создается контекст, в котором хранится инстанс класс
     * @param tagsContextKey Идентификатор объекта, контекст которого явлется хранилищем для искомого инстанса
     *                         класса в контексте strategyContextKey.
     */
    @NotNull
    public static SortedDishTagsGetter getOrCreateSortedDishTagsGetter(
            @NotNull final ReportBuilder reportBuilder,
            @NotNull final Object strategyContextKey,
            @NotNull final Object tagsContextKey) {
        // The context map is shared per strategyContextKey, so every field asking with the same
        // tagsContextKey gets the same getter and the tags are built once per report.
        final Map<Object, Object> context = reportBuilder.getContext(strategyContextKey);
        SortedDishTagsGetter tagsGetter = (SortedDishTagsGetter) context.get(tagsContextKey);
        if (tagsGetter == null) {
            tagsGetter = new SortedDishTagsGetter();
            // Check then put is not atomic; the class is marked not thread safe, so concurrent
            // callers could each create their own getter.
            context.put(tagsContextKey, tagsGetter);
        }
        return tagsGetter;
    }

    /**
     * Создает тэги для блюд и сохраняет их в заранее подготовленное поле.
     * Рассчитано на то, что вызов этого метода происходит лишь единожды.
     * Повторный вызов перезатрет данные.
     *
     * @param products - блюда отчета
     */
    public void createTags(@NotNull final Set<Product> products) {
        // A fresh map replaces any earlier one, so a second call drops tags of products not in the
        // new set.
        tags = new HashMap<>();
        for (Product product : products) {
            if (product.getProductTags() != null && !product.getProductTags().isEmpty()) {

                // Sorting by Named.COMPARATOR gives a stable order, so a column built from the
                // tags shows the same text for the same tag set.
                List<ProductTag> sorted = product.getProductTags().stream().sorted(Named.COMPARATOR).collect(Collectors.toList());
                tags.put(product, sorted);
                continue;
            }

            // Products without tags are still stored, with a null value, so getTags returns null
            // both for them and for products never passed in.
            tags.put(product, null);
        }
    }

    /**
     * Возвращает набор тэгов для заданного блюда. Набор возвращается
     * в порядке, соответствующем Named.COMPARATOR. Результатом может быть null.
     *
     * @throws NullPointerException Исключение выбрасывается в том случае, если до вызова этого метода не был
     *                              сделать вызов для создания тэгов.
     *                              Для предотвращения таких ошибок можно воспользоваться {@link #isTagsCreated()}
     */
    @Nullable
    public Collection<ProductTag> getTags(@NotNull final Product product) {
        // Fails fast with a message when createTags has not run yet; isTagsCreated lets callers
        // check first.
        return Objects.requireNonNull(tags, "Product tags are not yet created").getOrDefault(product, null);
    }

    /**
     * @return флаг того, созданы (и следовательно готовы для использования) тэги или нет
     */
    public boolean isTagsCreated() {
        return tags != null;
    }
}
