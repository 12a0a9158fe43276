/*
 * Defines the columns of a supplier price-list import; each constant is a field that keys its own
 * cell in a row map, carries a required flag and turns the cell text into a domain value. Product
 * and supplier codes are resolved through IncomingPriceListImportHelper, and amounts through
 * DecimalUtils.parseDecimal. Both container columns first resolve the row's native product via
 * NATIVE_PRODUCT and then look the container up on that product, and each names the other as its
 * alternative field.
 */
package resto.transfer.csv.suppliers;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.pricelist.SupplierPriceList;
import resto.front.User;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.transfer.csv.pricelists.IncomingPriceListImportHelper;
import resto.utils.DecimalUtils;

/**
 * Формат файла импорта.
 */
public enum SupplierPriceFormat implements FieldImporter<SupplierPriceList, SupplierPriceImporter> {

    SUPPLIER_PRODUCT("Код номенклатуры у поставщика",
            "Код (артикул) элемента номенклатуры у поставщика", true) {
        @Override
        public Product findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            // The constant itself is the map key for its cell, so the raw text is read with
            // get(this); the same pattern holds for every column below.
            final String rowSupplierProductCode = rowContext.get(this);
            return IncomingPriceListImportHelper.getProductSupplier(rowSupplierProductCode);
        }
    },
    NATIVE_PRODUCT("Код номенклатуры у нас",
            "Код (артикул) элемента номенклатуры у нас", true) {
        @Override
        public Product findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            final String rowCode = rowContext.get(this);
            return IncomingPriceListImportHelper.getProductInternal(rowCode);
        }
    },
    SUPPLIER("Код поставщика",
            "Код поставщика", true) {
        @Override
        public User findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            final String rowSupplier = rowContext.get(this);
            return IncomingPriceListImportHelper.getSupplier(rowSupplier);
        }
    },
    CONTAINER("Фасовка",
            "Название фасовки номенклатуры у нас. Фасовка будет создана, если отсутствует. " +
            "Если указано количество в фасовке, и оно не совпадает с количеством в существующей фасовке, " +
            "будет создана новая фасовка с тем же названием. " +
            "Можно указать название основной единицы измерения товара у нас. " +
            "Для стандартных единиц рекомендуется использовать системные имена: " +
            "kg, lt, pieces, portion, либо импорт должен запускаться на том же языке, что и файл",
            true) {
        @Override
        public List<Container> findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            // The cast is needed because the call goes through the enum type, not the constant
            // body's narrower return type. This column depends on the same row's NATIVE_PRODUCT
            // cell: its result is dereferenced at once, so that product must resolve to a non-null
            // Product.
            final Product nativeProduct = (Product) NATIVE_PRODUCT.findValue(assistant, rowContext);
            final String containerName = rowContext.get(this);
            // Returns every container matching the name as a list, so a row may yield several
            // candidates rather than one.
            final List<Container> containers = nativeProduct.getContainersByNameSorted(containerName);
            return containers;
        }

        // Declaring CONTAINER_CODE as the alternative ties the two container columns together;
        // CONTAINER_CODE declares this column back, making the relation symmetric.
        @Override
        public @NotNull Set<Field> getAlternativeFields() {
            return Sets.newHashSet(new Field[]{CONTAINER_CODE});
        }
    },
    CONTAINER_CODE("Код фасовки",
            "Код фасовки у нас. Имеет приоритет перед названием фасовки. " +
            "Если фасовки с указанным кодом нет, импорт будет отклонен. " +
            "При поиске фасовки по коду размер не учитывается",
            true) {
        @Override
        public Container findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            // As with CONTAINER, the row's native product is resolved first and must be non-null
            // before the container is looked up on it.
            final Product nativeProduct = (Product) NATIVE_PRODUCT.findValue(assistant, rowContext);
            final String containerNum = rowContext.get(this);
            // Looks the container up by its number alone; no count or size from the row takes
            // part, unlike the name-based search.
            return nativeProduct.getContainerByNum(containerNum);
        }

        @Override
        public @NotNull Set<Field> getAlternativeFields() {
            return Sets.newHashSet(new Field[]{CONTAINER});
        }
    },
    CONTAINER_COUNT("Количество в фасовке",
            "Количество в фасовке." +
            " Если не указано, и фасовки с таким именем нет," +
            " будет создана фасовка с количеством 1." +
            " Если не указано, и фасовка есть, фасовка не изменится." +
            " Если передан код фасовки, то поле игнорируется.",
            false) {
        @Override
        public BigDecimal findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            final String rowContainerCount = rowContext.get(this);
            // The cell text goes to parseDecimal with null as the second argument, and the result
            // is returned as the helper gives it.
            return DecimalUtils.parseDecimal(rowContainerCount, null);
        }
    },
    PRICE("Цена",
            "Цена за фасовку." +
            " Если не указана и прайс-лист перезаписывается, цена остается прежней." +
            " Если не указана и прайс-лист создается новый, а также если стоит галочка" +
            " \"удалять существующие\", цена устанавливается в 0.",
            false) {
        @Override
        public BigDecimal findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            final String rowCode = rowContext.get(this);
            // Parsed exactly like CONTAINER_COUNT; the same parsing is used for
            // ALLOWABLE_PRICE_DEVIATION below.
            return DecimalUtils.parseDecimal(rowCode, null);
        }
    },
    ALLOWABLE_PRICE_DEVIATION("Допустимое отклонение",
            "Допустимое отклонение от цены в прайс-листе поставщика (в процентах)." +
            " Если не указано и прайс-лист перезаписывается, остается прежним." +
            "Если не указано и прайс-лист создается новый, а также если стоит галочка" +
            " \"удалять существующие\", устанавливается в 0.",
            false) {
        @Override
        public BigDecimal findValue(SupplierPriceImporter assistant, Map<Field, String> rowContext) {
            final String rowCode = rowContext.get(this);
            return DecimalUtils.parseDecimal(rowCode, null);
        }
    },
    ;
    /**
     * Only this flag is kept per constant; it is what isRequired reports. SUPPLIER_PRODUCT,
     * NATIVE_PRODUCT, SUPPLIER, CONTAINER and CONTAINER_CODE pass true, while the count, price and
     * deviation columns pass false.
     */
    private final boolean required;

    SupplierPriceFormat(String name, String description, boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Every constant shares this body, so no column of this format has a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
