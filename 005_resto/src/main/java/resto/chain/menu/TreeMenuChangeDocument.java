package resto.chain.menu;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.validator.NotNull;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;

/**
 * Menu change document: from its date it puts products on the menus of departments or takes them
 * off, and sets their prices. Processing it writes the price list records; undoing it removes
 * them.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class TreeMenuChangeDocument extends AbstractDocument<TreeMenuChangeDocumentItem> {

    private static final Property<Guid> PRICE_LIST_ITEM_DOCUMENT_ID = new Property<>("documentId");

    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "document")
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<TreeMenuChangeDocumentItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected TreeMenuChangeDocument() {
    }

    public TreeMenuChangeDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    @Override
    public DocumentType getType() {
        return DocumentType.MENU_CHANGE;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    protected List<TreeMenuChangeDocumentItem> getModifiableItems() {
        return items;
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<TreeMenuChangeDocumentItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void addItem(@org.jetbrains.annotations.NotNull TreeMenuChangeDocumentItem item) {
        updating();
        items.add(item);
        update();
    }

    public void removeItem(@org.jetbrains.annotations.NotNull TreeMenuChangeDocumentItem item) {
        updating();
        items.remove(item);
        update();
    }

    /**
     * Writes a price list record for every department of every item, in force from the document
     * date.
     */
    @Override
    protected void doProcessPartially(Collection<TreeMenuChangeDocumentItem> itemsToProcess) {
        for (TreeMenuChangeDocumentItem item : itemsToProcess) {
            for (DepartmentEntity department : item.getDepartments()) {
                new PriceListItem(Guid.next(), getDateIncoming(),
                        new PriceListItemKey(department, item.getProduct(), item.getProductSize()),
                        getId(), null, item.getNewPrice(), item.isIncluding(), item.getPricesForCategories()).save();
            }
        }
    }

    /**
     * Removes the price list records the document wrote.
     */
    @Override
    protected void doUndoProcess() {
        for (PriceListItem item : HibernateUtil.fetchAll(PriceListItem.class, PRICE_LIST_ITEM_DOCUMENT_ID.isEqualTo(getId()),
                PriceListItem.DATE_TO, true)) {
            item.delete();
        }
    }
}
