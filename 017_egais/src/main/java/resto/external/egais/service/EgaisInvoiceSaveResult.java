package resto.external.egais.service;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentValidationResult;
import resto.back.store.Product;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.db.DataClass;

/**
 * Result of saving an ЕГАИС invoice, returned to the caller. The four maps start empty and are
 * never null unless a setter is given null; the getters return the live maps, so callers that fill
 * them mutate this object.
 */
@DataClass
public class EgaisInvoiceSaveResult {
    /**
       Флаг сохранения накладной
     */
    private boolean invoiceSaved = false;
    /**
       Другой номер, который предлагается использовать взамен номера документа (null - не нужно предлагать)
     */
    private @Nullable String otherSuggestedNumber;

    /**
       Сообщение об ошибке
     */
    private @Nullable String errorMessage;

    /**
       Дополнительная информация об ошибке. Используется, например, для отображения информации о
       дублировании номеров накладных.
     */
    private @Nullable String additionalInfo;

    /**
     * Список продуктов для которых требуется заменить код алкогольной продукции на новый
     */
    private @NotNull Map<Product, String> productsWithAlcCodeToRemove = Maps.newHashMap();

    /**
     * Список продуктов для которых требуется добавить код алкогольной продукции
     */
    private @NotNull Map<Product, String> productsWithAlcCodeToAdd = Maps.newHashMap();

    /**
     * Список продуктов и цен поставщика для которых требуется заменить код алкогольной продукции и цену на новые
     */
    private @NotNull Map<Product, SupplierPriceListItem> priceItemsToRemove = Maps.newHashMap();

    /**
     * Список продуктов и цен поставщика для которых требуется добавить новые код алкогольной продукции
     * и цены поставщика
     */
    private @NotNull Map<Product, SupplierPriceListItem> priceItemsToAdd = Maps.newHashMap();

    protected EgaisInvoiceSaveResult() {
    }

    /**
     * Copies only the validation outcome; the product and price maps stay empty and must be filled
     * separately. invoiceSaved mirrors isValid(), so an invalid result is reported as not saved.
     */
    public EgaisInvoiceSaveResult(@NotNull DocumentValidationResult result) {
        invoiceSaved = result.isValid();
        otherSuggestedNumber = result.getOtherSuggestedNumber();
        errorMessage = result.getErrorMessage();
        additionalInfo = result.getAdditionalInfo();
    }

    public boolean isInvoiceSaved() {
        return invoiceSaved;
    }

    public void setInvoiceSaved(boolean invoiceSaved) {
        this.invoiceSaved = invoiceSaved;
    }

    public @Nullable String getOtherSuggestedNumber() {
        return otherSuggestedNumber;
    }

    public void setOtherSuggestedNumber(@Nullable String otherSuggestedNumber) {
        this.otherSuggestedNumber = otherSuggestedNumber;
    }

    public @Nullable String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public @Nullable String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public @NotNull Map<Product, String> getProductsWithAlcCodeToRemove() {
        return productsWithAlcCodeToRemove;
    }

    /**
     * Replaces the map instance rather than copying entries; later changes to the passed map show
     * through this object.
     */
    public void setProductsWithAlcCodeToRemove(@NotNull Map<Product, String> productsWithAlcCodeToRemove) {
        this.productsWithAlcCodeToRemove = productsWithAlcCodeToRemove;
    }

    public @NotNull Map<Product, String> getProductsWithAlcCodeToAdd() {
        return productsWithAlcCodeToAdd;
    }

    public void setProductsWithAlcCodeToAdd(@NotNull Map<Product, String> productsWithAlcCodeToAdd) {
        this.productsWithAlcCodeToAdd = productsWithAlcCodeToAdd;
    }

    public @NotNull Map<Product, SupplierPriceListItem> getPriceItemsToRemove() {
        return priceItemsToRemove;
    }

    /**
     * Keys are products, so at most one supplier price item per product can be queued for removal.
     */
    public void setPriceItemsToRemove(@NotNull Map<Product, SupplierPriceListItem> priceItemsToRemove) {
        this.priceItemsToRemove = priceItemsToRemove;
    }

    public @NotNull Map<Product, SupplierPriceListItem> getPriceItemsToAdd() {
        return priceItemsToAdd;
    }

    public void setPriceItemsToAdd(@NotNull Map<Product, SupplierPriceListItem> priceItemsToAdd) {
        this.priceItemsToAdd = priceItemsToAdd;
    }
}
