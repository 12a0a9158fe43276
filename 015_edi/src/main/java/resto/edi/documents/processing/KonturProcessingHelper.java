package resto.edi.documents.processing;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.brand.out.BrandInfo;
import resto.core.RestoServiceLocator;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderItemStatus;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

/**
 * Вспомогательные методы обработки EDI-документов Контура.
 */
public class KonturProcessingHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Возвращает коллекцию позиций заказа, в которых указан штрихкод номенклатуры ТТ,
     * идентичный штрихкоду, указанному во входном параметре.
     *
     * @param internalBuyerCode штрих-код номенклатуры ТТ
     * @param order             заказ
     * @return коллекцию позиций
     */
    @NotNull
    protected static Collection<EdiOrderItem> getMatchedItemsByNativeProduct(@Nullable final String internalBuyerCode, @NotNull final EdiOrderDocument order) {
        // Items with no saved buyer code never match, even when internalBuyerCode is null. This
        // keeps a null code from matching every item that lacks a code.
        final List<EdiOrderItem> ediOrderItems = order.getItems().stream()
            .filter(item -> item.getSavedInternalProductCode() != null && Objects.equals(item.getSavedInternalProductCode(), internalBuyerCode))
            .collect(Collectors.toList());

        // Several matches are only logged, not rejected. Callers decide how to handle more than
        // one match.
        if (ediOrderItems.size() > 1) {
            LOG.info(String.format("Determined several items in order: %s. ", ediOrderItems));
        }
        return ediOrderItems;
    }

    /**
     * Возвращает коллекцию позиций заказа, в которых указаны штрихкод номенклатуры ТТ
     * и штрихкод номенклатуры поставщика, идентичные штрихкодам, указанных во входных параметрах.
     *
     * @param internalSupplierCode штрих-код номенклатуры поставщика
     * @param internalBuyerCode    штрих-код номенклатуры ТТ
     * @param order                заказ
     * @return коллекцию позиций
     */
    @NotNull
    protected static Collection<EdiOrderItem> getMatchedItemsByNativeAndSupplierProduct(@Nullable final String internalBuyerCode, @Nullable final String internalSupplierCode, @NotNull final EdiOrderDocument order) {
        // Narrows the buyer-code matches by supplier code as well. Here a null supplier code does
        // match items whose saved supplier code is null.
        List<EdiOrderItem> ediOrderItems = getMatchedItemsByNativeProduct(internalBuyerCode, order).stream().filter(item -> Objects.equals(item.getSavedExternalProductCode(), internalSupplierCode)).collect(Collectors.toList());

        if (ediOrderItems.size() > 1) {
            LOG.info(String.format("Determined several items in order: %s. ", ediOrderItems));
        }
        return ediOrderItems;
    }

    /**
     * Сопоставляет позицию из ORDERSP позиции заказа.
     *
     * @param itemNum                  порядковый номер item в ORDERSP
     * @param orderItemNumByBuyer      порядковый номер заказа с отступом 1 от ORDERS
     * @param internalBuyerOriginCode  штрихкод номенклатуры нашей организации
     * @param internalSupplierOrigCode штрихкод номенклатуры поставщика
     * @param order                    заказ
     * @param matchedItems             коллекция позиций
     * @return позиция заказа
     */
    @Nullable
    protected static EdiOrderItem linkOrderItem(int itemNum, @Nullable final BigInteger orderItemNumByBuyer, @Nullable final String internalBuyerOriginCode,
                                                @Nullable final String internalSupplierOrigCode, @NotNull final EdiOrderDocument order, final Collection<EdiOrderItem> matchedItems) {
        // The buyer line number is tried first, and the code matches serve only as a fallback.
        // intValue keeps only the low 32 bits, so a very large number maps to some other line
        // number.
        if (orderItemNumByBuyer != null) {
            final EdiOrderItem ediOrderItem = order.getItemByNum(orderItemNumByBuyer.intValue());
            if (ediOrderItem != null) {
                return ediOrderItem;
            }
        }

        LOG.info(String.format("Unable to link ORDERSP item to ORDERS item by orderLineNumber: ORDERSP itemNum = %d, ORDERSP orderItemNum = %s, order = %s", itemNum, orderItemNumByBuyer, order));
        if (matchedItems.isEmpty()) {
            LOG.info(String.format("Unable to link ORDERSP item to ORDERS item by buyer/supplier code. There are no matching ediOrderItems: ORDERSP itemNum = %d, internalBuyerCode=%s, internalSupplierCode=%s, order = %s",
                itemNum, internalBuyerOriginCode, internalSupplierOrigCode, order));
        }

        // Returns the first match that is still NOT_CONFIRMED. This lets repeated ORDERSP lines
        // with the same codes fill different order items in turn, following the iteration order of
        // matchedItems.
        for (final EdiOrderItem matchedItem : matchedItems) {
            if (matchedItem.getStatus() == EdiOrderItemStatus.NOT_CONFIRMED) {
                return matchedItem;
            }
        }

        LOG.warn.format("Unable to link ORDERSP item to ORDERS item by buyer/supplier code. There are no not confirmed matching ediOrderItems: ORDERSP itemNum = %d, internalBuyerCode=%s, internalSupplierCode=%s, order = %s",
            itemNum, internalBuyerOriginCode, internalSupplierOrigCode, order);

        return null;
    }

    /**
     * Сопоставляет позицию из DESADV позиции заказа.
     *
     * @param itemNum                  порядковый номер item в DESADV
     * @param orderItemNumByBuyer      порядковый номер заказа с отступом 1 от ORDERS
     * @param internalBuyerOriginCode  штрихкод номенклатуры нашей организации
     * @param internalSupplierOrigCode штрихкод номенклатуры поставщика
     * @param order                    заказ
     * @param matchedItems             коллекция позиций
     * @return позиция заказа
     */
    @Nullable
    protected static EdiOrderItem linkOrderItemForInvoice(int itemNum, @Nullable final BigInteger orderItemNumByBuyer, @Nullable final String internalBuyerOriginCode,
                                                          @Nullable final String internalSupplierOrigCode, @NotNull final EdiOrderDocument order, final Collection<EdiOrderItem> matchedItems) {
        // Same rules as linkOrderItem, except for the fallback: a code match is used only when it
        // is the sole match. Item status is not checked here.
        if (orderItemNumByBuyer != null) {
            final EdiOrderItem ediOrderItem = order.getItemByNum(orderItemNumByBuyer.intValue());
            if (ediOrderItem != null) {
                return ediOrderItem;
            }
        }

        LOG.info(String.format("Unable to link DESADV item to ORDERS item by orderLineNumber: DESADV itemNum = %d, DESADV orderItemNum = %s, order = %s", itemNum, orderItemNumByBuyer, order));
        if (matchedItems.isEmpty()) {
            LOG.info(String.format("Unable to link DESADV item to ORDERS item by buyer/supplier code. There are no matching ediOrderItems: DESADV itemNum = %d, internalBuyerCode=%s, internalSupplierCode=%s, order = %s",
                itemNum, internalBuyerOriginCode, internalSupplierOrigCode, order));
        } else if (matchedItems.size() <= 1) {
            return matchedItems.iterator().next();
        } else {
            LOG.info(String.format("Unable to link DESADV item to ORDERS item by buyer/supplier code. More then one matched ediOrderItems: DESADV itemNum = %d, internalBuyerCode=%s, internalSupplierCode=%s, order = %s, matched items: [%s]",
                itemNum, internalBuyerOriginCode, internalSupplierOrigCode, order, matchedItems));
        }

        // Reached when there are no matches or when there are several; neither case picks an item.
        return null;
    }

    /**
     * Вычисляет нативный продукт из заказа.
     * Этот продукт хранится в item'е {@link EdiOrderItem#getProduct()}.
     * Продукт берётся только из первого в коллекции item'а заказа.
     *
     * @param internalBuyerCode штрихкод номенклатуры нашей организации
     * @param order             заказ
     * @param matchedItems      коллекция позиций
     * @return нативный продукт
     */
    @NotNull
    protected static Product getNativeProduct(@Nullable final String internalBuyerCode, @NotNull final EdiOrderDocument order, @NotNull final Collection<EdiOrderItem> matchedItems) {
        // An empty match list is an error here, while getSupplierProduct falls back to the price
        // list instead.
        if (matchedItems.isEmpty()) {
            throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.FailedToDetermineNativeProduct, internalBuyerCode, order.getDocumentNumber(), BrandInfo.BRAND));
        }

        // Only the first match is used. With several matches the product comes from whichever item
        // iterates first.
        final Product nativeProduct = matchedItems.iterator().next().getProduct();
        return nativeProduct;
    }

    /**
     * Вычисляет продукт поставщика из заказа.
     * Этот продукт хранится в item'е {@link EdiOrderItem#getSupplierProduct()}.
     * Продукт берётся только из первого в коллекции item'а заказа.
     * Если коллекция matchedItems пуста, продукт поставщика ищется в прайс-листе поставщика.
     *
     * @param internalSupplierCode штрихкод номенклатуры поставщика
     * @param order                заказ
     * @param matchedItems         коллекция позиций заказа
     * @return продукт поставщика или null
     */
    @Nullable
    protected static Product getSupplierProduct(@Nullable String internalSupplierCode, @NotNull EdiOrderDocument order, @NotNull Collection<EdiOrderItem> matchedItems) {
        // Matched items take priority over the price list, even when their supplier product is
        // null.
        if (!matchedItems.isEmpty()) {
            return matchedItems.iterator().next().getSupplierProduct();
        }

        final User supplier = order.getSeller();
        SupplierPriceListTable priceListTable = RestoServiceLocator.get(SupplierPriceListTable.class);
        // Uses the price list in force on the order's incoming date. With no price list, or no
        // item whose number equals the supplier code, the result is null.
        SupplierPriceList priceList = priceListTable.getByDate(supplier, order.getDateIncoming());
        if (priceList != null) {
            for (SupplierPriceListItem item : priceList.getItems()) {
                if (Objects.equals(item.getSupplierProduct().getNum(), internalSupplierCode)) {
                    return item.getSupplierProduct();
                }
            }
        }
        return null;
    }

}
