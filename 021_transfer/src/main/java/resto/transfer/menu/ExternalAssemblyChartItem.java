/*
 * Converts one assembly chart entry between its transfer form and the stored AssemblyChartItem, in
 * both directions. toInternal resolves the product through the import strategy by article and GUID
 * and builds a new item. When a store specification code is present, it also resolves the listed
 * department ids into an include or except predicate. toExternal does the reverse: it writes the
 * predicate's inverse flag back as the except or include code and copies the department ids.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.NotNull;

import resto.DisplayableException;
import resto.back.store.AssemblyChartItem;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.back.store.SetPredicate;
import resto.back.store.StoreSpecification;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;

@DataClass
public class ExternalAssemblyChartItem {

    @Getter
    @Setter
    @DefaultNull
    private Guid productGuid;

    @Getter
    @Setter
    private String productArticle;

    @Getter
    @Setter
    private BigDecimal grossWeight;

    @Getter
    @Setter
    private BigDecimal netWeight;

    @Getter
    @Setter
    private BigDecimal outWeight;

    /**
     * Null means the item has no store restriction, and the departments are then ignored on
     * import; any other value must match the include or except code.
     */
    @Getter
    @Setter
    @DefaultNull
    private Integer storeSpecification;

    /**
     * Starts as an empty list, so toExternal can append department ids to it directly.
     */
    @Getter
    @Setter
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> departments = Lists.newArrayList();



    @org.jetbrains.annotations.NotNull
    public static AssemblyChartItem toInternal(@org.jetbrains.annotations.NotNull ExternalAssemblyChartItem external, @org.jetbrains.annotations.NotNull ImportResolvingStrategy resolvingStrategy) {
        // Both identifiers go into one lookup, so the product can be matched by either its article
        // or its GUID.
        Product product = resolvingStrategy.getEntity(Product.class, MappingArgs.create(ProductArticleIdentifier.add(external.productArticle)).add(GuidIdentifier.add(external.productGuid)));
        // A missing output weight falls back to the net weight; this also changes the external
        // object that was passed in.
        if (external.outWeight == null) {
            external.outWeight = external.netWeight;
        }
        AssemblyChartItem item = new AssemblyChartItem(Guid.next(), product, ProductSizeConstants.DEFAULT_PRODUCT_SIZE,
                external.grossWeight, external.netWeight, external.outWeight, 0, BigDecimal.ZERO, null);
        if (external.storeSpecification != null) {
            Set<DepartmentEntity> departments = Sets.newHashSet();
            // All departments are resolved before the code is checked, so an unknown code fails
            // only after every department id has been looked up.
            for (String id : external.departments) {
                departments.add(resolvingStrategy.getEntity(Department.class, id));
            }
            // Include becomes a non-inverse predicate over the listed departments, and except
            // becomes an inverse one; any other code aborts the conversion with a displayable
            // error.
            if (external.storeSpecification == MappingConst.STORE_SPECIFICATION_INCLUDE.getId()) {
                item.setStoreSpecification(new StoreSpecification(SetPredicate.newInstance(departments, false)));
            } else if (external.storeSpecification == MappingConst.STORE_SPECIFICATION_EXCEPT.getId()) {
                item.setStoreSpecification(new StoreSpecification(SetPredicate.newInstance(departments, true)));
            } else {
                throw new DisplayableException("Unknown storeSpecification: " + external.storeSpecification);
            }
        }
        return item;
    }

    @org.jetbrains.annotations.NotNull
    public static ExternalAssemblyChartItem toExternal(@org.jetbrains.annotations.NotNull AssemblyChartItem item) {
        ExternalAssemblyChartItem external = new ExternalAssemblyChartItem();
        // Both the article and the GUID are exported, matching the two identifiers toInternal uses
        // for lookup.
        external.productArticle = item.getProduct().getNum();
        external.productGuid = item.getProduct().getId();
        external.grossWeight = item.getAmountIn();
        external.netWeight = item.getAmountMiddle();
        external.outWeight = item.getAmountOut();
        StoreSpecification specification = item.getStoreSpecification();
        if (specification != null) {
            SetPredicate<DepartmentEntity> predicate = specification.getPredicate();
            // An inverse predicate exports as the except code and a non-inverse one as include,
            // mirroring toInternal.
            if (predicate.isInverse()) {
                external.storeSpecification = MappingConst.STORE_SPECIFICATION_EXCEPT.getId();
            } else {
                external.storeSpecification = MappingConst.STORE_SPECIFICATION_INCLUDE.getId();
            }
            for (DepartmentEntity entity : predicate.getSet()) {
                external.departments.add(entity.getDepartmentId());
            }
        }
        return external;
    }


}
