/*
 * Converts a menu change document item between the exchange form and the server's document item,
 * in both directions. toInternal resolves the product and department through the import resolving
 * strategy and builds one item for a single department. toExternal does the reverse: it writes one
 * exchange item per department of the internal item, and numbers them from a counter the caller
 * shares across the whole document. Category prices travel keyed by category code, and a null map
 * in the exchange form means no category prices.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.chain.menu.TreeMenuChangeDocumentItem;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;

/**
 * An item of a menu change document in the exchange format: the price of a product in a department
 * (by its code; none: this server's department), and its prices of the client price categories (by
 * their codes).
 */
@DataClass
public class ExternalTreeMenuChangeDocumentItem {
    /**
     * Position of the item in the document. toExternal draws it from the shared counter, and
     * toInternal passes it to the new item unchanged.
     */
    private int num;
    @DefaultNull
    private String productArticle;
    @DefaultNull
    private Guid productGuid;
    @DefaultNull
    private String departmentId;
    @DefaultNull
    private BigDecimal price;
    /**
     * Starts true, so an instance whose flag is never set turns into an item that includes the
     * product.
     */
    private boolean including = true;
    private boolean dishOfDay;
    private boolean flyerProgram;
    @DefaultNull
    private Map<String, BigDecimal> pricesForCategories;

    public ExternalTreeMenuChangeDocumentItem() {
    }

    @NotNull
    public static TreeMenuChangeDocumentItem toInternal(@NotNull ExternalTreeMenuChangeDocumentItem external,
                                                        @NotNull TreeMenuChangeDocument document,
                                                        @NotNull ImportResolvingStrategy resolvingStrategy) {
        // The product is looked up by its article and its guid together. Which of the two decides
        // is left to the resolving strategy.
        Product product = resolvingStrategy.getEntity(Product.class,
                MappingArgs.create(ProductArticleIdentifier.add(external.productArticle)).add(GuidIdentifier.add(external.productGuid)));
        // A null, empty or blank department code falls back to the department of this server.
        DepartmentEntity department = StringUtils.hasText(external.departmentId)
                ? resolvingStrategy.getEntity(Department.class, external.departmentId)
                : resolvingStrategy.getCurrentDepartment();
        // Each internal item built here has exactly one department and the default product size,
        // even though toExternal can split an item with several departments.
        TreeMenuChangeDocumentItem item = new TreeMenuChangeDocumentItem(document, external.num, Collections.singleton(department),
                product, ProductSizeConstants.DEFAULT_PRODUCT_SIZE);
        item.setIncluding(external.including);
        item.setNewPrice(external.price);
        item.setDishOfDay(external.dishOfDay);
        item.setFlyerProgram(external.flyerProgram);
        // When the map is null, the item's category prices are not touched at all, so an item
        // exported with no prices comes back with none set.
        if (external.pricesForCategories != null) {
            Map<ClientPriceCategory, BigDecimal> prices = Maps.newHashMap();
            // The server's categories drive the loop, so a code with no matching category is
            // dropped. For example, {"A": 90, "Z": 5} with only a category coded "A" gives that
            // category the price 90 and ignores "Z".
            for (ClientPriceCategory category : RestoServiceLocator.get(EntityManager.class).getAll(ClientPriceCategory.class)) {
                BigDecimal categoryPrice = external.pricesForCategories.get(category.getCode());
                if (categoryPrice != null) {
                    prices.put(category, categoryPrice);
                }
            }
            item.setPricesForCategories(prices);
        }
        return item;
    }

    /**
     * The external items of the item, one for each of its departments, numbered on from num.
     */
    @NotNull
    public static List<ExternalTreeMenuChangeDocumentItem> toExternal(@NotNull TreeMenuChangeDocumentItem item, @NotNull AtomicInteger num) {
        // An item with no departments gives an empty list and leaves the counter unchanged.
        List<ExternalTreeMenuChangeDocumentItem> result = Lists.newArrayList();
        for (DepartmentEntity department : item.getDepartments()) {
            ExternalTreeMenuChangeDocumentItem external = new ExternalTreeMenuChangeDocumentItem();
            // The counter is incremented before use. Starting from 0, an item with two departments
            // gets numbers 1 and 2 and leaves the counter at 2, ready for the next item.
            external.num = num.incrementAndGet();
            external.productArticle = item.getProduct().getNum();
            external.productGuid = item.getProduct().getId();
            external.departmentId = department.getDepartmentId();
            // Every exchange item split from one internal item carries the same product, price and
            // flags. Only the department and the number differ.
            external.price = item.getNewPrice();
            external.including = item.isIncluding();
            external.dishOfDay = item.isDishOfDay();
            external.flyerProgram = item.isFlyerProgram();
            if (!item.getPricesForCategories().isEmpty()) {
                external.pricesForCategories = Maps.newHashMap();
                // The map is rebuilt with category codes as keys, the same codes toInternal
                // matches against.
                item.getPricesForCategories().forEach((category, categoryPrice) ->
                        external.pricesForCategories.put(category.getCode(), categoryPrice));
            }
            result.add(external);
        }
        return result;
    }
}
