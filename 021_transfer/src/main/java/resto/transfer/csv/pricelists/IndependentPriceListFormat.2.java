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
 * Формат импорта для создания и редактирования независимых прайс-листов
 */
public enum IndependentPriceListFormat implements FieldImporter<IndependentPriceList, IndependentPriceListImporter> {
    //Обязательное поле - номенклатура товара
    PRODUCT(
            "Код номенклатуры",
            "Код (артикул) элемента номенклатуры",
            true) {
        @Override
        public Product findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            // The product is found by its code through the helper; CONTAINER and CONTAINER_CODE
            // call this again to get the same product.
            return IncomingPriceListImportHelper.getProductInternal(rowContext.get(this));
        }
    },
    //Фасовка по названию, альтернатива коду фасовки
    CONTAINER(
            "Фасовка",
            "Название фасовки номенклатуры. Фасовка будет создана, если отсутствует. Если указано количество в фасовке, и оно не совпадает с количеством в существующей фасовке, будет создана новая фасовка с тем же названием. Можно указать название основной единицы измерения товара. Для стандартных единиц рекомендуется использовать системные имена: kg, lt, pieces, portion, либо импорт должен запускаться на том же языке, что и файл",
            true) {
        @Override
        public List<Container> findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            // The cast holds because PRODUCT.findValue returns a Product.
            Product product = (Product) PRODUCT.findValue(assistant, rowContext);
            String containerName = rowContext.get(this);

            // Several containers can share a name when they differ in count, so all matches are
            // returned in sorted order and the caller picks one.
            List<Container> containers = product.getContainersByNameSorted(containerName);
            return containers;
        }

        @NotNull
        @Override
        public Set<Field> getAlternativeFields() {
            // CONTAINER and CONTAINER_CODE list each other as alternatives, so a row needs only
            // one of them even though both are marked required.
            return Sets.newHashSet(CONTAINER_CODE);
        }
    },
    //По коду фасовки можно искать вместо названия фасовки
    CONTAINER_CODE(
            "Код фасовки",
            "Код фасовки. Имеет приоритет перед названием фасовки. Если фасовки с указанным кодом нет, импорт будет отклонен. При поиске фасовки по коду размер не учитывается",
            true) {
        @Override
        public Container findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            Product nativeProduct = (Product) PRODUCT.findValue(assistant, rowContext);
            String containerNum = rowContext.get(this);

            // The lookup uses only the code, so the container's size plays no part in the match.
            Container container = nativeProduct.getContainerByNum(containerNum);
            return container;
        }

        @NotNull
        @Override
        public Set<Field> getAlternativeFields() {
            return Sets.newHashSet(CONTAINER);
        }
    },
    /**
     * Optional; this value is ignored when CONTAINER_CODE is given.
     */
    CONTAINER_COUNT(
            "Количество в фасовке",
            "Количество в фасовке. Если не указано, и фасовки с таким именем нет, будет создана фасовка с количеством 1. Если не указано, и фасовка есть, фасовка не изменится. Если передан код фасовки, то поле игнорируется.",
            false) {
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    },
    /**
     * Optional; when absent, an overwritten list keeps its old price, and a new list or one
     * cleared with "delete existing" gets 0.
     */
    PRICE(
            "Цена",
            "Цена за фасовку. Если не указана и прайс-лист перезаписывается, цена остается прежней. Если не указана и прайс-лист создается новый, а также если стоит галочка \"удалять существующие\", цена устанавливается в 0.",
            false) {
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    },
    /**
     * A percentage; an empty value follows the same keep-or-zero rule as PRICE.
     */
    ALLOWABLE_PRICE_DEVIATION(
            "Допустимое отклонение",
            "Допустимое отклонение от цены во внутреннем прайс-листе (в процентах). Если не указано и прайс-лист перезаписывается, остается прежним." +
                    "Если не указано и прайс-лист создается новый, а также если стоит галочка \"удалять существующие\", устанавливается в 0.",
            false) {
        @Override
        public BigDecimal findValue(IndependentPriceListImporter assistant, Map<Field, String> rowContext) {
            return DecimalUtils.parseDecimal(rowContext.get(this), null);
        }
    };

    private final boolean required;

    /**
     * The name and description are not stored here; only the required flag is kept.
     */
    IndependentPriceListFormat(String name, String description, boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // None of these fields belongs to a choice category.
        return null;
    }
}
