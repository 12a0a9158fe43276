/*
 * Defines the columns of a CSV file for importing an independent price list, one constant per
 * column, each turning its own cell into a typed value. The row arrives as a map keyed by these
 * constants, so each findValue reads its cell with rowContext.get(this). The two container columns
 * first resolve the product by calling PRODUCT.findValue on the same row, then look the container
 * up on that product. The product code and the two container columns are marked required, while
 * count, price and deviation are optional.
 */
package resto.transfer.csv.pricelists;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.pricelist.IndependentPriceList;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.utils.DecimalUtils;

/**
 * Поля CSV-импорта независимого прайс-листа.
 */
public enum IndependentPriceListFormat implements FieldImporter<IndependentPriceList, IndependentPriceListImporter> {

    PRODUCT("Код номенклатуры",
            "Код (артикул) элемента номенклатуры",
            true) {
        // Turns the product code into a Product through the shared helper; the container columns
        // reuse this method, so they depend on its result.
        @Override
        public Product findValue(IndependentPriceListImporter assistant,
                                 Map<Field, String> rowContext) {
            return IncomingPriceListImportHelper.getProductInternal(rowContext.get(this));
        }
    },
    CONTAINER("Фасовка",
            "Название фасовки номенклатуры. Фасовка будет создана, если отсутствует. Если указано количество в фасовке, и оно не совпадает с количеством в существующей фасовке, будет создана новая фасовка с тем же названием. Можно указать название основной единицы измерения товара. Для стандартных единиц рекомендуется использовать системные имена: kg, lt, pieces, portion, либо импорт должен запускаться на том же языке, что и файл",
            true) {
        // Resolves the product again on each call instead of receiving it, then returns every
        // container of that product with the given name in sorted order. The result is a list
        // because several containers can share a name.
        @Override
        public List<Container> findValue(IndependentPriceListImporter assistant,
                                         Map<Field, String> rowContext) {
            Product product = (Product) PRODUCT.findValue(assistant, rowContext);
            String containerName = rowContext.get(this);
            List<Container> containers = product.getContainersByNameSorted(containerName);
            return containers;
        }

        // A new set is built on each call, so a caller may change it without affecting other
        // calls. CONTAINER_CODE lists CONTAINER in return, so the link runs both ways.
        @NotNull
        @Override
        public Set<Field> getAlternativeFields() {
            return Sets.<Field>newHashSet(CONTAINER_CODE);
        }
    },
    CONTAINER_CODE("Код фасовки",
            "Код фасовки. Имеет приоритет перед названием фасовки. Если фасовки с указанным кодом нет, импорт будет отклонен. При поиске фасовки по коду размер не учитывается",
            true) {
        // Unlike the name column, this returns a single container found by its code on the
        // resolved product, with no size check.
        @Override
        public Container findValue(IndependentPriceListImporter assistant,
                                   Map<Field, String> rowContext) {
            Product product = (Product) PRODUCT.findValue(assistant, rowContext);
            String containerNum = rowContext.get(this);
            Container container = product.getContainerByNum(containerNum);
            return container;
        }

        @NotNull
        @Override
        public Set<Field> getAlternativeFields() {
            return Sets.<Field>newHashSet(CONTAINER);
        }
    },
    CONTAINER_COUNT("Количество в фасовке",
            "Количество в фасовке. Если не указано, и фасовки с таким именем нет, будет создана фасовка с количеством 1. Если не указано, и фасовка есть, фасовка не изменится. Если передан код фасовки, то поле игнорируется.",
            false) {
        // Passes the cell text and null as the second argument, and returns the parsed decimal.
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant,
                                    Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    },
    PRICE("Цена",
            "Цена за фасовку. Если не указана и прайс-лист перезаписывается, цена остается прежней. Если не указана и прайс-лист создается новый, а также если стоит галочка \"удалять существующие\", цена устанавливается в 0.",
            false) {
        // Parsed in the same way as the container count; the value is the price for one container.
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant,
                                    Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    },
    ALLOWABLE_PRICE_DEVIATION("Допустимое отклонение",
            "Допустимое отклонение от цены во внутреннем прайс-листе (в процентах). Если не указано и прайс-лист перезаписывается, остается прежним.Если не указано и прайс-лист создается новый, а также если стоит галочка \"удалять существующие\", устанавливается в 0.",
            false) {
        // Parsed in the same way as the price; the value is a percentage.
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant,
                                    Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    };

    /**
     * The required flag is the only constructor argument the constants keep.
     */
    private final boolean required;

    /**
     * The name and description are accepted but never stored, so no method here can return them.
     */
    IndependentPriceListFormat(String name, String description, boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Every constant returns null here, because none of them overrides this method.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }

}
