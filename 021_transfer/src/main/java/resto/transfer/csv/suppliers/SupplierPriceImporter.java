/*
 * Imports supplier price lists from a tabular data source. Each row that has data is preprocessed
 * and validated against the user's choices, then turned into an item info grouped under its
 * supplier. Each supplier's items are then merged with the price list in effect at the chosen
 * start date: that list is rewritten in place, a new list is split off from that date, or a new
 * open-ended list is created. Updated lists are checked and new lists are passed to the price-list
 * service. Any messages from either step abort the import with one combined error; otherwise both
 * groups of lists are returned together.
 */
package resto.transfer.csv.suppliers;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.pricelist.IncomingPriceListServiceHelper;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.back.store.pricelist.SupplierPriceListService;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.CommonImportFormat;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.transfer.csv.pricelists.IncomingPriceListImportHelper;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Passes itself as the assistant to every SupplierPriceFormat.findValue call, so column values are
 * resolved through this importer.
 */
public class SupplierPriceImporter
        extends CommonImportFormat<SupplierPriceList, SupplierPriceImporter>
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public SupplierPriceImporter() {
        super(SupplierPriceList.class, LocalizationUtil.getMessage(RestoServerResources.PriceListOfSuppliers), "",
                "suppliers-price", Arrays.asList(SupplierPriceFormat.values()));
    }

    @NotNull
    @Override
    public Collection<SupplierPriceList> importData(DataSource dataSource, Map<String, Object> choiceMap)
    {
        // собираем все позиции всех поставщиков в отдельную мапу
        Multimap<User, SupplierPriceListItemInfo> result = ArrayListMultimap.create();
        // Binds the SupplierPriceFormat columns to the data source before reading, so each row map
        // returned by read() is keyed by these fields.
        dataSource.setFields(Arrays.asList(SupplierPriceFormat.values()));
        try {
            // read() returns null at the end of input, and rows for which hasData is false are
            // skipped without error.
            for (Map<Field, String> data = dataSource.read(); data != null; data = dataSource.read()) {
                if (hasData(data)) {
                    data = preprocess(data);
                    // Validation runs on the preprocessed row before newSupplierPriceListItem, so
                    // a rejected row fails before its container is looked up or created.
                    checkData(data, choiceMap);
                    SupplierPriceListItemInfo item = newSupplierPriceListItem(data);
                    User supplier = (User) SupplierPriceFormat.SUPPLIER.findValue(this, data);
                    // The multimap keeps every row for a supplier in file order, so the same
                    // product repeated for one supplier stays as separate items.
                    result.put(supplier, item);
                }
            }
        } catch (Throwable e) {
            // Any failure, validation included, is wrapped with the data source's current item
            // number, so the first bad row stops the whole import before any price list is
            // changed.
            throw DisplayableException.message(RestoServerResources.Import_error_on_row,
                    dataSource.itemNumber()).cause(e);
        }

        // из собранных позиций формируем новые и обновлённые прайс-листы
        Collection<SupplierPriceList> newPriceLists = new ArrayList<>();
        Collection<SupplierPriceList> updatedPriceLists = new ArrayList<>();
        SupplierPriceListTable priceListTable = RestoServiceLocator.get(SupplierPriceListTable.class);
        // The start date is required; if it is absent from the choices, this throws a
        // NullPointerException.
        Date dateFrom = Objects.requireNonNull(((Date) choiceMap.get("priceListDateFrom")));
        boolean clearExisting = Objects.requireNonNull(((boolean) choiceMap.get("clearExisting")));
        for (Map.Entry<User, Collection<SupplierPriceListItemInfo>> entry : result.asMap().entrySet()) {
            User supplier = entry.getKey();
            Collection<SupplierPriceListItemInfo> importItems = entry.getValue();
            // getByDate gives the supplier's list in effect at dateFrom, or null if there is none.
            // The branches below depend on whether that list starts exactly at dateFrom.
            SupplierPriceList currentPriceList = priceListTable.getByDate(supplier, dateFrom);
            if (currentPriceList != null) {
                // если текущий прайс-лист существует и dateFrom равно dateFrom прайс-листа,
                // то удаляем совпавшие позиции (по товарам и контейнеру)
                // и добавляем эти же позиции с теми ценами и контейнерами, как в файле
                if (currentPriceList.getDateFrom().equals(dateFrom)) {
                    // Here the existing list object is reused, so it goes into updatedPriceLists
                    // rather than being created anew. With clearExisting, its items are replaced
                    // by the imported ones alone.
                    if (clearExisting) {
                        // если очищаем существующие, то оставляем только импортированные позиции
                        Collection<SupplierPriceListItem> newItems = new ArrayList<>();
                        importItems.forEach(t -> newItems.add(t.toItem()));
                        currentPriceList.setItems(newItems);
                        updatedPriceLists.add(currentPriceList);
                    } else {
                        // Removal works on a new ArrayList built from the current items, and the
                        // merged result is installed with setItems.
                        Collection<SupplierPriceListItem> changedItems = new ArrayList<>(currentPriceList.getItems());
                        // This must run before the import items are added back. It also fills a
                        // missing price or deviation on each import info from the existing item
                        // with the same container, and toItem then carries those values into the
                        // list.
                        removeMatchedItems(changedItems, importItems);
                        importItems.forEach(t -> changedItems.add(t.toItem()));
                        currentPriceList.setItems(changedItems);
                        updatedPriceLists.add(currentPriceList);
                    }
                } else {
                    // если существующий прайс-лист начинается раньше указанной даты,
                    // то создаём новый прайс-лист с указанной датой начала и датой конца существующего.
                    // если clearExisting=true, то в нём только позиции из файла,
                    // иначе - копии существующих позиций, где совпавшие заменены позициями из файла
                    if (clearExisting) {
                        // The new list starts at dateFrom and takes the current list's end date.
                        // For example, if the current list runs from day 1 to day 100 and dateFrom
                        // is day 40, the new list runs from day 40 to day 100.
                        SupplierPriceList priceList = new SupplierPriceList(supplier, dateFrom,
                                currentPriceList.getDateTo());
                        importItems.forEach(t -> priceList.add(t.toItem()));
                        newPriceLists.add(priceList);
                    } else {
                        SupplierPriceList priceListCopy = new SupplierPriceList(currentPriceList.getSupplier(),
                                dateFrom, currentPriceList.getDateTo());
                        // Existing items are rebuilt field by field, so the new list gets its own
                        // item objects rather than sharing those of the current list.
                        Set<SupplierPriceListItem> newItems = new HashSet<>();
                        for (SupplierPriceListItem item : currentPriceList.getItems()) {
                            newItems.add(new SupplierPriceListItem(item.getNativeProduct(),item.getSupplierProduct(),
                                    item.getContainerId(), item.getCostPrice(), item.getAllowablePriceDeviation()));
                        }
                        removeMatchedItems(newItems, importItems);
                        importItems.forEach(t -> newItems.add(t.toItem()));
                        priceListCopy.setItems(newItems);
                        newPriceLists.add(priceListCopy);
                    }
                }
            } else {
                // If no list covers dateFrom, a new one runs from dateFrom to DateUtils.MAX_DATE
                // and holds only the imported items.
                SupplierPriceList priceList = new SupplierPriceList(supplier, dateFrom, DateUtils.MAX_DATE);
                importItems.forEach(t -> priceList.add(t.toItem()));
                newPriceLists.add(priceList);
            }
        }
        List<String> messageList = new ArrayList<>();
        // Updated lists are only checked here. New lists are sent to
        // SupplierPriceListService.updatePriceLists, and its messages are added to the same list.
        updatedPriceLists.forEach(t -> messageList.addAll(IncomingPriceListServiceHelper.checkPriceList(t)));
        if (!newPriceLists.isEmpty()) {
            messageList.addAll(
                    SupplierPriceListService.updatePriceLists(newPriceLists, true, true)
                            .getMessages());
        }
        // A single message from either step rejects the whole import. Messages are joined by
        // newlines into one displayable error, and the updated lists are formatted into its detail
        // text.
        if (!messageList.isEmpty()) {
            throw new DisplayableException(messageList.stream().collect(Collectors.joining("\n")),
                    RestoException.format("%s", updatedPriceLists));
        }
        // On success the caller receives the updated lists first, followed by the new ones, in one
        // collection.
        updatedPriceLists.addAll(newPriceLists);
        return updatedPriceLists;
    }

    @NotNull
    private SupplierPriceListItemInfo newSupplierPriceListItem(@NotNull Map<Field, String> data)
    {
        Product nativeProduct = (Product) SupplierPriceFormat.NATIVE_PRODUCT.findValue(this, data);
        Product supplierProduct = (Product) SupplierPriceFormat.SUPPLIER_PRODUCT.findValue(this, data);
        BigDecimal costPrice = (BigDecimal) SupplierPriceFormat.PRICE.findValue(this, data);
        BigDecimal allowablePriceDeviation = (BigDecimal) SupplierPriceFormat.ALLOWABLE_PRICE_DEVIATION.findValue(this, data);

        Container container = IncomingPriceListImportHelper.getOrCreateContainer(nativeProduct,
                data,
                SupplierPriceFormat.CONTAINER,
                SupplierPriceFormat.CONTAINER_CODE, SupplierPriceFormat.CONTAINER_COUNT,
                this);

        Guid containerId = container == null ? Guid.EMPTY : container.getId();

        return new SupplierPriceListItemInfo(nativeProduct, supplierProduct, containerId,
                costPrice, allowablePriceDeviation);
    }

    /**
     * Indexes the import infos by their native and supplier product pair, then looks up each
     * existing item's pair. An info with the same container id copies the existing cost price and
     * deviation where its own are null. The existing item is removed if any info for its pair has
     * differing native and supplier products, an empty container id, or the same container id. For
     * example, existing (A, A, box) stays when the import is (A, A, bottle), but is removed by (A,
     * A, EMPTY); existing (A, B, box) is removed by (A, B, bottle).
     */
    private static void removeMatchedItems(Collection<SupplierPriceListItem> existingItems,
                                           Collection<SupplierPriceListItemInfo> importItems) {
        Multimap<Pair<Product, Product>, SupplierPriceListItemInfo> importItemsMap =
                Multimaps.index(importItems, info -> Pair.create(info.getNativeProduct(), info.getSupplierProduct()));
        for (Iterator<SupplierPriceListItem> existingIterator = existingItems.iterator(); existingIterator.hasNext(); ) {
            SupplierPriceListItem existingItem = existingIterator.next();
            Collection<SupplierPriceListItemInfo> matchingImportItems = importItemsMap.get(
                    Pair.create(existingItem.getNativeProduct(), existingItem.getSupplierProduct()));
            boolean matched = false;
            for (SupplierPriceListItemInfo importItem : matchingImportItems) {
                if (Objects.equals(existingItem.getContainerId(), importItem.getContainerId())) {

                    if (importItem.getCostPrice() == null) {
                        importItem.setCostPrice(existingItem.getCostPrice());
                    }
                    if (importItem.getAllowablePriceDeviation() == null) {
                        importItem.setAllowablePriceDeviation(existingItem.getAllowablePriceDeviation());
                    }
                }
                if (!Objects.equals(importItem.getNativeProduct(), importItem.getSupplierProduct()) ||
                        Objects.equals(importItem.getContainerId(), Guid.EMPTY) ||
                        Objects.equals(existingItem.getContainerId(), importItem.getContainerId())) {
                    matched = true;
                }
            }
            // существующая позиция удаляется не более одного раза
            if (matched) {
                // Iterator.remove drops the element in place in the caller's collection during
                // traversal without a ConcurrentModificationException.
                existingIterator.remove();
            }
        }
    }

    @Override
    protected SupplierPriceImporter getAssistant() {
        return this;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    @Override
    public void clearExisting() {

    }
}
