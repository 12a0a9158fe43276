package resto.back.store;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import com.google.common.collect.Lists;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.front.CafeSetup;
import resto.front.processing.SalesDocumentHeader;

/**
 * Sales document: the products sold in a cash session from one store, with one revenue account.
 * Processing it moves the cost of the products from the store to the expense account
 * (transactions "session write-off", one per item) and their sum after the discount from the
 * revenue account to the cafe's account of the incoming revenue (transactions "sales revenue").
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class SalesDocument extends AbstractOutgoingDocument<SalesDocumentItem, SalesDocumentHeader> {

    /** The sales were a banquet. */
    private boolean banquet;

    /**
     * mappedBy "invoice" names the field in SalesDocumentItem; items load with the document,
     * ordered by number, and removed ones are deleted.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<SalesDocumentItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public SalesDocument() {
    }

    /** A new sales document of the header: its date, store, accounts, concept and session. */
    public SalesDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull SalesDocumentHeader header) {
        // No counteragent: sales name none. The header's DateTime is turned into a Date, and its
        // account and accountTo become the revenue account and its pair.
        super(documentNumber, header.getDate().toDate(), null, header.getStore(), header.getAccount(), header.getAccountTo());
        // banquet has no setter, so the header is the only source after construction.
        this.banquet = header.isBanquet();
        // Concept and session are set after super, once the base document exists.
        setConception(header.getConception());
        setSessionId(header.getSessionId());
    }

    @Override
    public DocumentType getType() {
        return DocumentType.SALES_DOCUMENT;
    }

    @Override
    protected List<SalesDocumentItem> getModifiableItems() {
        return items;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected TransactionType getCostTransactionType() {
        return TransactionType.SESSION_WRITEOFF;
    }

    @Nullable
    @Override
    protected TransactionType getRevenueTransactionType() {
        return TransactionType.SALES_REVENUE;
    }

    /**
     * The revenue account of the cafe that the revenue is received on, which the payments of the
     * orders take it from to the cash accounts.
     */
    @Nullable
    @Override
    protected Account getRevenueCounterAccount() {
        // Read from the current cafe setup on each call, not stored with the document, so a change
        // of the cafe's accounts shows here.
        return CafeSetup.getCafe().getAccounts().getRevenueIncoming();
    }

    @Nullable
    @Override
    public SalesDocumentHeader getHeader() {
        // Builds a new header from the stored fields on each call, so it mirrors what the
        // constructor took. Changing the returned header does not change the document.
        return new SalesDocumentHeader(new DateTime(getDateIncoming()), getDefaultStore(), getRevenueAccount(), getAccountTo(),
                getConception(), getSessionId(), banquet);
    }

    public boolean isBanquet() {
        return banquet;
    }
}
