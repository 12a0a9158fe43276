/*
 * Hibernate entity for the outgoing service act, whose document type is OUTGOING_SERVICE and whose
 * rows are OutgoingServiceItem objects. The act owns its rows: they load eagerly and are sorted by
 * DocumentItem.NumComparator. Saving or deleting the act cascades to the rows, and a row removed
 * from the list is deleted as an orphan. AbstractDocument reaches the rows through
 * getModifiableItems.
 */
package resto.back.store.services;

import com.google.common.collect.Lists;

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

import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;

/**
 * Акт оказания услуг (расходный): услуги, оказанные отделением.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class OutgoingService extends BaseService<OutgoingServiceItem> {

    /**
     * mappedBy names the invoice field of each row, so the row side holds the link. SUBSELECT
     * loads the rows of many acts in one extra query.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<OutgoingServiceItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public OutgoingService() {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public DocumentType getType() {
        return DocumentType.OUTGOING_SERVICE;
    }

    @Override
    protected List<OutgoingServiceItem> getModifiableItems() {
        // Returns the live list, not a copy, so changes made through it are what the cascades
        // persist.
        return items;
    }
}
