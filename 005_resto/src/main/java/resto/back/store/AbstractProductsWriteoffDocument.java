/*
 * Base for persisted write-off documents whose item and header types are chosen by the subclass.
 * It adds to PartiallyProcessableDocument only the ACCOUNT_TO property key, which names the field
 * "accountTo" for queries on the subclasses.
 */
package resto.back.store;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

import resto.back.accounting.Account;
import resto.back.documents.DocumentItem;
import resto.db.hibernate.Property;
import resto.front.processing.DocumentHeader;
import resto.front.processing.PartiallyProcessableDocument;

/**
 * Document that writes products off a store to an account (field {@code accountTo}).
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractProductsWriteoffDocument<I extends DocumentItem, H extends DocumentHeader>
        extends PartiallyProcessableDocument<I, H> {

    /** Account the products are written off to. */
    public static final Property<Account> ACCOUNT_TO = new Property<>("accountTo");

    /**
     * Empty constructor, kept for Hibernate, which needs one to build the subclass entities when
     * loading them.
     */
    protected AbstractProductsWriteoffDocument() {
    }

    protected AbstractProductsWriteoffDocument(@org.jetbrains.annotations.NotNull String documentNumber,
                                               @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }
}
