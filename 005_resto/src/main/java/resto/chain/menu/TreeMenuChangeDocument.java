/*
 * Implements the menu change document. Each item names a product and size for a set of
 * departments, and processing turns each pair of item and department into a PriceListItem that
 * starts at the document date and carries the document id. When the delete-previous-menu flag is
 * true, processing also writes records that take off the menu products already included in those
 * departments but not named by the document. Undoing deletes every price list record carrying the
 * document id. mergeItems folds together items with identical settings and renumbers them.
 */
package resto.chain.menu;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.dao.PriceListTable;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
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

    /**
     * Names the documentId column of PriceListItem; doUndoProcess uses it to find the records this
     * document wrote.
     */
    private static final Property<Guid> PRICE_LIST_ITEM_DOCUMENT_ID = new Property<>("documentId");

    /**
     * The list is final and only edited in place. The mapping sorts it with
     * DocumentItem.NumComparator and, through DELETE_ORPHAN, deletes items removed from it.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "document")
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<TreeMenuChangeDocumentItem> items = Lists.newArrayList();

    /**
     * The products of the departments of the document that it does not name leave the menu when
     * it is processed.
     */
    @DefaultNull
    @Nullable
    private Boolean deletePreviousMenu;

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

    /**
     * Gives the base document class the live list, unlike getItems, which returns a read-only
     * view.
     */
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
        // Writes records only for the items passed in, so a partial run covers just those items.
        for (TreeMenuChangeDocumentItem item : itemsToProcess) {
            for (DepartmentEntity department : item.getDepartments()) {
                // Each record gets a fresh id, the document date as its start, no schedule and the
                // document id, so undo can find it. It also receives the same category price map
                // object the item holds.
                PriceListItem priceListItem = new PriceListItem(Guid.next(), getDateIncoming(),
                        new PriceListItemKey(department, item.getProduct(), item.getProductSize()),
                        getId(), null, item.getNewPrice(), item.isIncluding(), item.getPricesForCategories());
                // The menu settings are not constructor arguments, so they are set before save to
                // be stored with the record.
                priceListItem.setMenuSettings(item.isDishOfDay(), item.isFlyerProgram(), item.getTaxCategory());
                priceListItem.save();
            }
        }
        // Boolean.TRUE.equals treats a null flag the same as false.
        if (Boolean.TRUE.equals(deletePreviousMenu)) {
            Set<PriceListItemKey> named = new HashSet<>();
            // Collects the named keys from all items of the document, not only itemsToProcess, so
            // a partial run does not take off products that other items name.
            for (TreeMenuChangeDocumentItem item : items) {
                for (DepartmentEntity department : item.getDepartments()) {
                    named.add(new PriceListItemKey(department, item.getProduct(), item.getProductSize()));
                }
            }
            // Only departments the document names are touched; products in other departments keep
            // their records.
            Set<DepartmentEntity> departments = new HashSet<>();
            for (PriceListItemKey key : named) {
                departments.add(key.getDepartment());
            }
            // Example: the document names product A for department D, and at the document date
            // both A and B are included in D. Only B gets a new record, with including false, and
            // it keeps B's current price and category prices. Records already off the menu are
            // skipped.
            for (Map.Entry<PriceListItemKey, PriceListItem> entry : PriceListTable.getInstance().getAllByDate(getDateIncoming()).entrySet()) {
                PriceListItemKey key = entry.getKey();
                if (departments.contains(key.getDepartment()) && !named.contains(key) && entry.getValue().isIncluded()) {
                    new PriceListItem(Guid.next(), getDateIncoming(), key, getId(), null, entry.getValue().getPrice(), false,
                            entry.getValue().getPricesForCategories()).save();
                }
            }
        }
    }

    @Nullable
    public Boolean getDeletePreviousMenu() {
        return deletePreviousMenu;
    }

    public void setDeletePreviousMenu(@Nullable Boolean deletePreviousMenu) {
        updating();
        this.deletePreviousMenu = deletePreviousMenu;
        update();
    }

    /**
     * Merges the items of one product and size that set the same: their departments go into the
     * first one. The items are numbered anew.
     */
    public void mergeItems() {
        // updating() comes before the regrouping and update() after the renumbering, so they
        // bracket the whole change.
        updating();
        List<TreeMenuChangeDocumentItem> merged = Lists.newArrayList();
        for (TreeMenuChangeDocumentItem item : items) {
            TreeMenuChangeDocumentItem same = null;
            for (TreeMenuChangeDocumentItem candidate : merged) {
                // Products are compared by identity, while size, price, tax category and the
                // category price maps use equals. Every setting must match, and only the
                // departments may differ.
                if (candidate.getProduct() == item.getProduct() && Objects.equals(candidate.getProductSize(), item.getProductSize())
                        && candidate.isIncluding() == item.isIncluding() && Objects.equals(candidate.getNewPrice(), item.getNewPrice())
                        && candidate.isDishOfDay() == item.isDishOfDay() && candidate.isFlyerProgram() == item.isFlyerProgram()
                        && Objects.equals(candidate.getTaxCategory(), item.getTaxCategory())
                        && candidate.getPricesForCategories().equals(item.getPricesForCategories())) {
                    same = candidate;
                    break;
                }
            }
            // An item with no earlier match keeps its place, so the merged list keeps the order of
            // first appearance.
            if (same == null) {
                merged.add(item);
            } else {
                // Takes the union of the departments into a new set, so repeats collapse. Example:
                // same-setting items for {D1} and {D1, D2} leave one item for {D1, D2}.
                Set<DepartmentEntity> departments = new HashSet<>(same.getDepartments());
                departments.addAll(item.getDepartments());
                same.setDepartments(departments);
            }
        }
        // Items folded into others are left out of the rebuilt list, so the orphan-delete mapping
        // removes them from storage.
        items.clear();
        items.addAll(merged);
        // Renumbers from 1 in list order; for example, three items left after merging get numbers
        // 1, 2 and 3.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i + 1);
        }
        update();
    }

    /**
     * Removes the price list records the document wrote.
     */
    @Override
    protected void doUndoProcess() {
        // Fetches every record carrying this document id, ordered by DATE_TO, and deletes each
        // one. Records written by the delete-previous-menu step carry the same id, so they are
        // removed too.
        for (PriceListItem item : HibernateUtil.fetchAll(PriceListItem.class, PRICE_LIST_ITEM_DOCUMENT_ID.isEqualTo(getId()),
                PriceListItem.DATE_TO, true)) {
            item.delete();
        }
    }
}
