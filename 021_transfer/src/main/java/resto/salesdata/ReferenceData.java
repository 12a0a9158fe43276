/*
 * Takes a by-value snapshot of this server's reference data so that another server can take it
 * over. The public constructor copies every entity of each listed class from the entity manager
 * and wraps each one in ByValue. It sorts the product tree so that shallower entries come first,
 * and groups come before products at the same depth. It then collects, in that tree order, the
 * assembly charts of each product that are in force from the date on. The getters return read
 * views that unwrap the stored values, and the assembly charts are grouped by their product.
 */
package resto.salesdata;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * The reference data of a server that another server takes over: product categories, measure units,
 * cooking place types, accounts, roles, users, the product tree (groups before their products,
 * parents before children) and the assembly charts in force from a date. The entities are carried by
 * value.
 */
@DataClass
public class ReferenceData {

    /**
     * Stays null, and every list stays empty, when the object is made through the protected
     * constructor; the public constructor always sets it.
     */
    private Date dateFrom;
    private List<ByValue<ProductCategory>> productCategories = Lists.newArrayList();
    private List<ByValue<MeasureUnit>> measureUnits = Lists.newArrayList();
    private List<ByValue<CookingPlaceType>> cookingPlaceTypes = Lists.newArrayList();
    private List<ByValue<Account>> accounts = Lists.newArrayList();
    private List<ByValue<Role>> roles = Lists.newArrayList();
    private List<ByValue<User>> users = Lists.newArrayList();
    private List<ByValue<ProductTreeEntity>> productsAndGroups = Lists.newArrayList();
    private List<ByValue<AssemblyChart>> assemblyCharts = Lists.newArrayList();

    protected ReferenceData() {
    }

    /**
     * The reference data of this server, with the assembly charts in force from the date on.
     */
    public ReferenceData(@NotNull Date dateFrom) {
        this.dateFrom = dateFrom;
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        wrap(em.getAllCopy(ProductCategory.class), productCategories);
        wrap(em.getAllCopy(MeasureUnit.class), measureUnits);
        wrap(em.getAllCopy(CookingPlaceType.class), cookingPlaceTypes);
        wrap(em.getAllCopy(Account.class), accounts);
        wrap(em.getAllCopy(Role.class), roles);
        wrap(em.getAllCopy(User.class), users);

        // The copies go into a new list so that they can be sorted in place.
        List<ProductTreeEntity> tree = Lists.newArrayList(em.getAllCopy(ProductTreeEntity.class));
        // The sort is by the number of ancestors, and at equal depth a group sorts before a
        // product; List.sort is stable, so other ties keep the entity manager's order. For
        // example, a root group (depth 0) comes first, then a group under it (depth 1), then a
        // product under that group (depth 2).
        tree.sort(Comparator.comparingInt(ReferenceData::depth).thenComparing(entity -> entity instanceof ProductGroup ? 0 : 1));
        wrap(tree, productsAndGroups);

        // The loop walks the sorted tree, so the charts are collected in tree order. Only products
        // have charts looked up.
        for (ProductTreeEntity entity : tree) {
            if (entity instanceof Product) {
                // This takes every chart of the product whose period intersects the span from
                // dateFrom to DateUtils.MAX_DATE.
                wrap(AssemblyChartTable.getInstance().getAllByIntersection((Product) entity, dateFrom, DateUtils.MAX_DATE), assemblyCharts);
            }
        }
    }

    /**
     * Counts the ancestors by walking up the parent links. For a product whose parents are G2 and
     * then G1, the result is 2.
     */
    private static int depth(@NotNull ProductTreeEntity entity) {
        int depth = 0;
        for (ProductGroup parent = entity.getParent(); parent != null; parent = parent.getParent()) {
            depth++;
        }
        return depth;
    }

    private static <T> void wrap(@NotNull Collection<? extends T> entities, @NotNull List<ByValue<T>> target) {
        for (T entity : entities) {
            target.add(ByValue.wrap(entity));
        }
    }

    /**
     * Lists.transform gives a lazy view: each read unwraps the stored element again, and the view
     * follows later changes to the backing list.
     */
    private static <T> List<T> unwrap(@NotNull List<ByValue<T>> values) {
        return Lists.transform(values, ByValue::value);
    }

    /** The date from which the assembly charts are given. */
    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @NotNull
    public List<ProductCategory> getProductCategories() {
        return unwrap(productCategories);
    }

    @NotNull
    public List<MeasureUnit> getMeasureUnits() {
        return unwrap(measureUnits);
    }

    @NotNull
    public List<CookingPlaceType> getCookingPlaceTypes() {
        return unwrap(cookingPlaceTypes);
    }

    @NotNull
    public List<Account> getAccounts() {
        return unwrap(accounts);
    }

    @NotNull
    public List<Role> getRoles() {
        return unwrap(roles);
    }

    @NotNull
    public List<User> getUsers() {
        return unwrap(users);
    }

    @NotNull
    public List<ProductTreeEntity> getProductsAndGroups() {
        return unwrap(productsAndGroups);
    }

    /** The assembly charts in force from the date on, by product. */
    @NotNull
    public Map<Product, Collection<AssemblyChart>> getAssemblyCharts() {
        // A LinkedHashMap keeps the products in the order of their first chart, which is tree
        // order. A product that has no chart in force has no key at all.
        Map<Product, Collection<AssemblyChart>> result = Maps.newLinkedHashMap();
        for (AssemblyChart chart : unwrap(assemblyCharts)) {
            result.computeIfAbsent(chart.getProduct(), product -> Lists.newArrayList()).add(chart);
        }
        return result;
    }
}
