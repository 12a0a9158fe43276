/*
 * Builds a flat, export-ready description of a product: code, local id, name, accounting group,
 * product type, main measure unit and outer nomenclature code. In the code shown, its fields are
 * written only by toExternal, and getCode is the only accessor.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.localization.LocalizationUtil;
import resto.transfer.MappingConst;
import resto.transfer.menu.ExternalMenuItem;

import static java.lang.String.format;

@DataClass
public class ExternalProductItem {

    private String code;
    private String name;
    private String id;

    private String accountGroupName;
    private String accountGroupCode;

    @DefaultNull
    private Integer type;

    @DefaultNull
    private String typeName;

    private String measureUnitName;
    private String measureUnitCode;

    @Nullable
    private String outerEconomicActivityNomenclatureCode;

    /**
     * A null product yields null, and any non-null product yields a new item. Parts missing on the
     * product leave the matching fields null. Unlike ExternalProductDocumentItem.setProduct, a
     * negative main unit id is not rejected here; it is simply turned into text.
     */
    @Contract("!null -> !null")
    @Nullable
    public static ExternalProductItem toExternal(@Nullable Product product) {
        if (product == null)
            return null;
        ExternalProductItem externalProduct = new ExternalProductItem();

        externalProduct.code = product.getNum();
        externalProduct.id = String.valueOf(product.getLocalId());
        externalProduct.name = product.getName();

        if (product.getAccountingCategory() != null) {
            externalProduct.accountGroupName = product.getAccountingCategory().getName();
            externalProduct.accountGroupCode = product.getAccountingCategory().getCode();
        }

        // The second argument is the same false flag used in
        // ExternalProductDocumentItem.setProduct, so both classes report the product type the same
        // way.
        MappingConst productTypeInfo = ExternalMenuItem.convert(product, false);
        if (productTypeInfo != null) {
            externalProduct.type = productTypeInfo.getId();
            externalProduct.typeName = LocalizationUtil.getEnumName(productTypeInfo);
        }

        if (product.getMainUnit() != null) {
            externalProduct.measureUnitName = product.getMainUnit().getName();
            externalProduct.measureUnitCode = String.valueOf(product.getMainUnit().getLocalId());
        }
        // Null when the product has no outer nomenclature entry, otherwise that entry's EAN code.
        externalProduct.outerEconomicActivityNomenclatureCode =  product.getOuterEconomicActivityNomenclatureCode() == null ? null
                : product.getOuterEconomicActivityNomenclatureCode().getOuterEanCode();
        return externalProduct;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return format("ExternalProductItem{name=%s, code=%s}", name, code);
    }
}
