/*
 * Converts menu change documents between this exchange form and the internal
 * TreeMenuChangeDocument, in both directions. toInternal looks up the stored document by number,
 * or creates one with a generated number. It then replaces that document's items with converted
 * ones and copies the conception, comment and status onto it. When asked, it also adds items for
 * every modifier product of the listed dishes, then validates the document and merges its items.
 * addAllModifiers expands a modifier tree entry into concrete products, and toExternal copies the
 * fields back while flattening items with one shared counter.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.validator.NotNull;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.DocumentsDao;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSizeConstants;
import resto.back.store.ProductTreeEntity;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.chain.menu.TreeMenuChangeDocumentItem;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.EntityManager;
import resto.front.ChoiceBinding;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.utils.DateUtils;
import resto.validate.ValidationProvider;

/**
 * Plain holder of the exchange fields; the static converters below read and write these fields
 * directly rather than through the accessors.
 */
@DataClass
public class ExternalTreeMenuChangeDocument {

    /**
     * Номер документа
     */
    private String number;

    /**
     * Дата события
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date date;

    /**
     * Удалён ли документ
     */
    private boolean deleted = false;

    /**
     * Обработан ли документ
     */
    private boolean proccessed = false;

    /**
     * Удалить предыдущее меню
     */
    @DefaultBool(false)
    private Boolean deletePreviousMenu;

    /**
     * Код концепции
     */
    private String conceptionCode;

    /**
     * Комментарий
     */
    private String comment;

    /**
     * Позиции документа
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalTreeMenuChangeDocumentItem> items = Lists.newArrayList();

    /**
     * Добавить в документ все модификаторы блюд документа
     */
    private boolean includeAllModifiers;

    /**
     * The date stays null until setDate is called or toExternal assigns it.
     */
    @ConstructorWithoutArgs
    public ExternalTreeMenuChangeDocument() {
        date = null;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDate() {
        return date;
    }

    public void setDate(@org.jetbrains.annotations.NotNull Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isProccessed() {
        return proccessed;
    }

    public void setProccessed(boolean proccessed) {
        this.proccessed = proccessed;
    }

    /**
     * Nullable on purpose: toInternal only overwrites the internal flag when this is non-null, so
     * null keeps whatever the stored document already has.
     */
    public Boolean getDeletePreviousMenu() {
        return deletePreviousMenu;
    }

    public void setDeletePreviousMenu(Boolean deletePreviousMenu) {
        this.deletePreviousMenu = deletePreviousMenu;
    }

    public String getConceptionCode() {
        return conceptionCode;
    }

    public void setConceptionCode(String conceptionCode) {
        this.conceptionCode = conceptionCode;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalTreeMenuChangeDocumentItem> getItems() {
        return items;
    }

    /**
     * Stores the given list as is; toInternal later iterates exactly this list.
     */
    public void setItems(@org.jetbrains.annotations.NotNull List<ExternalTreeMenuChangeDocumentItem> items) {
        this.items = items;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Resolves the target document by number. A blank number gets the next generated MENU_CHANGE
     * number. A number matching one stored document reuses that document, and a number matching
     * two or more throws DisplayableException. For example, number "42" with one stored match
     * updates that document in place instead of creating a duplicate.
     */
    public static TreeMenuChangeDocument toInternal(@org.jetbrains.annotations.NotNull ExternalTreeMenuChangeDocument external,
            @org.jetbrains.annotations.NotNull ImportResolvingStrategy resolvingStrategy) {
        String number = external.number;
        TreeMenuChangeDocument document = null;
        if (!StringUtils.hasText(number)) {
            number = DocumentService.getNextDocumentNumber(DocumentType.MENU_CHANGE);
        } else {
            final Collection<AbstractDocument> documents = RestoServiceLocator.get(DocumentsDao.class)
                    .getDocumentByNumber(DocumentType.MENU_CHANGE, external.number);
            // Two stored documents with the same number leave the target ambiguous, so the import
            // stops here.
            if (documents.size() > 1) {
                throw new DisplayableException("Found " + documents.size() + " menu change documents with number " + external.number);
            }
            if (documents.iterator().hasNext()) {
                document = (TreeMenuChangeDocument)documents.iterator().next();
            }
        }
        // The external date is used only when a new document is built; a reused document keeps its
        // own date.
        if (document == null) {
            document = new TreeMenuChangeDocument(number, external.date);
        }
        // Clearing first makes an import replace the item list, so importing the same document
        // twice does not double its items.
        document.clearItems();
        if (external.deletePreviousMenu != null) {
            document.setDeletePreviousMenu(external.deletePreviousMenu);
        }
        for (ExternalTreeMenuChangeDocumentItem item : external.items) {
            document.addItem(ExternalTreeMenuChangeDocumentItem.toInternal(item, document, resolvingStrategy));
        }
        // A blank conception code leaves the document's current conception unchanged.
        if (StringUtils.hasText(external.conceptionCode)) {
            document.setConception(MappingConst.findConceptionByCode(external.conceptionCode));
        }
        // Only null preserves the existing comment; an empty string overwrites it.
        if (external.comment != null) {
            document.setComment(external.comment);
        }
        // Deleted wins over processed, and when neither flag is set the status goes back to NEW
        // even on a reused document.
        if (external.deleted){
            document.setStatus(DocumentStatus.DELETED);
        }
        else {
            if (external.proccessed){
                document.setStatus(DocumentStatus.PROCESSED);
            }
            else {
                document.setStatus(DocumentStatus.NEW);
            }
        }

        if (external.includeAllModifiers) {
            // Keyed by product, so if two items share a product the later one in getItems becomes
            // the source of departments and flags for its modifiers.
            Map<Product, TreeMenuChangeDocumentItem> items = Maps.newHashMap();
            for(TreeMenuChangeDocumentItem item : document.getItems()) {
                items.put(item.getProduct(), item);
            }
            // Tracks every product already in the document, including modifiers added in this
            // loop, so a modifier shared by several dishes, or already listed, is added only once.
            Set<Product> productInDocument = Sets.newHashSet();
            for(Product product : items.keySet()) {
                productInDocument.add(product);
            }

            // The license is checked once here instead of for every new item.
            boolean isTaxCategoryFromPriceListLicensed = LicenseService.isModulePresent(ModuleId.TAXCATEGORY_IN_PRICECHANGEORDER.getValue());
            for(Map.Entry<Product, TreeMenuChangeDocumentItem> item : items.entrySet()) {
                Product product = item.getKey();
                Set<Product> products = Sets.newHashSet();
                for(ChoiceBinding choiceBinding : product.getModifiers()) {
                    addAllModifiers(choiceBinding.getModifier(), products);
                }
                // The map and set are hash based, so when a modifier is reachable from several
                // dishes, which dish's settings it copies depends on iteration order.
                for(Product newProduct : products) {
                    if(productInDocument.contains(newProduct)) {
                        continue;
                    }
                    // The new item copies the source item's departments and uses the default
                    // product size.
                    TreeMenuChangeDocumentItem newItem = new TreeMenuChangeDocumentItem(document, 0, item.getValue().getDepartments(), newProduct, ProductSizeConstants.DEFAULT_PRODUCT_SIZE) ;
                    // getOnlyElement throws unless the source item has exactly one department; the
                    // price and tax category below are read for that department.
                    DepartmentEntity department = Iterables.getOnlyElement(item.getValue().getDepartments());
                    newItem.setIncluding(item.getValue().isIncluding());
                    newItem.setNewPrice(newProduct.getSalePrice(department));
                    if(isTaxCategoryFromPriceListLicensed) {
                        newItem.setTaxCategory(newProduct.getTaxCategorySwitchableFromPriceList(department));
                    }
                    newItem.setDishOfDay(item.getValue().isDishOfDay());
                    newItem.setFlyerProgram(item.getValue().isFlyerProgram());
                    document.addItem(newItem);
                    productInDocument.add(newProduct);
                }
            }
        }

        // Validation runs only after all items, including generated modifier items, are present;
        // items are merged afterwards.
        RestoServiceLocator.get(ValidationProvider.class).validate(document);
        document.mergeItems();
        return document;
    }

    /**
     * A Product is added as is. A ProductGroup adds every non-deleted product directly under it,
     * then recurses into each non-deleted child group. Any other entity type adds nothing. Each
     * group level loads all products and groups again, so deep trees repeat these full scans.
     */
    private static void addAllModifiers(ProductTreeEntity entity, Set<Product> products) {
        if(entity instanceof Product) {
            products.add((Product)entity);
            return;
        }
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if(entity instanceof ProductGroup) {
            final ProductGroup group = (ProductGroup)entity;

            for(Product product : em.getAllNotDeletedCopy(Product.class)) {
                if(Objects.equal(group, product.getParent())) {
                    products.add(product);
                }
            }
            for (ProductGroup productGroup : em.getAllNotDeletedCopy(ProductGroup.class)) {
                if(Objects.equal(group, productGroup.getParent())) {
                    addAllModifiers(productGroup, products);
                }
            }
        }
    }

    /**
     * Status maps to two flags: DELETED sets deleted, PROCESSED sets proccessed, and any other
     * status leaves both false. The date comes from getDateIncoming.
     */
    @org.jetbrains.annotations.NotNull
    public static ExternalTreeMenuChangeDocument toExternal(@org.jetbrains.annotations.NotNull TreeMenuChangeDocument document) {
        final ExternalTreeMenuChangeDocument result = new ExternalTreeMenuChangeDocument();
        result.comment = document.getComment();

        final Conception conception = document.getConception();
        result.conceptionCode = (conception != null ? conception.getCode() : null);

        result.date = document.getDateIncoming();
        result.deleted = (document.getStatus() == DocumentStatus.DELETED);
        result.deletePreviousMenu = document.getDeletePreviousMenu();
        result.number = document.getDocumentNumber();
        result.proccessed = (document.getStatus() == DocumentStatus.PROCESSED);
        result.items = Lists.newArrayList();

        // A single counter is passed to every item conversion so numbering continues across items;
        // one internal item may yield several external items, hence addAll.
        final AtomicInteger num = new AtomicInteger(0);
        for (TreeMenuChangeDocumentItem item : document.getItems()) {
            result.items.addAll(ExternalTreeMenuChangeDocumentItem.toExternal(item, num));
        }
        return result;
    }
}
