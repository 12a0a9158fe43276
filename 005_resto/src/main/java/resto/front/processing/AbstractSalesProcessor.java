package resto.front.processing;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.ProductKey;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.front.CafeSetup;

/**
 * Makes sales documents from the sales paid by a payment type: the sales of one session, date,
 * store, concept and revenue account go into one document, and the sales of one product and size
 * into one item of it.
 */
public abstract class AbstractSalesProcessor implements DocumentProcessor<Object, ItemSaleEvent, SalesDocumentItem, SalesDocument> {

    /** Revenue account of the sales; null for the cafe's revenue account. */
    @Nullable
    public abstract Account getRevenueAccount();

    @NotNull
    @Override
    public DocumentType getDocumentType() {
        return DocumentType.SALES_DOCUMENT;
    }

    /**
     * The header of the sale: its date, store, concept and session; the revenue account of the
     * payment system it was paid by, else this processor's, else the cafe's; the cost goes to the
     * cost of goods sold.
     */
    @Nullable
    @Override
    public DocumentHeader getHeader(@NotNull ItemSaleEvent event) {
        // Precedence: the payment system's account, then this processor's, then the cafe's. A sale
        // through a system with an account goes to that account even if the processor has its own.
        Account revenueAccount = event.getPaymentSystemAccount() != null ? event.getPaymentSystemAccount() : getRevenueAccount();
        if (revenueAccount == null) {
            // SalesDocument's default account is the last fallback, so the header always has an
            // account.
            revenueAccount = SalesDocument.getDefaultRevenueAccount();
        }
        return new SalesDocumentHeader(new DateTime(event.getDate()), SessionWriteoffHelper.getStore(event), revenueAccount,
                CafeSetup.getCafe().getAccounts().getCostOfGoodsSold(), event.getConception(), event.getSessionId(), false);
    }

    @NotNull
    @Override
    public SalesDocument createDocument(@NotNull DocumentHeader header) {
        // The document is created with an empty number; a new number is assigned right after.
        SalesDocument document = new SalesDocument("", (SalesDocumentHeader) header);
        document.setDocumentNumber(DocumentService.getNewDocumentNumber(document));
        return document;
    }

    /** Adds the amount and sums of the sale to the item of its product and size (a new one if there is none). */
    @Override
    public void addEvent(@NotNull SalesDocument document, @NotNull ItemSaleEvent event) {
        // The key is built once per sale and compared with each item's key.
        ProductKey key = ProductKey.of(event, null, true);
        for (SalesDocumentItem item : document.getItems()) {
            // An item matches only on both product key and store; the same product sold from
            // another store gets an item of its own.
            if (ProductKey.of(item).equals(key) && Objects.equals(item.getStore(), SessionWriteoffHelper.getStore(event))) {
                item.add(event.getDishAmount(), event.getDishSum(), event.getDishDiscountSum());
                // The price without NDS is recomputed after each addition, since the sums have
                // changed.
                item.recomputeAndUpdatePriceWithoutNds();
                return;
            }
        }
        // Items are numbered from 1: with two items already in the document, the new one is number
        // 3. Amount and sum start at zero, and the sale is added just below.
        SalesDocumentItem item = new SalesDocumentItem(document, document.getItemsCount() + 1, event.getProduct(),
                SessionWriteoffHelper.getStore(event), BigDecimal.ZERO, BigDecimal.ZERO);
        item.setProductSize(key.getProductSize());
        item.add(event.getDishAmount(), event.getDishSum(), event.getDishDiscountSum());
        // The NDS rate comes from the first sale of the item; later sales merged into it don't
        // change it.
        item.setNdsPercent(event.getNdsPercent());
        item.recomputeAndUpdatePriceWithoutNds();
        document.addItem(item);
    }
}
