package resto.back.store;

import java.util.Date;
import java.util.Set;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;

/**
 * Document that moves products on stores (invoices, write-offs, orders to suppliers...).
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractStoreDocument<T extends DocumentItem> extends AbstractDocument<T> {

    protected AbstractStoreDocument() {
    }

    protected AbstractStoreDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    /**
     * All the stores the document touches.
     */
    @org.jetbrains.annotations.NotNull
    public abstract Set<Store> getAllStores();
}
