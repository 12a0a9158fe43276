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
 * Imports supplier price lists from CSV rows, grouping rows by supplier and either updating the
 * list that starts on the chosen date or creating a new one from it.
 */
public class SupplierPriceImporter extends CommonImportFormat<SupplierPriceList, SupplierPriceImporter> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public SupplierPriceImporter() {
        super(SupplierPriceList.class, LocalizationUtil.getMessage(RestoServerResources.PriceListOfSuppliers), "",
                "suppliers-price", Arrays.asList(SupplierPriceFormat.values()));
    }

    @NotNull
    @Override
    public Collection<SupplierPriceList> importData(final DataSource data, final Map<String, Object> choice) {
        // ArrayListMultimap keeps every row per supplier in file order, so duplicate rows for one
        // supplier are all kept and later applied in that order.
        Multimap<User, SupplierPriceListItemInfo> suppliersItems = ArrayListMultimap.create();
        data.setFields(Arrays.asList(SupplierPriceFormat.values()));
        // загружаем строки поставщиков
        try {
            Map<Field, String> fields = data.read();
            while (fields != null) {
                if (hasData(fields)) {
                    fields = preprocess(fields);
                    checkData(fields, choice);
                    SupplierPriceListItemInfo item = newSupplierPriceListItem(fields);
                    final User supplier = SupplierPriceFormat.SUPPLIER.findValue(this, fields);
                    suppliersItems.put(supplier, item);
                }
                fields = data.read();
            }
        } catch (Throwable t) {
            throw DisplayableException.message(RestoServerResources.Import_error_on_row, data.itemNumber()).
                    cause(t);
        }

        Collection<SupplierPriceList> newPriceLists = new ArrayList<>();
        Collection<SupplierPriceList> updatedPriceLists = new ArrayList<>();

        final SupplierPriceListTable supplierPriceListTable = RestoServiceLocator.get(SupplierPriceListTable.class);
        // Both options are mandatory; a missing "priceListDateFrom" or "clearExisting" fails with
        // a NullPointerException rather than falling back to a default.
        final Date dateFrom = Objects.requireNonNull((Date) choice.get("priceListDateFrom"));
        final boolean clearExisting = Objects.requireNonNull((Boolean) choice.get("clearExisting"));

        for (Map.Entry<User, Collection<SupplierPriceListItemInfo>> entry : suppliersItems.asMap().entrySet()) {
            final User supplier = entry.getKey();
            final Collection<SupplierPriceListItemInfo> importItems = entry.getValue();
            // getByDate returns the list in effect on dateFrom, which may have started earlier;
            // the date check below tells an exact match from an older list that only covers
            // dateFrom.
            final SupplierPriceList existingPriceList = supplierPriceListTable.getByDate(supplier, dateFrom);
            if (existingPriceList != null) {
                // Same start date: the existing list is edited in place and only checked, not
                // passed through updatePriceLists.
                if (existingPriceList.getDateFrom().equals(dateFrom)) {
                    if (clearExisting) {
                        Collection<SupplierPriceListItem> newItems = new ArrayList<>();
                        importItems.forEach(t -> newItems.add(t.toItem()));
                        existingPriceList.setItems(newItems);
                        updatedPriceLists.add(existingPriceList);
                    } else {
                        // Merge mode: existing rows matching an imported key are dropped first, so
                        // each key ends up with the imported row only.
                        Collection<SupplierPriceListItem> changedItems = new ArrayList<>(existingPriceList.getItems());
                        removeMatchedItems(changedItems, importItems);
                        importItems.forEach(t -> changedItems.add(t.toItem()));
                        existingPriceList.setItems(changedItems);
                        updatedPriceLists.add(existingPriceList);
                    }
                } else {
                    if (clearExisting) {
                        // An older list covers dateFrom, so a new list starting on dateFrom is
                        // opened and keeps the old end date, splitting the period in two.
                        final SupplierPriceList newPricelist = new SupplierPriceList(supplier, dateFrom, existingPriceList.getDateTo());
                        importItems.forEach(t -> newPricelist.add(t.toItem()));
                        newPriceLists.add(newPricelist);
                    } else {
                        final SupplierPriceList newPricelist = new SupplierPriceList(existingPriceList.getSupplier(), dateFrom, existingPriceList.getDateTo());
                        // Existing items are copied into fresh objects so the older list keeps its
                        // own items untouched.
                        Set<SupplierPriceListItem> newPricelistItems = new HashSet<>();

                        for (SupplierPriceListItem item : existingPriceList.getItems()) {
                            newPricelistItems.add(new SupplierPriceListItem(
                                    item.getNativeProduct(),
                                    item.getSupplierProduct(),
                                    item.getContainerId(),
                                    item.getCostPrice(),
                                    item.getAllowablePriceDeviation()));
                        }
                        removeMatchedItems(newPricelistItems, importItems);
                        importItems.forEach(t -> newPricelistItems.add(t.toItem()));
                        newPricelist.setItems(newPricelistItems);
                        newPriceLists.add(newPricelist);
                    }
                }
            } else {
                // No list covers dateFrom, so the new list stays open-ended up to MAX_DATE.
                final SupplierPriceList newPricelist = new SupplierPriceList(supplier, dateFrom, DateUtils.MAX_DATE);
                importItems.forEach(t -> newPricelist.add(t.toItem()));
                newPriceLists.add(newPricelist);
            }
        }

        List<String> messageList = new ArrayList<>();
        // Edited lists are only validated here; new lists are validated and saved together by
        // updatePriceLists.
        updatedPriceLists.forEach(t -> messageList.addAll(IncomingPriceListServiceHelper.checkPriceList(t)));

        if (!newPriceLists.isEmpty()) {
            messageList.addAll(SupplierPriceListService.updatePriceLists(newPriceLists, true, true).getMessages());
        }

        // Any message from either check fails the whole import, so nothing is returned, even if
        // some lists passed.
        if (!messageList.isEmpty()) {
            final String message = messageList.stream().collect(Collectors.joining("\n"));
            throw new DisplayableException(message, RestoException.format("%s", updatedPriceLists));
        }

        // The result holds edited lists first, then new ones.
        updatedPriceLists.addAll(newPriceLists);
        return updatedPriceLists;
    }

    // создает информационный объект об изменяемой строке прайс-листа
    @NotNull
    private SupplierPriceListItemInfo newSupplierPriceListItem(@NotNull Map<Field, String> fields) {
        final Product nativeProduct = SupplierPriceFormat.NATIVE_PRODUCT.findValue(this, fields);
        final Product supplierProduct = SupplierPriceFormat.SUPPLIER_PRODUCT.findValue(this, fields);
        final BigDecimal costPrice = SupplierPriceFormat.PRICE.findValue(this, fields);
        final BigDecimal allowablePriceDeviation = SupplierPriceFormat.ALLOWABLE_PRICE_DEVIATION.findValue(this, fields);

        Container container = IncomingPriceListImportHelper.getOrCreateContainer(nativeProduct, fields,
                SupplierPriceFormat.CONTAINER, SupplierPriceFormat.CONTAINER_CODE,
                SupplierPriceFormat.CONTAINER_COUNT, this);
        // Rows without a container get Guid.EMPTY, so they match only existing rows that also have
        // Guid.EMPTY.
        final Guid containerId = container == null ? Guid.EMPTY : container.getId();
        return new SupplierPriceListItemInfo(nativeProduct, supplierProduct, containerId, costPrice, allowablePriceDeviation);
    }

    // найти в списке текущих строк (currentItems) строки из импортируемого списка строк (newItems) и удалить их чтобы
    // исключить задублированные строки возьмем за ключ:
    // - nativeProduct, supplierProduct, containerId
    private static void removeMatchedItems(Collection<SupplierPriceListItem> currentItems,
                                           Collection<SupplierPriceListItemInfo> newItems) {
        // Imported rows are indexed by (nativeProduct, supplierProduct); containerId is compared
        // per candidate inside the loop.
        Multimap<Pair<Product, Product>, SupplierPriceListItemInfo> newItemKeyToItem = Multimaps.index(newItems,
                item -> Pair.create(item.getNativeProduct(), item.getSupplierProduct()));
        Iterator<SupplierPriceListItem> iterator = currentItems.iterator();
        while (iterator.hasNext()) {
            SupplierPriceListItem existingItem = iterator.next();
            boolean contains = false;
            Collection<SupplierPriceListItemInfo> matchedNewItems = newItemKeyToItem.get(Pair.create(existingItem.getNativeProduct(), existingItem.getSupplierProduct()));
            for (SupplierPriceListItemInfo newItem : matchedNewItems) {
                // A matching container lets the imported row inherit a missing price or deviation
                // from the existing one; this changes the imported item object, so it must run
                // before toItem() is called on it.
                if (Objects.equals(existingItem.getContainerId(), newItem.getContainerId())) {
                    //если цена в строке импорта не проставлена - вытягиваем ее из существующего прайса(для доливания прайсов)
                    if (newItem.getCostPrice() == null) {
                        newItem.setCostPrice(existingItem.getCostPrice());
                    }
                    //если не проставлено отклонение цены в строке импорта - вытягиваем ее из существующего
                    if (newItem.getAllowablePriceDeviation() == null) {
                        newItem.setAllowablePriceDeviation(existingItem.getAllowablePriceDeviation());
                    }
                }
                //общий продукт обрабатывается по-особому:
                if (Objects.equals(newItem.getNativeProduct(), newItem.getSupplierProduct())
                        && !Objects.equals(newItem.getContainerId(), Guid.EMPTY)
                        && !Objects.equals(existingItem.getContainerId(), newItem.getContainerId())) {
                    continue;
                }
                contains = true;
                break;
            }

            if (contains) {
                iterator.remove();
            }
        }
    }

    /**
     * The importer serves as its own assistant for field lookups.
     */
    @Override
    protected SupplierPriceImporter getAssistant() {
        return this;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    /**
     * Clearing is done inside importData through the "clearExisting" choice, so this method does
     * nothing.
     */
    @Override
    public void clearExisting() {
        return;
    }
}
