/*
 * Converts an outgoing invoice between the internal store document and its external transfer form,
 * in both directions. Export starts in tryCreateDocument, which builds the object from a header
 * and then runs initializeBy. That fills the header fields (accounts, customer details, customer
 * and default store) first, then the items, which are one per invoice line plus aggregated
 * ingredient rows taken from the document's transactions. Import goes through toInternal, which
 * resolves customer, default store and accounts through the strategy. It then reuses a matching
 * invoice (emptied of items) or creates one, overwrites its header and maps back only the
 * outgoing-invoice items.
 */
package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.accounting.Account;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.reports.StoreProductPair;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.ProductSizeConstants;
import resto.back.store.ProductSizeStoreKey;
import resto.back.store.Store;
import resto.back.store.recompute.ProductValue;
import resto.chain.corporation.JurPerson;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.User;
import resto.transfer.MappingConst;
import resto.transfer.settings.DocumentResolvingConfig;
import resto.utils.collect.AmountMap;

// todo Решить вопрос с IntegrationOutgoingInvoice (отличия, дубликаты)...
@DataClass
public class ExternalOutgoingInvoice extends ExternalDocument {

    /**
     * Счет выручки
     */
    @DefaultNull
    private ExternalAccount revenueAccount;

    /**
     * Filled from the invoice's accountTo on export; on import it is resolved with
     * getDefaultWriteoffAccount passed to the strategy as the fallback.
     */
    @DefaultNull
    private ExternalAccount writeoffAccount;

    /**
     * ИНН покупателя. Может отсутствовать
     */
    @DefaultNull
    private String customerINN;

    /**
     * Код покупателя.
     */
    @DefaultNull
    private String customerCode;

    /**
     * Реквизиты покупателя
     * Название покупателя (контрагента).
     */
    @DefaultNull
    private String customerName;

    /**
     * Copied from the customer on export; toInternal does not read it.
     */
    @DefaultNull
    private String customerLegalAddress;

    /**
     * Set only when initializeHeader receives a non-null default store; on import they are passed
     * with the items to strategy.getDefaultStore.
     */
    private String defaultStoreCode;
    private String defaultStoreName;

    /**
     * Set only when the customer represents a store and findStoreByRepresentativeSupplier returns
     * one.
     */
    private String customerStoreCode;
    private String customerStoreName;

    /**
     * Filled only for an employee customer, with the same code and name that go into customerCode
     * and customerName.
     */
    @DefaultNull
    private String userCode;

    @DefaultNull
    private String userName;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalOutgoingInvoice() {
    }

    public String getDefaultStoreCode() {
        return defaultStoreCode;
    }

    public String getDefaultStoreName() {
        return defaultStoreName;
    }

    public ExternalOutgoingInvoice(@NotNull Header header) {
        super(ExternalDocumentType.OUTGOING_INVOICE, header);
    }

    /**
     * The outgoing invoice keeps its buyer in the supplier field, so getSupplier supplies the
     * customer and accountTo supplies the write-off account.
     */
    public void initializeHeader(@NotNull OutgoingInvoice document) {
        this.initializeHeader(
                document.getRevenueAccount(),
                document.getAccountTo(),
                document.getSupplier(),
                document.getDefaultStore()
        );
    }

    /**
     * With a null customer the customer, user and customer-store fields are left untouched, which
     * is null on a freshly built object. Revenue and write-off accounts are always overwritten.
     */
    public void initializeHeader(@NotNull Account revenue,
                                 @NotNull Account expense,
                                 @Nullable User customer,
                                 @Nullable Store defaultStore) {
        this.revenueAccount = ExternalAccount.toExternal(revenue);
        this.writeoffAccount = ExternalAccount.toExternal(expense);

        if (customer != null) {
            this.customerINN = customer.getTaxpayerIdNumber();
            this.customerCode = customer.getCode();
            this.customerName = customer.getName();
            this.customerLegalAddress = customer.getLegalAddress();

            if (customer.isEmployee()) {
                this.userCode = customer.getCode();
                this.userName = customer.getName();
            }

            if (customer.isRepresentsStore()) {
                Store store = findStoreByRepresentativeSupplier(customer);
                if (store != null) {
                    customerStoreCode = store.getCode();
                    customerStoreName = store.getName();

                    // INN fallback: when the customer has no INN text, the INN of the nearest
                    // JurPerson above the store's department is used, if there is one.
                    if (!StringUtils.hasText(customerINN)) {
                        JurPerson jurPerson = store.getDepartment()
                                .getParentOfType(JurPerson.class);
                        if (jurPerson != null) {
                            customerINN = jurPerson.getInn();
                        }
                    }
                }
            }
        }


        if (defaultStore != null) {
            this.defaultStoreCode = defaultStore.getCode();
            this.defaultStoreName = defaultStore.getName();
        }
    }

    /**
     * Header comes before items; createDocumentItems only reads the source document, so it does
     * not depend on header fields.
     */
    private void initializeBy(@NotNull final OutgoingInvoice document) {
        initializeHeader(document);

        createDocumentItems(document);
    }

    /**
     * Per-item costs come from DocumentService, keyed by item id. Transaction values per item id
     * are keyed by (store, product) pairs. Each invoice line becomes one item, and its transaction
     * values are folded into per-(ingredient, sold product, store) totals that become extra items
     * after the loop.
     */
    public void createDocumentItems(
            @NotNull final OutgoingInvoice document) {
        final Map<Guid, BigDecimal> docCosts =
                DocumentService.getDocumentItemsCosts(document.getId());
        final Map<Guid, AmountMap<StoreProductPair, ProductValue>> ingredients =
                getDocumentTransactionsInfo(document.getId());
        // Both maps share the same WriteoffProductInfo keys and are added to together, so every
        // key in writeoffAmount also gets an entry in writeoffSum.
        final AmountMap<WriteoffProductInfo, BigDecimal> writeoffAmount = AmountMap.empty();
        final AmountMap<WriteoffProductInfo, BigDecimal> writeoffSum = AmountMap.empty();
        for (OutgoingInvoiceItem documentItem : document.getItems()) {

            ExternalOutgoingInvoiceItem externalItem = ExternalOutgoingInvoiceItem.toExternal(documentItem);
            externalItem.setOperationType(MappingConst.OUTGOING_INVOICE_WRITEOFF.getId());
            externalItem.setWriteoffType(MappingConst.OUTGOING_INVOICE_WRITEOFF_SELF.getId());
            // A stored full cost wins; otherwise the cost is evaluated for the line's store,
            // product, size and amount factor as of the document's incoming date.
            BigDecimal fullCost = docCosts.get(documentItem.getId());
            if (fullCost != null) {
                externalItem.setFullCostPrices(fullCost);
            } else {
                final ProductSizeStoreKey key = ProductSizeStoreKey.of(
                        documentItem.getStore(),
                        documentItem.getProduct(),
                        documentItem.getProductSize(),
                        documentItem.getAmountFactor());
                externalItem.setCostPrices(ExternalStoreDocumentItem.getEvaluatedCost(key, document.getDateIncoming()));
            }
            addItem(externalItem);

            final AmountMap<StoreProductPair, ProductValue> itemIngrediens = ingredients.get(documentItem.getId());
            // Lines without transaction data yield only their own item and add nothing to the
            // aggregates.
            if (itemIngrediens == null) continue;
            for (Map.Entry<StoreProductPair, ProductValue> key : itemIngrediens.getAmounts().entrySet()) {
                StoreProductPair pair = key.getKey();
                ProductValue productValue = key.getValue();
                WriteoffProductInfo writeoffProductInfo =
                        new WriteoffProductInfo(pair.getProduct(), documentItem.getProduct(), pair.getStore());
                // When the transaction product is the sold product itself, the line's own amount
                // and cost price are added in. For example, a transaction amount of 3 on a line of
                // 2 adds 5 under that key. Any other product is a real ingredient, added as
                // recorded, and it marks the line as written off through ingredients.
                if (pair.getProduct().equals(documentItem.getProduct())) {
                    writeoffAmount.add(writeoffProductInfo, productValue.getAmount().add(documentItem.getAmount()));
                    writeoffSum.add(writeoffProductInfo, productValue.getSum().add(externalItem.getCostPriceSafe()));
                } else {
                    writeoffAmount.add(writeoffProductInfo, productValue.getAmount());
                    writeoffSum.add(writeoffProductInfo, productValue.getSum());
                    externalItem.setWriteoffType(MappingConst.OUTGOING_INVOICE_WRITEOFF_INGREDIENTS.getId());
                }
            }
        }
        // One ingredient row per aggregated key, carrying the ingredient as product, its store and
        // the sold dish as target. Amount and cost use absolute values, so negative totals are
        // exported as positive.
        for (Map.Entry<WriteoffProductInfo, BigDecimal> ingredient : writeoffAmount.getAmounts().entrySet()) {
            ExternalOutgoingInvoiceItem externalItem = new ExternalOutgoingInvoiceItem();
            externalItem.setOperationType(MappingConst.OUTGOING_INVOICE_INGREDIENTS.getId());
            externalItem.setWriteoffType(MappingConst.OUTGOING_INVOICE_WRITEOFF_SELF.getId());
            externalItem.setProduct(ingredient.getKey().getWriteoffIngredient(), ingredient.getValue().abs(), null);
            externalItem.setStore(ingredient.getKey().getStore());
            externalItem.setTargetDish(ingredient.getKey().getExternalTarget());
            if (writeoffSum.contains(ingredient.getKey())) {
                externalItem.setFullCostPrices(writeoffSum.getAmount(ingredient.getKey()).abs());
            } else {
                // Reached only if no sum was collected for the key; cost is then evaluated with
                // the default size and amount factor.
                final ProductSizeStoreKey key = ProductSizeStoreKey.of(
                        ingredient.getKey().getStore(),
                        ingredient.getKey().getWriteoffIngredient(),
                        ProductSizeConstants.DEFAULT_PRODUCT_SIZE,
                        ProductSizeConstants.DEFAULT_AMOUNT_FACTOR
                );
                externalItem.setCostPrices(ExternalStoreDocumentItem.getEvaluatedCost(key, document.getDateIncoming()));
            }
            addItem(externalItem);
        }
    }

    public String getCustomerINN() {
        return customerINN;
    }

    public void setCustomerINN(String customerINN) {
        this.customerINN = customerINN;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerLegalAddress() {
        return customerLegalAddress;
    }

    public void setCustomerLegalAddress(String customerLegalAddress) {
        this.customerLegalAddress = customerLegalAddress;
    }

    /**
     * Returns null for any document that is not an OutgoingInvoice; otherwise header and items are
     * built before returning.
     */
    @Nullable
    public static ExternalOutgoingInvoice tryCreateDocument(@NotNull Header header,
                                                            final AbstractDocument<?> doc) {
        if (doc instanceof OutgoingInvoice) {
            ExternalOutgoingInvoice result = new ExternalOutgoingInvoice(header);
            result.initializeBy((OutgoingInvoice) doc);
            return result;
        } else {
            return null;
        }
    }

    /**
     * The customer is resolved from code and INN through resolveSupplier. Revenue and write-off
     * accounts fall back to the cafe's revenue and cost-of-goods-sold accounts.
     */
    @NotNull
    public static OutgoingInvoice toInternal(@NotNull ExternalOutgoingInvoice externalInvoice,
                                             @NotNull DocumentResolvingStrategy strategy,
                                             DocumentResolvingConfig config) {

        // import document in underlying type
        User customer = strategy.resolveSupplier(
                externalInvoice.getCustomerCode(),
                externalInvoice.getCustomerINN());

        final Store defaultStore = strategy.getDefaultStore(
                externalInvoice.defaultStoreCode,
                externalInvoice.defaultStoreName,
                externalInvoice.items);

        Account revenueAccount = strategy.resolveAccount(externalInvoice.revenueAccount, getDefaultRevenuesAccount());
        Account writeoffAccount = strategy.resolveAccount(externalInvoice.writeoffAccount, getDefaultWriteoffAccount());

        OutgoingInvoice invoice = DocumentResolvingStrategy.findInvoice(OutgoingInvoice.class,
                externalInvoice, customer, defaultStore, config);

        // An existing match has its items cleared so that the re-added items replace the old lines
        // instead of appending to them.
        if (invoice == null) {
            invoice = new OutgoingInvoice(
                    externalInvoice.getDate(),
                    externalInvoice.getNumber(),
                    customer,
                    writeoffAccount,
                    revenueAccount,
                    defaultStore
            );
        } else {
            invoice.clearItems();
        }

        // These header values are written on both paths, so a reused invoice takes the external
        // date, customer, accounts and store.
        invoice.setDateIncoming(externalInvoice.getDate());
        invoice.setSupplier(customer);
        invoice.setAccountTo(writeoffAccount);
        invoice.setRevenueAccount(revenueAccount);
        invoice.setDefaultStore(defaultStore);

        // A blank external comment keeps whatever comment the reused invoice already has.
        if (StringUtils.hasText(externalInvoice.comment)) {
            invoice.setComment(externalInvoice.comment);
        }

        invoice.setDefaultStore(defaultStore);
        // Deleted takes precedence over processed; a document that is neither becomes NEW.
        invoice.setStatus(externalInvoice.isDeleted()
                ? DocumentStatus.DELETED
                : externalInvoice.isProccessed() ? DocumentStatus.PROCESSED : DocumentStatus.NEW
        );
        invoice.setConception(MappingConst.findConceptionByCode(externalInvoice.getConceptionCode()));
        // Map doc. items
        for (ExternalDocumentItem item : externalInvoice.items) {
            if (item instanceof ExternalOutgoingInvoiceItem) {
                ExternalOutgoingInvoiceItem externalIncomingItem = (ExternalOutgoingInvoiceItem) item;
                invoice.addItem(externalIncomingItem.toInternal(invoice, strategy));
            }
        }
        return invoice;
    }

    /**
     * Revenue account configured for the current cafe.
     */
    public static Account getDefaultRevenuesAccount() {
        return CafeSetup.getCafe().getAccounts().getRevenuesAccount();
    }

    /**
     * Cost-of-goods-sold account of the current cafe, used as the write-off fallback.
     */
    public static Account getDefaultWriteoffAccount() {
        return CafeSetup.getCafe().getAccounts().getCostOfGoodsSold();
    }

}
