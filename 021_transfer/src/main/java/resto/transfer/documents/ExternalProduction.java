/*
 * Turns a ProductionDocument into an export document of production lines. It adds one income line
 * per produced item, then one outcome line per written-off ingredient and target dish pair.
 * tryCreateDocument is the entry point, and initializeBy picks the path. If the document already
 * has store transactions, their quantities and sums are used. If it has none,
 * initializeUnprocessed estimates quantities from recipes and costs from StoreService. In both
 * paths all income lines go into the inherited items list before any outcome line.
 */
package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.store.Product;
import resto.back.store.ProductionDocument;
import resto.back.store.ProductionDocumentItem;
import resto.back.store.Store;
import resto.back.store.StoreService;
import resto.db.DataClass;
import resto.db.Guid;
import resto.utils.EvaluableDecimalValue;
import resto.utils.collect.AmountMap;

import static com.google.common.collect.Lists.newArrayList;
import static resto.RestoException.format;
import static resto.transfer.documents.ExternalDocumentType.PRODUCTION_DOCUMENT;

@DataClass
public class ExternalProduction extends ExternalDocument {

    protected ExternalProduction() {}

    public ExternalProduction(@NotNull ExternalDocument.Header header) {
        super(PRODUCTION_DOCUMENT, header);
    }

    /**
     * An empty item list leaves the document with no items. Once any transactions exist, every
     * item must have its own group, or the method throws.
     */
    private void initializeBy(@NotNull ProductionDocument document) {

        List<ProductionDocumentItem> documentItems = document.getItems();

        if (documentItems.isEmpty()) return;

        // Transactions are grouped by the id of the document item they belong to.
        Map<Guid, List<TransactionInfo>> transactions = TransactionInfo.getDocumentTransactionsGrouped(document.getId());

        if (transactions.isEmpty()) {
            initializeUnprocessed(document);
            return;
        }

        // Two maps under the same key: one sums the ingredient quantity and the other sums its
        // money value, so each outcome line gets both.
        AmountMap<WriteoffProductInfo, BigDecimal> ingredientAmount = AmountMap.empty();
        AmountMap<WriteoffProductInfo, BigDecimal> ingredientSum = AmountMap.empty();

        for (ProductionDocumentItem documentItem : documentItems) {
            List<TransactionInfo> itemTransactions = transactions.get(documentItem.getId());
            if (itemTransactions == null) {
                // format here is RestoException.format, which builds the exception that is thrown.
                throw format("failed find transaction for documentItem: %s", documentItem.getId());
            }


            BigDecimal itemCost = BigDecimal.ZERO;
            ExternalProductionItem externalItem = ExternalProductionItem.toExternal(documentItem);
            for (TransactionInfo transactionInfo : itemTransactions) {
                // Only transactions accepted by isStoreTransactionFrom count toward ingredient
                // totals and the item's cost.
                if (isStoreTransactionFrom(transactionInfo)) {
                    // The key pairs the written-off product with the produced dish, so one
                    // ingredient used for two dishes gives two separate outcome lines.
                    WriteoffProductInfo ingredientToDish = new WriteoffProductInfo(transactionInfo.getProductFrom(), documentItem.getProduct());
                    ingredientAmount.add(ingredientToDish, transactionInfo.getAmountFrom());
                    ingredientSum.add(ingredientToDish, transactionInfo.getSum());
                    itemCost = itemCost.add(transactionInfo.getSum());
                }
            }
            // The item cost is the sum of its counted transaction sums, and the unit cost comes
            // from the item amount. Example: sums 6 and 4 with amount 5 give a total of 10 and a
            // unit cost of 2.
            externalItem.setFullCostPrices(itemCost);
            items.add(externalItem);
        }

        // Each outcome line's cost is the money total gathered under the same key, so it matches
        // the quantity summed alongside it.
        for (Map.Entry<WriteoffProductInfo, BigDecimal> ingredient : ingredientAmount.getAmounts().entrySet()) {
            ExternalProductionItem externalItem = new ExternalProductionItem();
            externalItem.initOutcome(ingredient.getKey().getWriteoffIngredient(), ingredient.getValue(), document.getStoreFrom());
            externalItem.setTargetDish(ingredient.getKey().getExternalTarget());
            externalItem.setFullCostPrices(ingredientSum.getAmount(ingredient.getKey()));
            items.add(externalItem);
        }
    }

    /**
     * Used when the document has no transactions. Produced items are priced from ingredient-wise
     * product costs at the incoming date and source store. Ingredient lines are priced from
     * non-estimated sliding costs at the same date and store.
     */
    private void initializeUnprocessed(@NotNull ProductionDocument document) {

        Store storeFrom = document.getStoreFrom();

        Map<Product, EvaluableDecimalValue> evalCosts = StoreService.getIngredientWiseProductCostsForProducts(document.getDateIncoming(), document.getStoreFrom(), null, false);

        final AmountMap<WriteoffProductInfo, BigDecimal> ingredientsAmount = AmountMap.empty();

        for (ProductionDocumentItem documentItem : document.getItems()) {

            ExternalProductionItem externalItem = ExternalProductionItem.toExternal(documentItem);

            EvaluableDecimalValue evCost = evalCosts.get(documentItem.getProduct());

            // A product missing from the cost map is priced at zero, which gives a zero total.
            externalItem.setCostPrices(evCost != null ? evCost.toBigDecimal() : BigDecimal.ZERO);

            // The map gives each ingredient's quantity per unit of the product for this size and
            // amount factor. Example: an item amount of 3 and 0.2 of an ingredient add 0.6;
            // repeated lines of the same dish accumulate under one key.
            AmountMap<Product, BigDecimal> amountMap = ExternalStoreDocumentItem.getIngredientsForStore(documentItem.getProduct(), documentItem.getProductSize(), documentItem.getAmountFactor(), document.getDateIncoming(), storeFrom);

            for (Map.Entry<Product, BigDecimal> ingredient : amountMap.getAmounts().entrySet()) {
                WriteoffProductInfo ingredientToDish = new WriteoffProductInfo(ingredient.getKey(), documentItem.getProduct());
                // The value added is the item amount times the ingredient amount.
                ingredientsAmount.add(ingredientToDish, documentItem.getAmount().multiply(ingredient.getValue()));
            }

            items.add(externalItem);
        }

        Map<Product, BigDecimal> evalCostsIngredients = StoreService.getNonEstimatedSlidingProductCosts(document.getDateIncoming(), newArrayList(document.getStoreFrom()));

        for (Map.Entry<WriteoffProductInfo, BigDecimal> ingredient : ingredientsAmount.getAmounts().entrySet()) {
            ExternalProductionItem externalItem = new ExternalProductionItem();
            externalItem.initOutcome(ingredient.getKey().getWriteoffIngredient(), ingredient.getValue(), storeFrom);
            externalItem.setTargetDish(ingredient.getKey().getExternalTarget());
            // An ingredient missing from the cost map passes null, and setCostPrices then leaves
            // both costs unset.
            externalItem.setCostPrices(evalCostsIngredients.get(ingredient.getKey().getWriteoffIngredient()));
            items.add(externalItem);
        }
    }

    /**
     * Any document that is not a ProductionDocument yields null.
     */
    @Nullable
    public static ExternalProduction tryCreateDocument(@NotNull ExternalDocument.Header header, AbstractDocument<?> doc) {
        if (doc instanceof ProductionDocument) {
            ExternalProduction result = new ExternalProduction(header);
            result.initializeBy((ProductionDocument)doc);
            return result;
        }

        return null;
    }

}
