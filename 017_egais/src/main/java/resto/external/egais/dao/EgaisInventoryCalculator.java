/*
 * Keeps a FIFO ledger of EGAIS stock as transaction parts. Each balance, invoice, transfer, shop,
 * sales and repeal document becomes signed parts per key (source RAR id, alcohol code, and
 * optional A and B reg ids). Incomes record a remaining quantity, and writeoffs draw that quantity
 * down from earlier incomes that share the same key. The first entity load builds the whole ledger
 * for every known FS RAR id, but only while no parts exist yet. When one document changes,
 * reprocessDocument unprocesses all later documents newest first, redoes the changed one, then
 * replays the later ones oldest first, since each writeoff depends on the incomes placed before
 * it.
 */
package resto.external.egais.dao;

import static com.google.common.base.MoreObjects.firstNonNull;
import static java.util.Objects.requireNonNull;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static resto.index.IntervalCriteria.greaterOrEqualsThan;
import static resto.index.IntervalCriteria.lessThan;
import static resto.utils.collect.CollectionsUtil.firstNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.EgaisFifoException;
import resto.external.egais.EgaisHelper;
import resto.external.egais.marktable.EgaisMarkTableItem;
import resto.external.egais.marktable.EgaisMarkTableItemKey;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisSourceBRegIdItem;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.markinfo.EgaisAbstractMarkDocument;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.sales.EgaisSalesDocument;
import resto.external.egais.model.shop.EgaisShopIncoming;
import resto.external.egais.model.shop.EgaisShopTransfer;
import resto.external.egais.model.shop.EgaisShopTransferItem;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.transaction.EgaisFifoSortValue;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.external.egais.model.transaction.EgaisTransactionPartKey;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RepeatingLogger;
import resto.utils.log4j.RestoLogger;

/**
 * Internal EGAIS balance calculator, based on FIFO.
 */
public class EgaisInventoryCalculator {

    /**
     * Shared logger. Most messages go through a RepeatingLogger keyed by rlId, so repeated
     * warnings are capped per run.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Entity manager used to register the initial rebuild as a load listener and to check whether
     * any transaction parts exist.
     */
    private EntityManager em;
    private RestoProperties restoProperties;

    /**
     * Source of stored transaction parts and of the range indexes by key (all incomes, incomes
     * with something left, incomes partly written off) that drive every FIFO search here.
     */
    private LoadedEgaisTransactionPartDao transactionPartDao;
    private LoadedEgaisBalanceDocumentsDao balanceDocumentsDao;
    private LoadedEgaisInternalDocumentsDao internalDocumentsDao;
    private LoadedEgaisIncomingDocumentsDao incomingDocumentsDao;
    private LoadedEgaisOutgoingDocumentsDao outgoingDocumentsDao;
    private LoadedEgaisProductEntitiesDao productEntitiesDao;
    private LoadedEgaisReplyFormsDao replyFormsDao;
    /**
     * Keeps mark state and per-bRegId mark boundaries in step with processed and unprocessed
     * transactions.
     */
    private EgaisMarkTableProcessing markTableProcessing;

    public EgaisInventoryCalculator(
            @NotNull EntityManager em,
            @NotNull RestoProperties restoProperties,
            @NotNull LoadedEgaisTransactionPartDao transactionPartDao,
            @NotNull LoadedEgaisBalanceDocumentsDao balanceDocumentsDao,
            @NotNull LoadedEgaisInternalDocumentsDao internalDocumentsDao,
            @NotNull LoadedEgaisIncomingDocumentsDao incomingDocumentsDao,
            @NotNull LoadedEgaisOutgoingDocumentsDao outgoingDocumentsDao,
            @NotNull LoadedEgaisProductEntitiesDao productEntitiesDao,
            @NotNull LoadedEgaisReplyFormsDao replyFormsDao,
            @NotNull EgaisMarkTableProcessing markTableProcessing) {
        // The listener runs reprocessAll on each entity load. Its empty-ledger check turns every
        // call after the first successful build into a no-op.
        em.addEntityLoadListener(this::reprocessAll);
        this.em = em;
        this.restoProperties = restoProperties;
        this.transactionPartDao = transactionPartDao;
        this.balanceDocumentsDao = balanceDocumentsDao;
        this.internalDocumentsDao = internalDocumentsDao;
        this.incomingDocumentsDao = incomingDocumentsDao;
        this.outgoingDocumentsDao = outgoingDocumentsDao;
        this.productEntitiesDao = productEntitiesDao;
        this.replyFormsDao = replyFormsDao;
        this.markTableProcessing = markTableProcessing;
    }

    /**
     * Builds the ledger from nothing. For each FS RAR id it loads every document from MIN_DATE in
     * processing order and processes each one forward, with no unprocessing, because the ledger
     * starts empty.
     */
    private void reprocessAll() {
        // Skip if transactions have already been calculated
        boolean notEmpty = em.getAll(EgaisTransactionPart.class).stream().findAny().isPresent();
        // Any existing part, for any RAR id, skips the whole rebuild. An FS RAR id added later is
        // therefore only handled by reprocessDocument calls.
        if (notEmpty) {
            return;
        }

        // Create transactions for initial balance
        Set<String> fsRarIds = replyFormsDao.getAllFsRarIds();
        Date dateFrom = DateUtils.MIN_DATE;
        // The warning fires once for the whole set, before the loop. An empty set produces neither
        // the warning nor any work.
        if (!fsRarIds.isEmpty()) {
            LOG.warn.format("Calculating initial EGAIS FIFO state for %s", fsRarIds);
        }
        for (String fsRarId : fsRarIds) {
            LOG.info.format("EGAIS FIFO reprocessing started for %s", fsRarId);
            // One RepeatingLogger per RAR id, closed by try-with-resources, so the spam limit from
            // the properties applies per RAR id.
            try (RepeatingLogger rl = new RepeatingLogger(restoProperties.getEgaisExchangeInventoryCalculatorMaxSpam())) {
                // Load all documents in processing order
                List<EgaisAbstractDocument<? extends EgaisAbstractDocumentItem>> allDocuments;
                allDocuments = getAllEgaisDocumentsSorted(fsRarId, dateFrom);

                // Reprocess all documents
                for (EgaisAbstractDocument<? extends EgaisAbstractDocumentItem> anyDocument : allDocuments) {
                    // Order matters: an income must be saved before any writeoff that consumes it.
                    // The getAllEgaisDocumentsSorted order provides that.
                    reprocessDocumentInternal(true, anyDocument, rl);
                }
            }
            LOG.info.format("EGAIS FIFO reprocessing completed for %s", fsRarId);
        }
    }

    /**
     * Replays one document in the ledger. With process false the document is only removed from the
     * ledger, together with its marks. Later documents are still replayed in both cases, so their
     * writeoffs are re-drawn from the incomes that remain.
     */
    public void reprocessDocument(
            boolean process,
            @NotNull EgaisAbstractDocument<? extends EgaisAbstractDocumentItem> document) {
        try (RepeatingLogger rl = new RepeatingLogger(restoProperties.getEgaisExchangeInventoryCalculatorMaxSpam())) {
            Date dateFrom = document.getDateEffectiveForFifo();
            // A document with no FIFO date never enters the ledger, so nothing is unprocessed or
            // replayed for it.
            if (dateFrom == null) {
                return;
            }
            List<EgaisAbstractDocument<? extends EgaisAbstractDocumentItem>> allDocuments = getAllEgaisDocumentsSorted(
                    document.getSourceRarId(), dateFrom);
            // The list holds documents from dateFrom onward, including the document itself.
            // Removing it by equals leaves only the others, so the current document is handled
            // explicitly between the two passes and is not processed twice.
            allDocuments.remove(document);

            // Unprocess all documents after current document
            {
                ListIterator<EgaisAbstractDocument<? extends EgaisAbstractDocumentItem>> reverseIterator;
                // Unprocessing runs newest first, mirroring processing. A writeoff is reversed
                // before the incomes it consumed are deleted, which avoids the warning in
                // unprocessTransactionIncome.
                reverseIterator = allDocuments.listIterator(allDocuments.size());
                while (reverseIterator.hasPrevious()) {
                    EgaisAbstractDocument<? extends EgaisAbstractDocumentItem> doc = reverseIterator.previous();
                    reprocessDocumentInternal(false, doc, rl);
                }
            }

            // Unprocess current document
            reprocessDocumentInternal(false, document, rl);

            // Process current document again only if requested
            if (process) {
                // Processing the current document before the later ones is what lets their
                // writeoffs see its incomes and balance corrections.
                reprocessDocumentInternal(true, document, rl);
            }

            // Process all documents after current document
            for (EgaisAbstractDocument<? extends EgaisAbstractDocumentItem> anyDocument : allDocuments) {
                // Later documents are replayed oldest first, in the same order used by
                // reprocessAll.
                reprocessDocumentInternal(true, anyDocument, rl);
            }
        }
    }

    /**
     * Routes a document to the builder for its type, then handles its marks. The instanceof checks
     * run top to bottom, so a class that matches an earlier branch never reaches a later one.
     * Unsupported types only log a warning, but their marks are still processed or unprocessed.
     */
    private void reprocessDocumentInternal(
            boolean process,
            @NotNull EgaisAbstractDocument<? extends EgaisAbstractDocumentItem> anyDocument,
            @NotNull RepeatingLogger rl) {
        if (process) {
            LOG.debug.format(rl, this::rlId, "Processing document: %s", anyDocument);
        } else {
            LOG.debug.format(rl, this::rlId, "Unprocessing document: %s", anyDocument);
        }

        if (anyDocument instanceof EgaisAbstractQuery) {
            // Irrelevant to balance
        } else if (anyDocument instanceof EgaisAbstractMarkDocument) {
            // Irrelevant to balance
        } else if (anyDocument instanceof EgaisQueryNotAnsweredInvoices) {
            // Irrelevant to balance
        } else if (anyDocument instanceof EgaisBalanceDocument) {
            // Balance documents set absolute quantities instead of adding changes. See
            // reprocessDocumentBalance.
            reprocessDocumentBalance(process, (EgaisBalanceDocument) anyDocument, rl);
        } else if (anyDocument instanceof EgaisShopTransfer) {
            reprocessDocumentTransfer(process, (EgaisShopTransfer) anyDocument, rl);
        } else if (anyDocument instanceof EgaisIncomingInvoice || anyDocument instanceof EgaisOutgoingInvoice) {
            // Incoming invoices add to the store side. Outgoing invoices subtract, so negate is
            // true only for them.
            boolean negate = anyDocument instanceof EgaisOutgoingInvoice;
            reprocessDocumentStore(process, (EgaisAbstractInvoice) anyDocument, negate, rl);
        } else if (anyDocument instanceof EgaisShopIncoming || anyDocument instanceof EgaisShopWriteoff) {
            // Shop incoming adds and shop writeoff subtracts. Both go through the
            // internal-document builder.
            boolean negate = anyDocument instanceof EgaisShopWriteoff;
            reprocessDocumentShop(process, (EgaisAbstractInternalDocument) anyDocument, negate, rl);
        } else if (anyDocument instanceof EgaisSalesDocument) {
            // Sales always reduce stock, so their quantities are always negated.
            boolean negate = true;
            reprocessDocumentShop(process, (EgaisAbstractInternalDocument) anyDocument, negate, rl);
        } else if (anyDocument instanceof EgaisRequestRepeal) {
            EgaisRequestRepeal repeal = (EgaisRequestRepeal) anyDocument;
            Boolean isIncome = repeal.isStoreShopIncome();
            // A repeal missing either detail changes no balance, but its marks are still handled
            // below.
            if (isIncome == null || repeal.getRepealedDocumentId() == null) {
                // Nothing to reprocess without the repealed document details
            } else {
                if (process) {
                    // In order to reverse the original document, repeal action should be exactly opposite to original
                    boolean negate = !isIncome;
                    // An income repeal is booked as a negative shop entry and any other repeal as
                    // a positive one. For example, repealing an income of 4 units books -4 units
                    // under the same kind of key.
                    reprocessDocumentShop(process, (EgaisAbstractInternalDocument) anyDocument, negate, rl);
                } else {
                    // Unprocessing a repeal needs neither detail, because it just reverses the
                    // parts stored under the repeal's own document id.
                    unprocessAbstractDocument(anyDocument, rl);
                }
            }
        } else {
            LOG.warn.format(rl, this::rlId, "Document type not yet supported by EGAIS FIFO: %s", anyDocument);
        }

        // Process or unprocess marks of the document
        if (process) {
            // Marks are processed after the balance parts, so mark logic sees the updated ledger
            // for this document.
            anyDocument.reprocessMarks();
        } else {
            markTableProcessing.unprocessMarks(anyDocument);
        }
    }

    /**
     * Gathers one RAR id's documents from dateFrom onward in the order the FIFO must apply them:
     * store and shop balances, invoices that are not cancelled, then non-editable internal
     * documents. Stream.sorted is stable on an ordered list, so documents that PROCESSING_ORDER
     * ranks equal keep this wave order.
     */
    private List<EgaisAbstractDocument<? extends EgaisAbstractDocumentItem>> getAllEgaisDocumentsSorted(
            @NotNull String fsRarId,
            @NotNull Date dateFrom) {
        List<EgaisAbstractDocument<? extends EgaisAbstractDocumentItem>> allDocuments = new ArrayList<>();

        // Initial wave: Balance documents, entering the system
        Collection<EgaisBalanceDocument> balanceStoreDocuments;
        balanceStoreDocuments = balanceDocumentsDao.getEgaisBalancesReceived(fsRarId, EgaisBalanceDocumentType.STORE, dateFrom);
        allDocuments.addAll(balanceStoreDocuments);
        Collection<EgaisBalanceDocument> balanceShopDocuments;
        balanceShopDocuments = balanceDocumentsDao.getEgaisBalancesReceived(fsRarId, EgaisBalanceDocumentType.SHOP, dateFrom);
        allDocuments.addAll(balanceShopDocuments);

        // First wave: Income and outgoing invoices
        Collection<EgaisIncomingInvoice> incomingInvoices = incomingDocumentsDao.getEgaisInvoicesNotCancelled(fsRarId, dateFrom);
        allDocuments.addAll(incomingInvoices);
        Collection<EgaisOutgoingInvoice> outgoingInvoices = outgoingDocumentsDao.getEgaisInvoicesNotCancelled(fsRarId, dateFrom);
        allDocuments.addAll(outgoingInvoices);

        // Second wave: Internal documents
        Collection<EgaisAbstractInternalDocument<EgaisAbstractDocumentItem>> internalDocuments;
        internalDocuments = internalDocumentsDao.getEgaisNotEditableDocuments(fsRarId, dateFrom);
        allDocuments.addAll(internalDocuments);

        // Ignore queries and documents without date effective
        allDocuments = allDocuments.stream()
                .filter(d -> !(d instanceof EgaisAbstractQuery))
                .filter(d -> d.getDateEffectiveForFifo() != null)
                .sorted(EgaisAbstractDocument.PROCESSING_ORDER)
                .collect(Collectors.toList());
        return allDocuments;
    }

    /**
     * Reverses every part stored for the document, then deletes each one. The parts are copied
     * first, so deletions inside the loop work on a fixed snapshot. A failure stops the loop,
     * leaves the remaining parts in place, and rethrows the original exception with the document
     * and part attached as a suppressed note.
     */
    private void unprocessAbstractDocument(
            @NotNull EgaisAbstractDocument document,
            @NotNull RepeatingLogger rl) {
        List<EgaisTransactionPart> transactions = new ArrayList<>(transactionPartDao.getByDocumentId(document.getId()));
        for (EgaisTransactionPart transaction : transactions) {
            try {
                unprocessTransaction(transaction, rl);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when unprocessing document: %s, transaction: %s",
                        e.getClass().getSimpleName(), document, transaction));
                throw e;
            }
        }
    }

    /**
     * Balance documents report absolute stock. Each item becomes a balance part whose change is
     * derived later in processTransaction as expected minus what the ledger already holds. Keys
     * the ledger knew for this RAR id and balance type that the document does not list are forced
     * to zero.
     */
    private void reprocessDocumentBalance(
            boolean process,
            @NotNull EgaisBalanceDocument document,
            @NotNull RepeatingLogger rl) {
        if (!process) {
            unprocessAbstractDocument(document, rl);
            return;
        }

        // For balances we need to additionally keep track of transactions that are being updated
        Map<EgaisTransactionPartKey, EgaisTransactionPart> keys;
        // Starting set of keys last seen for this RAR id and balance type. Each key the document
        // mentions is removed below, and whatever is left gets a zero entry.
        keys = transactionPartDao.getLastOperations(document.getSourceRarId(), document.getBalanceType());

        // Add or update transactions according to items in balance document, use maximum item number for leftovers
        int num = 0;
        for (EgaisBalanceDocumentItem item : document.getItems()) {
            try {
                EgaisProductInfo productInfo = getProductInfo(item, rl);
                // Liters in one unit of the product. It is stored on the part so later quantity
                // and liter conversions (calcAmountLiters, calcQuantityRoundUp) work without the
                // product info.
                BigDecimal capacityLiters = EgaisHelper.calcAmountInPrimaryUnit(BigDecimal.ONE, productInfo, null);
                requireNonNull(capacityLiters);

                String alcCode = requireNonNull(productInfo.getAlcCode());
                Date dateIncoming = requireNonNull(document.getDateEffectiveForFifo());
                EgaisTransactionPartKey key = new EgaisTransactionPartKey(
                        document.getSourceRarId(), alcCode, item.getARegId(), item.getBRegId());

                // Change fields start at zero and the item amount is passed as the expected total.
                // processTransaction replaces the change with expected minus remaining before
                // choosing income, writeoff or save.
                EgaisTransactionPart newTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        key,
                        dateIncoming,
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        item.getAmount(),
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        item.getId(),
                        firstNonNull(document.getDocumentNumber(), ""),
                        item.getNum(),
                        document.getDocumentRegId(),
                        requireNonNull(productInfo.getProducerOrImporter()).getClientRegId(),
                        productInfo.isReallyPacked(),
                        StringUtils.trimToEmpty(productInfo.getFullName()),
                        capacityLiters,
                        TerminalSessionImpl.getOperationInfo());
                processTransaction(newTransaction, rl);

                // A balance item with a B reg id gives the mark table a chance to fill in mark
                // states that lack an alcohol code for that bRegId.
                if (item.getBRegId() != null) {
                    markTableProcessing.tryFixNullAclCodeMarkStates(document.getSourceRarId(), item.getBRegId());
                }

                // This key is present in the balance document
                keys.remove(key);

                // Tracks the highest item number so the zero entries below get numbers after every
                // real item. For example, items numbered 1, 2 and 5 give zero entries 6, 7 and so
                // on.
                num = Math.max(num, item.getNum());
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when processing document: %s, item: %s",
                        e.getClass().getSimpleName(), document, item));
                throw e;
            }

        }

        // Write off all other transactions, that are not in balance anymore, via zero transactions
        for (Map.Entry<EgaisTransactionPartKey, EgaisTransactionPart> entry : keys.entrySet()) {
            EgaisTransactionPartKey key = entry.getKey();
            EgaisTransactionPart part = entry.getValue();
            try {
                Date dateIncoming = requireNonNull(document.getDateEffectiveForFifo());

                // A zero entry has zero expected total and the empty item id. It copies producer,
                // packing, name and capacity from the last known part for the key, because the
                // document has no item to read them from.
                EgaisTransactionPart newTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        key,
                        dateIncoming,
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        Guid.EMPTY,
                        firstNonNull(document.getDocumentNumber(), ""),
                        ++num,
                        document.getDocumentRegId(),
                        part.getProducerRarId(),
                        part.isProductIsPacked(),
                        part.getProductName(),
                        part.getProductCapacity(),
                        TerminalSessionImpl.getOperationInfo());

                // Here expected is zero, so the change is minus the quantity still remaining. When
                // nothing remains, the change is zero and processTransaction stores nothing.
                processTransaction(newTransaction, rl);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when processing document: %s, zero item key: %s",
                        e.getClass().getSimpleName(), document, key));
                throw e;
            }
        }
    }

    /**
     * A shop transfer moves stock between the store side, keyed by A and B reg ids, and the shop
     * side, keyed by alcohol code only. Each item gives two parts of opposite sign under the same
     * document id, so unprocessAbstractDocument removes both together.
     */
    private void reprocessDocumentTransfer(
            boolean process,
            @NotNull EgaisShopTransfer document,
            @NotNull RepeatingLogger rl) {
        if (!process) {
            unprocessAbstractDocument(document, rl);
            return;
        }

        // Process transactions according to items in document
        for (EgaisShopTransferItem item : document.getItems()) {
            try {
                BigDecimal quantitySigned;
                switch (document.getDirection()) {
                    // FROM_SHOP adds to the store side, and TO_SHOP subtracts from it. For
                    // example, TO_SHOP of 6 units gives -6 on the store key and +6 on the shop
                    // key.
                    case FROM_SHOP:
                        quantitySigned = DecimalUtils.guardNulls(item.getAmount());
                        break;
                    case TO_SHOP:
                        quantitySigned = DecimalUtils.guardNulls(item.getAmount()).negate();
                        break;
                    // Any other direction value fails the whole document. The catch below adds the
                    // item to the message.
                    default:
                        throw RestoException.format("Unexpected transfer direction '%s' of document: %s",
                                document.getDirection(), document);
                }
                EgaisProductInfo productInfo = getProductInfo(item, rl);

                BigDecimal amountLitersSigned = EgaisHelper.calcAmountInPrimaryUnit(quantitySigned, productInfo, null);
                BigDecimal capacityLiters = EgaisHelper.calcAmountInPrimaryUnit(BigDecimal.ONE, productInfo, null);
                requireNonNull(amountLitersSigned);
                requireNonNull(capacityLiters);

                String alcCode = requireNonNull(productInfo.getAlcCode());
                Date dateIncoming = requireNonNull(document.getDateEffectiveForFifo());
                // The A reg id is looked up from the B reg id, because transfer items only carry
                // the B reg id.
                String aRegId = replyFormsDao.getARegIdByBRegId(item.getBRegId(), productInfo);

                // Store side of the transfer, keyed by reg ids
                EgaisTransactionPart newStoreTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        new EgaisTransactionPartKey(document.getSourceRarId(), alcCode, aRegId, item.getBRegId()),
                        dateIncoming,
                        quantitySigned,
                        BigDecimal.ZERO,
                        null,
                        amountLitersSigned,
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        item.getId(),
                        firstNonNull(document.getDocumentNumber(), ""),
                        item.getNum(),
                        document.getDocumentRegId(),
                        requireNonNull(productInfo.getProducerOrImporter()).getClientRegId(),
                        productInfo.isReallyPacked(),
                        StringUtils.trimToEmpty(productInfo.getFullName()),
                        capacityLiters,
                        TerminalSessionImpl.getOperationInfo());
                // The store side is processed before the shop side. A store-side failure therefore
                // stops the item before the shop side is booked.
                processTransaction(newStoreTransaction, rl);

                // Shop side of the transfer, with opposite sign and without reg ids
                EgaisTransactionPart newShopTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        new EgaisTransactionPartKey(document.getSourceRarId(), alcCode, null, null),
                        dateIncoming,
                        quantitySigned.negate(),
                        BigDecimal.ZERO,
                        null,
                        amountLitersSigned.negate(),
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        item.getId(),
                        firstNonNull(document.getDocumentNumber(), ""),
                        item.getNum(),
                        document.getDocumentRegId(),
                        requireNonNull(productInfo.getProducerOrImporter()).getClientRegId(),
                        productInfo.isReallyPacked(),
                        StringUtils.trimToEmpty(productInfo.getFullName()),
                        capacityLiters,
                        TerminalSessionImpl.getOperationInfo());
                processTransaction(newShopTransaction, rl);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when processing document: %s, item: %s",
                        e.getClass().getSimpleName(), document, item));
                throw e;
            }
        }
    }

    /**
     * Books invoice items on the store side, keyed by A reg id and the item's source B reg id.
     * Each item's signed quantity becomes one part, which processTransaction then treats as an
     * income or a writeoff.
     */
    private void reprocessDocumentStore(
            boolean process,
            @NotNull EgaisAbstractInvoice<EgaisAbstractInvoiceItem> document,
            boolean negate,
            @NotNull RepeatingLogger rl) {
        if (!process) {
            unprocessAbstractDocument(document, rl);
            return;
        }

        for (EgaisAbstractInvoiceItem item : document.getItems()) {
            try {
                // The actual received amount wins over the declared amount when it is present.
                BigDecimal quantityOriginal = DecimalUtils.guardNulls(firstNotNull(
                        item.getActualAmount(),
                        item.getAmount()));
                BigDecimal quantitySigned = negate ? quantityOriginal.negate() : quantityOriginal;
                EgaisProductInfo productInfo = getProductInfo(item, rl);

                BigDecimal amountLitersSigned = EgaisHelper.calcAmountInPrimaryUnit(quantitySigned, productInfo, null);
                BigDecimal capacityLiters = EgaisHelper.calcAmountInPrimaryUnit(BigDecimal.ONE, productInfo, null);
                requireNonNull(amountLitersSigned);
                requireNonNull(capacityLiters);

                String alcCode = requireNonNull(productInfo.getAlcCode());
                Date dateIncoming = requireNonNull(document.getDateEffectiveForFifo());

                // The B reg id check comes after product lookup and the liter conversion, so an
                // item with a bad product can still fail here even though it would be skipped.
                if (isEmpty(item.getSourceBRegId())) {
                    LOG.warn.format(rl, this::rlId,
                            "Invoice item have no bRegId and will be ignored: %s, %s", document, item);
                    continue;
                }

                // Store transaction keyed by the source bRegId of the item
                EgaisTransactionPartKey key = new EgaisTransactionPartKey(
                        document.getSourceRarId(), alcCode, item.getARegId(), item.getSourceBRegId());
                EgaisTransactionPart newStoreTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        key,
                        dateIncoming,
                        quantitySigned,
                        BigDecimal.ZERO,
                        null,
                        amountLitersSigned,
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        item.getId(),
                        firstNonNull(document.getWbNumber(), ""),
                        item.getNum(),
                        document.getDocumentRegId(),
                        requireNonNull(productInfo.getProducerOrImporter()).getClientRegId(),
                        productInfo.isReallyPacked(),
                        StringUtils.trimToEmpty(productInfo.getFullName()),
                        capacityLiters,
                        TerminalSessionImpl.getOperationInfo());
                processTransaction(newStoreTransaction, rl);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when processing document: %s, item: %s",
                        e.getClass().getSimpleName(), document, item));
                throw e;
            }
        }
    }

    /**
     * Books shop incoming, shop writeoff, sales and repeal items as single signed parts. Items
     * that expose a source B reg id are keyed like store stock, and all others are pooled under
     * the alcohol code alone.
     */
    private void reprocessDocumentShop(
            boolean process,
            @NotNull EgaisAbstractDocument<EgaisAbstractDocumentItem> document,
            boolean negate,
            @NotNull RepeatingLogger rl) {
        if (!process) {
            unprocessAbstractDocument(document, rl);
            return;
        }

        for (EgaisAbstractDocumentItem item : document.getItems()) {
            try {
                BigDecimal quantitySigned = negate ? DecimalUtils.guardNulls(item.getAmount()).negate()
                        : DecimalUtils.guardNulls(item.getAmount());
                EgaisProductInfo productInfo = getProductInfo(item, rl);

                BigDecimal amountLitersSigned = EgaisHelper.calcAmountInPrimaryUnit(quantitySigned, productInfo, null);
                BigDecimal capacityLiters = EgaisHelper.calcAmountInPrimaryUnit(BigDecimal.ONE, productInfo, null);
                requireNonNull(amountLitersSigned);
                requireNonNull(capacityLiters);

                String alcCode = requireNonNull(productInfo.getAlcCode());
                Date dateIncoming = requireNonNull(document.getDateEffectiveForFifo());

                EgaisTransactionPartKey key;
                if (item instanceof EgaisSourceBRegIdItem) {
                    // Items with a source bRegId are keyed by their reg ids
                    String bRegId = ((EgaisSourceBRegIdItem) item).getSourceBRegId();
                    // Without a B reg id the key carries no reg ids at all, even though the item
                    // type supports them.
                    String aRegId = bRegId == null ? null : replyFormsDao.getARegIdByBRegId(bRegId, productInfo);
                    key = new EgaisTransactionPartKey(document.getSourceRarId(), alcCode, aRegId, bRegId);
                } else {
                    // Other items are keyed by alc code only
                    key = new EgaisTransactionPartKey(document.getSourceRarId(), alcCode, null, null);
                }

                EgaisTransactionPart newShopTransaction = new EgaisTransactionPart(
                        Guid.next(),
                        key,
                        dateIncoming,
                        quantitySigned,
                        BigDecimal.ZERO,
                        null,
                        amountLitersSigned,
                        BigDecimal.ZERO,
                        document.getType(),
                        document.getId(),
                        item.getId(),
                        firstNonNull(document.getDocumentNumber(), ""),
                        item.getNum(),
                        document.getDocumentRegId(),
                        requireNonNull(productInfo.getProducerOrImporter()).getClientRegId(),
                        productInfo.isReallyPacked(),
                        StringUtils.trimToEmpty(productInfo.getFullName()),
                        capacityLiters,
                        TerminalSessionImpl.getOperationInfo());
                processTransaction(newShopTransaction, rl);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when processing document: %s, item: %s",
                        e.getClass().getSimpleName(), document, item));
                throw e;
            }
        }
    }

    /**
     * Reverses one stored part. Incomes are deleted, writeoffs first hand their quantity back to
     * the incomes they drew from, and any other part is just deleted.
     */
    private void unprocessTransaction(
            @NotNull EgaisTransactionPart savedTransaction,
            @NotNull RepeatingLogger repeatingLogger) {
        if (savedTransaction.isIncome()) {
            unprocessTransactionIncome(savedTransaction, repeatingLogger);
        } else if (savedTransaction.isWriteoff()) {
            unprocessTransactionWriteoff(savedTransaction, repeatingLogger);
        } else {
            savedTransaction.delete();
        }
    }

    /**
     * Applies one new part to the ledger. Balance parts first turn their expected total into a
     * signed change, and the sign then decides the path. A balance that expects nothing and
     * changes nothing is dropped without saving. A non-balance part that is neither income nor
     * writeoff but still changes something fails.
     */
    private void processTransaction(
            @NotNull EgaisTransactionPart unsavedTransaction, @NotNull RepeatingLogger rl) {
        // For balance detect situation that has increased/decreased balance comparatively to local existing balance
        // and update transaction
        if (unsavedTransaction.isBalance()) {
            // Example: past incomes still holding 7 and 3 units and a balance of 12 give a change
            // of +2. A balance of 8 gives -2.
            BigDecimal quantityChange = calcQuantityChangeForBalance(unsavedTransaction);

            unsavedTransaction.setQuantityChange(quantityChange);
            unsavedTransaction.setAmountChange(unsavedTransaction.calcAmountLiters(quantityChange));
        }

        // Process actual change of the balance
        if (unsavedTransaction.isIncome()) {
            processTransactionIncome(unsavedTransaction);
        } else if (unsavedTransaction.isWriteoff()) {
            processTransactionWriteoff(unsavedTransaction, rl);
        } else if (unsavedTransaction.isBalance()
                && DecimalUtils.isNullOrZero(unsavedTransaction.getQuantityTotalExpected())
                && unsavedTransaction.isEmpty()) {
            // Empty balance entry with nothing expected is not stored
        } else if (!unsavedTransaction.isEmpty()) {
            throw RestoException.format("Cannot process transaction (not implemented): %s", unsavedTransaction);
        } else {
            // Save transaction without quantity change
            unsavedTransaction.save();
        }
    }

    /**
     * Returns expected minus known stock. Known stock is the sum of remaining quantities of
     * incomes with the same key that sort before this part. An empty range counts as zero, so the
     * whole expected total becomes the change.
     */
    private BigDecimal calcQuantityChangeForBalance(@NotNull EgaisTransactionPart unsavedTransaction) {
        EgaisTransactionPartKey key = unsavedTransaction.getKey();
        EgaisFifoSortValue sortValue = unsavedTransaction.getSortValue();

        // Calculate total quantity known at moment of balance
        Collection<EgaisTransactionPart> pastIncomesRemain;
        pastIncomesRemain = transactionPartDao.indexByKeyIncomesRemain.searchRange(key, lessThan(sortValue));
        BigDecimal pastIncomesQuantityRemain = pastIncomesRemain.stream()
                .map(EgaisTransactionPart::getQuantityRemain)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        // Calculate total quantity expected to appear
        BigDecimal balanceExpectedQuantity = requireNonNull(unsavedTransaction.getQuantityTotalExpected());

        // Difference between expected and known balance
        BigDecimal diffQuantity = balanceExpectedQuantity.subtract(pastIncomesQuantityRemain);

        return diffQuantity;
    }

    /**
     * Saves an income with its full quantity remaining. The first income with the same key at or
     * after this position must be intact. Otherwise a writeoff has already drawn from it, and
     * inserting an earlier income would have changed which income that writeoff should have drawn
     * from.
     */
    private void processTransactionIncome(@NotNull EgaisTransactionPart unsavedTransaction) {
        EgaisTransactionPartKey key = unsavedTransaction.getKey();
        EgaisFifoSortValue sortValue = unsavedTransaction.getSortValue();
        Collection<EgaisTransactionPart> futureIncomesRemain;

        // Check income intact AFTER current transaction
        futureIncomesRemain = transactionPartDao.indexByKeyIncomesAll.searchRange(key, greaterOrEqualsThan(sortValue));
        // Only the first result of the range is checked.
        if (!futureIncomesRemain.isEmpty() && !futureIncomesRemain.iterator().next().isIncomeIntact()) {
            throw new EgaisFifoException(sortValue.getDate(), "Another income already written off after dateIncoming: " + futureIncomesRemain.iterator().next());
        }

        // A new income starts with everything remaining. Later writeoffs reduce quantityRemain,
        // and the gap between change and remain is what unprocessing can return.
        unsavedTransaction.setQuantityRemain(unsavedTransaction.getQuantityChange());
        unsavedTransaction.save();
    }

    /**
     * Deletes an income. If writeoffs still hold part of it, this only warns, because the
     * newest-first unprocess order should already have reversed them.
     */
    private void unprocessTransactionIncome(@NotNull EgaisTransactionPart savedTransaction, @NotNull RepeatingLogger rl) {
        // Warn if writeoffs are still applied to this income
        if (savedTransaction.getQuantityRemain().compareTo(savedTransaction.getQuantityChange()) != 0) {
            LOG.warn.format(rl, this::rlId, "Unprocessing income which has processed writeoffs. FIFO may be compromised, "
                    + "all writeoffs should have been unprocessed prior to that. Transaction: %s", savedTransaction);
        }

        savedTransaction.delete();
    }

    /**
     * Spreads a negative change over earlier incomes with the same key that still hold stock. It
     * works in liters, because incomes may differ in capacity, and converts to each income's units
     * rounding up. Any shortage that no income can cover is logged and the writeoff is saved
     * anyway.
     */
    private void processTransactionWriteoff(@NotNull EgaisTransactionPart unsavedTransaction, @NotNull RepeatingLogger rl) {
        EgaisTransactionPartKey key = unsavedTransaction.getKey();
        EgaisFifoSortValue sortValue = unsavedTransaction.getSortValue();

        // Make liters to write off as reference point in both iteration dimensions
        BigDecimal totalAmountToWriteoffSigned = unsavedTransaction.calcAmountLiters(unsavedTransaction.getQuantityChange());
        List<EgaisTransactionPart> incomesRemain = new ArrayList<>(transactionPartDao.indexByKeyIncomesRemain.searchRange(key, lessThan(sortValue)));

        // Write off liters from past incomes in FIFO mode
        BigDecimal quantityRemain = BigDecimal.ZERO;
        for (EgaisTransactionPart incomeTransaction : incomesRemain) {
            // What quantity (signed, in units) of the income transaction is required to cover the entire balance?
            BigDecimal quantityToWriteoffSigned = incomeTransaction.calcQuantityRoundUp(totalAmountToWriteoffSigned);
            quantityRemain = incomeTransaction.getQuantityRemain().add(quantityToWriteoffSigned);
            if (quantityRemain.signum() >= 0) {
                // This income transaction was enough to cover entire writeoff
                incomeTransaction.setQuantityRemain(quantityRemain);
                totalAmountToWriteoffSigned = BigDecimal.ZERO;
                break;
            } else {
                // Balance of income transaction reached zero, but there are still negative amount to write off
                incomeTransaction.setQuantityRemain(BigDecimal.ZERO);
                // The leftover is converted back to liters with this income's capacity, so the
                // next income can convert it into its own units.
                totalAmountToWriteoffSigned = incomeTransaction.calcAmountLiters(quantityRemain);
            }
        }

        // Advance or revert mark boundary of the bRegId
        if (key.getBRegId() != null) {
            // quantityRemain is what the last income touched still holds. It stays zero when there
            // are no incomes and is negative on shortage, so both of those cases count as fully
            // written off.
            if (quantityRemain.signum() <= 0) {
                // Nothing remains of the bRegId
                EgaisMarkTableItem insertedItem = markTableProcessing.reprocessMarksBoundary(key.getBRegId(),
                        key.getSourceRarId(),
                        unsavedTransaction.getDateIncoming(),
                        unsavedTransaction.getDocumentType(),
                        unsavedTransaction.getDocumentId(),
                        unsavedTransaction.getDocumentItemId(),
                        unsavedTransaction.getDocumentNumber(),
                        unsavedTransaction.getDocumentItemNumber(),
                        unsavedTransaction.getDocumentRegId());
                if (LOG.isDebugEnabled()) {
                    LOG.debug.format(rl, this::rlId, "Full writeoff of bRegId %s: %s", key.getBRegId(), insertedItem);
                }
            } else {
                // Positive quantity remain of BRegId item
                markTableProcessing.unprocessMarkBoundary(new EgaisMarkTableItemKey(
                                key.getSourceRarId(), key.getBRegId(), null),
                        unsavedTransaction.getDocumentId(),
                        unsavedTransaction.getDocumentItemId());
            }
        }

        // A negative total here means the incomes ran out before the writeoff was covered.
        if (totalAmountToWriteoffSigned.signum() < 0) {
            LOG.warn.format(rl, this::rlId, "Ignoring negative balance after write off (shortage: %s): %s",
                    totalAmountToWriteoffSigned.negate(), unsavedTransaction);
        }
        unsavedTransaction.save();
    }

    /**
     * Returns a writeoff's liters to earlier incomes with the same key that were partly or fully
     * written off, filling each one up to its original quantity. Whatever cannot be placed is only
     * logged. The part is always deleted.
     */
    private void unprocessTransactionWriteoff(@NotNull EgaisTransactionPart savedTransaction, @NotNull RepeatingLogger rl) {
        EgaisTransactionPartKey key = savedTransaction.getKey();
        EgaisFifoSortValue sortValue = savedTransaction.getSortValue();

        // Make liters to return to balance as reference point in both iteration dimensions
        BigDecimal amountToPutOnBalance = savedTransaction.calcAmountLiters(savedTransaction.getQuantityChange()).negate();
        List<EgaisTransactionPart> incomesWrittenOff = new ArrayList<>(transactionPartDao.indexByKeyIncomesRemainWrittenOff.searchRange(key, lessThan(sortValue)));

        // Return liters to written off incomes
        for (EgaisTransactionPart incomeTransaction : incomesWrittenOff) {
            // Free quantity is how much of this income was written off and can take units back.
            BigDecimal freeQuantity = incomeTransaction.getQuantityChange().subtract(incomeTransaction.getQuantityRemain());
            BigDecimal quantityToPutOnBalanceSigned = incomeTransaction.calcQuantityRoundUp(amountToPutOnBalance);
            // Example with 0.5 L units: returning 1.5 L means 3 units. Income A (change 4, remain
            // 3, free 1) is filled to 4 and 2 units (1.0 L) carry over. Income B (change 2, remain
            // 0, free 2) then takes exactly 2 and is fully restored.
            if (quantityToPutOnBalanceSigned.compareTo(freeQuantity) <= 0) {
                // This income can take the whole rest of the returned amount
                BigDecimal newQuantityRemain = incomeTransaction.getQuantityRemain().add(quantityToPutOnBalanceSigned);
                incomeTransaction.setQuantityRemain(newQuantityRemain);
                amountToPutOnBalance = BigDecimal.ZERO;

                if (quantityToPutOnBalanceSigned.compareTo(freeQuantity) == 0) {
                    // Completely returned all written-off balance liters from some income transaction
                    LOG.debug.format(rl, this::rlId,
                            "Completely restored balance for bRegId %s: %s",
                            incomeTransaction.getKey().getBRegId(), incomeTransaction);
                }
            } else {
                // Income is fully restored, while excessive amount to return still remains
                BigDecimal excessiveQuantity = quantityToPutOnBalanceSigned.subtract(freeQuantity);
                incomeTransaction.setQuantityRemain(incomeTransaction.getQuantityChange());
                // The excess is converted back to liters with this income's capacity before the
                // next income converts it into its own units.
                amountToPutOnBalance = incomeTransaction.calcAmountLiters(excessiveQuantity);

                // Completely returned all written-off balance liters from some income transaction
                LOG.debug.format(rl, this::rlId,
                        "Completely restored balance for bRegId %s: %s",
                        incomeTransaction.getKey().getBRegId(), incomeTransaction);
            }
        }

        // Amount that could not be returned to any income is only reported
        if (amountToPutOnBalance.signum() > 0) {
            LOG.warn.format(rl, this::rlId,
                    "Ignoring excessive balance after unprocessing write off (excessive amount: %s): %s",
                    amountToPutOnBalance, savedTransaction);
        }

        savedTransaction.delete();
    }

    /**
     * Picks the product description used for liters, key and names. It prefers the stored v2
     * product info for the item's alcohol code over the copy carried in the document, and falls
     * back to the document copy when the product or its v2 info is unknown. A null alcohol code on
     * the item fails at once.
     */
    private @NotNull EgaisProductInfo getProductInfo(
            @NotNull EgaisAbstractDocumentItem item, @NotNull RepeatingLogger rl) {
        // Identify and normalize the product being traded
        String alcCode = requireNonNull(item.getProductInfo().getAlcCode());
        EgaisProductEntity productEntity = productEntitiesDao.getByAlcCode(alcCode);
        EgaisProductInfo productInfo;
        if (productEntity == null) {
            // Product is not known, use product info from document
            productInfo = item.getProductInfo();
            LOG.debug.format(rl, this::rlId, "Product not found. Using product info from document: %s", productInfo);
        } else if (productEntity.getProductInfoV2() == null) {
            // Product has no v2 info; use product info from document
            LOG.debug.format(rl, this::rlId, "Product has no v2 info. Using product info from document: %s", item.getProductInfo());
            productInfo = item.getProductInfo();
        } else {
            // Use v2 product info of the product entity
            EgaisProductInfo entityProductInfo = productEntity.getProductInfoV2();
            // A capacity mismatch only logs. The stored capacity is used, so liters follow the
            // stored product info rather than the document.
            if (!DecimalUtils.areEqual(entityProductInfo.getCapacity(), item.getProductInfo().getCapacity())) {
                LOG.debug.format(rl, this::rlId, "Product capacity in document item does not match current. Using %s instead of %s", entityProductInfo, item.getProductInfo());
            }
            productInfo = entityProductInfo;
        }
        return productInfo;
    }

    /**
     * The current request token serves as the RepeatingLogger id, so spam limits are counted per
     * request. It may be null.
     */
    @Nullable
    private String rlId() {
        return MdcUtils.getRequestToken();
    }

}
