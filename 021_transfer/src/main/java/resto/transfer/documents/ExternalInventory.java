/*
 * Builds the transfer form of an incoming inventory document: the public factory checks the source
 * type and fills a new instance from it. Items come from two passes that share a lazily loaded
 * cost map. The first pass makes one item per stock transaction the document produced, with the
 * resulting balance, unit cost and differences. The second adds products still to be processed
 * that no transaction covers, merged per product. Both passes read the stored sum per store and
 * product at the document date from one batch query.
 */
package resto.transfer.documents;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.dao.TransactionsDao;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.reports.StoreProductPair;
import resto.back.store.AbstractProductDocumentItem;
import resto.back.store.IncomingInventory;
import resto.back.store.IncomingInventoryItem;
import resto.back.store.Product;
import resto.back.store.StoreService;
import resto.back.store.StoreTransactionInfo;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

@DataClass
public class ExternalInventory extends ExternalDocument {

    /**
     * Both accounts stay null unless the source document has the matching account.
     */
    @DefaultNull
    private ExternalAccount accountSurplus;
    @DefaultNull
    private ExternalAccount accountShortage;

    protected ExternalInventory() {
    }

    public ExternalInventory(@NotNull Header header) {
        super(ExternalDocumentType.INCOMING_INVENTORY, header);
    }

    /**
     * Only appends to items, so it expects a freshly built instance; tryCreateDocument is its only
     * caller in this class.
     */
    private void initializeBy(@NotNull IncomingInventory doc) {
        if (doc.getAccountShortage() != null)
            accountShortage = ExternalAccount.toExternal(doc.getAccountShortage());
        if (doc.getAccountSurplus() != null)
            accountSurplus = ExternalAccount.toExternal(doc.getAccountSurplus());
        // Loaded at most once, on the first item that needs an estimated cost, and then shared by
        // both loops below.
        Map<Product, BigDecimal> evalCosts = null;
        Collection<Product> allProducts = doc.getItems().stream().map(AbstractProductDocumentItem::getProduct).collect(Collectors.toList());
        // One query for all stores and products of the document gives the stored sums at the
        // incoming date; later steps look them up per store and product pair.
        AmountMap<StoreProductPair, BigDecimal> sumMap = RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedSumByStoresProducts(
                doc.getDateIncoming(), doc.getAllStores(), allProducts);
        Map<Guid, ExternalInventoryItem> transactionItems = Maps.newHashMap();
        List<StoreTransactionInfo> transactionInfos = DocumentService.getDocumentTransactions(doc.getId(), null);
        for (StoreTransactionInfo transactionInfo : transactionInfos) {
            // The item amount is the balance after the transaction: 10 before plus an amount of -2
            // gives 8.
            ExternalInventoryItem item = new ExternalInventoryItem(transactionInfo.getStore(), transactionInfo.getProduct(),
                    transactionInfo.getTotalAmountBefore().add(transactionInfo.getAmount()));
            StoreProductPair pair = new StoreProductPair(doc.getStore(), transactionInfo.getProduct());
            // Unit cost is the transaction sum over its amount, e.g. 50 over 5 gives 10; with a
            // null or zero amount there is nothing to divide by, so the sliding product cost is
            // used instead, guarded against a missing value.
            if (!DecimalUtils.isNullOrZero(transactionInfo.getAmount())) {
                item.setCostPriceByUnit(DecimalUtils.MATH_MONEY_STRATEGY.divide(transactionInfo.getSum(), transactionInfo.getAmount()));
            } else {
                if (evalCosts == null) {
                    evalCosts = StoreService.getNonEstimatedSlidingProductCosts(doc.getDateIncoming(), Arrays.asList(doc.getStore()));
                }
                item.setCostPriceByUnit(DecimalUtils.guardNulls(evalCosts.get(transactionInfo.getProduct())));
            }
            // The amount is rounded first, so a leftover that rounds to zero counts as no change
            // and the transaction sum is not added; otherwise a stored 100 plus a sum of 20 gives
            // a cost price of 120.
            if (!DecimalUtils.isNullOrZero(DecimalUtils.MATH_AMOUNT_STRATEGY.round(transactionInfo.getAmount()))) {
                item.setCostPrice(sumMap.getAmount(pair).add(transactionInfo.getSum()));
            } else {
                item.setCostPrice(sumMap.getAmount(pair));
            }
            item.setDiffAmount(transactionInfo.getAmount());
            item.setDiffCost(transactionInfo.getSum());
            // Keyed by product id only; the second loop uses this map just to skip those products.
            transactionItems.put(transactionInfo.getProduct().getId(), item);
            items.add(item);
        }
        Map<Guid, ExternalInventoryItem> itemsWithoutCorrection = Maps.newHashMap();
        for (IncomingInventoryItem inventoryItem : doc.getItemsToBeProcessed()) {
            // Products already covered by the document's transactions are skipped
            if (transactionItems.containsKey(inventoryItem.getProduct().getId())) {
                continue;
            }
            // A product listed more than once becomes one item whose amount is the total of its
            // rows, e.g. rows of 3 and 2 give 5; costs come from the first row only.
            ExternalInventoryItem item = itemsWithoutCorrection.get(inventoryItem.getProduct().getId());
            if (item != null) {
                item.addAmmount(inventoryItem.getAmount());
                continue;
            }
            item = new ExternalInventoryItem(doc.getStore(), inventoryItem.getProduct(), inventoryItem.getAmount());
            if (evalCosts == null) {
                evalCosts = StoreService.getNonEstimatedSlidingProductCosts(doc.getDateIncoming(), Arrays.asList(doc.getStore()));
            }
            BigDecimal evCost = evalCosts.get(inventoryItem.getProduct());
            // A product without a sliding cost gets a unit cost of zero.
            item.setCostPriceByUnit(evCost != null ? evCost : BigDecimal.ZERO);
            StoreProductPair pair = new StoreProductPair(doc.getStore(), inventoryItem.getProduct());
            // No transaction changed this product, so the cost price is just the stored sum.
            item.setCostPrice(sumMap.getAmount(pair));
            items.add(item);
            itemsWithoutCorrection.put(inventoryItem.getProduct().getId(), item);
        }
    }

    public ExternalAccount getAccountSurplus() {
        return accountSurplus;
    }

    public void setAccountSurplus(ExternalAccount accountSurplus) {
        this.accountSurplus = accountSurplus;
    }

    public ExternalAccount getAccountShortage() {
        return accountShortage;
    }

    public void setAccountShortage(ExternalAccount accountShortage) {
        this.accountShortage = accountShortage;
    }

    /**
     * Returns null for any other document type; otherwise the result is fully filled from the
     * source.
     */
    @Nullable
    public static ExternalInventory tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        if (doc instanceof IncomingInventory) {
            ExternalInventory result = new ExternalInventory(header);
            result.initializeBy((IncomingInventory) doc);
            return result;
        }
        return null;
    }
}
