/*
 * Turns a menu template into processed menu change documents for a set of departments. The public
 * method resolves the departments, then builds a start document that includes each template
 * product for all of them at the template's prices. On request, it also adds excluding items for
 * products on those menus at the start date that the template lacks. It saves that document as
 * processed, and an optional end document then excludes the template's products again. Two private
 * helpers number each new document and append items with consecutive positions.
 */
package resto.chain.menu;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.dao.PriceListTable;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * Menus of the departments made from menu templates.
 */
public final class MenuService {

    private MenuService() {
    }

    /**
     * Makes and processes the menu change documents of a menu template for the departments (all
     * of them when null): from startDate the template's products are on the menus at the
     * template's prices; with deletePreviousMenu the products on those menus at startDate that the
     * template lacks are taken off; from endDate, when given, the template's products are taken
     * off again.
     */
    public static void createMenuChangeDocuments(@NotNull Guid menuTemplateId, @Nullable Set<Guid> departmentIds,
                                                 @NotNull Date startDate, @Nullable Date endDate, boolean deletePreviousMenu) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        MenuTemplate template = em.getStrict(MenuTemplate.class, menuTemplateId);
        // A null set means every not-deleted department; otherwise each id is resolved, and
        // repeated entities collapse in the Set.
        Set<DepartmentEntity> departments = departmentIds == null
                ? new HashSet<>(em.getAllNotDeletedCopy(DepartmentEntity.class))
                : departmentIds.stream().map(id -> em.getStrict(DepartmentEntity.class, id)).collect(Collectors.toSet());

        TreeMenuChangeDocument startDocument = newDocument(template, startDate);
        // Every (department, product, size) that the template covers goes here; for example, 2
        // template items and 3 departments give 6 keys.
        Set<PriceListItemKey> templateKeys = new HashSet<>();
        for (MenuTemplateItem item : template.getPriceTable()) {
            // A single document item covers all chosen departments for a template row, rather than
            // one item per department.
            TreeMenuChangeDocumentItem documentItem = addItem(startDocument, departments, item.getProduct(), item.getProductSize(), true);
            documentItem.setNewPrice(item.getPriceForBaseCategory());
            // Category prices are copied into a new map, so the document item does not share the
            // template's map.
            documentItem.setPricesForCategories(new HashMap<>(item.getPricesForCategories()));
            departments.forEach(department -> templateKeys.add(new PriceListItemKey(department, item.getProduct(), item.getProductSize())));
        }
        if (deletePreviousMenu) {
            // The price list as of startDate is the menu being replaced; the templateKeys check
            // relies on PriceListItemKey equality matching the keys built above.
            PriceListTable.getInstance().getAllByDate(startDate).forEach((key, priceListItem) -> {
                if (priceListItem.isIncluded() && departments.contains(key.getDepartment()) && !templateKeys.contains(key)) {
                    // Each removal gets its own item for just that key's department, unlike the
                    // grouped including items.
                    addItem(startDocument, Collections.singleton(key.getDepartment()), key.getProduct(), key.getProductSize(), false);
                }
            });
        }
        DocumentService.saveDocumentWithStatus(startDocument, DocumentStatus.PROCESSED);

        if (endDate != null) {
            TreeMenuChangeDocument endDocument = newDocument(template, endDate);
            // The end document only takes the template's products off; products removed by
            // deletePreviousMenu are not put back.
            template.getPriceTable().forEach(item -> addItem(endDocument, departments, item.getProduct(), item.getProductSize(), false));
            DocumentService.saveDocumentWithStatus(endDocument, DocumentStatus.PROCESSED);
        }
    }

    @NotNull
    private static TreeMenuChangeDocument newDocument(@NotNull MenuTemplate template, @NotNull Date date) {
        // One new MENU_CHANGE number is requested, and the single element of the returned list is
        // used.
        String number = DocumentService.getDocumentNumberManager().generateNew(DocumentType.MENU_CHANGE, 1).get(0);
        TreeMenuChangeDocument document = new TreeMenuChangeDocument(number, date);
        document.setComment(template.getName());
        return document;
    }

    @NotNull
    private static TreeMenuChangeDocumentItem addItem(@NotNull TreeMenuChangeDocument document, @NotNull Collection<DepartmentEntity> departments,
                                                      @NotNull Product product, @Nullable ProductSize productSize, boolean including) {
        // Positions run 1, 2, 3 in the order items are added; each item gets its own copy of the
        // departments, since the same set is passed for many items.
        TreeMenuChangeDocumentItem item = new TreeMenuChangeDocumentItem(document, document.getItemsCount() + 1,
                new HashSet<>(departments), product, productSize);
        // true puts the product on the menus of these departments; false takes it off.
        item.setIncluding(including);
        document.addItem(item);
        return item;
    }
}
