/*
 * Reads independent price list rows from a CSV data source and merges them into the price list in
 * effect on a chosen start date. importData first turns every row into an item info through
 * newIndependentPriceListItem. It then uses the clearExisting choice, and whether a list already
 * starts on that exact date, to replace or merge items in that list or to build a new list from
 * the date. removeMatchedItems does the merge, dropping existing items that an imported row
 * replaces. Any validation message aborts the whole import with one exception.
 */
package resto.transfer.csv.pricelists;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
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
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.back.store.pricelist.IndependentPriceListService;
import resto.back.store.pricelist.IndependentPriceListTable;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.CommonImportFormat;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class IndependentPriceListImporter extends CommonImportFormat<IndependentPriceList, IndependentPriceListImporter> {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Registers the importer with a localized title and the "independent-price" key, and passes
     * every IndependentPriceListFormat value as its column set.
     */
    public IndependentPriceListImporter() {
        super(IndependentPriceList.class,
                LocalizationUtil.getMessage(RestoServerResources.IndependentPriceList), "", "independent-price", Arrays.asList(IndependentPriceListFormat.values()));
    }

    @Override
    protected IndependentPriceListImporter getAssistant() {
        return this;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    /**
     * Clearing is not done here; importData reads the "clearExisting" choice itself and picks
     * replace or merge from it.
     */
    @Override
    public void clearExisting() {
        // do nothing
    }

    @NotNull
    @Override
    public Collection<IndependentPriceList> importData(DataSource dataSource, Map<String, Object> choiceMap) {
        // Прочитать позиции из наборы данных и записать во внутренний список:
        List<IndependentPriceListItemInfo> importItems = Lists.newArrayList();
        // The fields are set before the first read so that each returned row is keyed by
        // IndependentPriceListFormat columns.
        dataSource.setFields(Arrays.asList(IndependentPriceListFormat.values()));
        try {
            Map<Field, String> data = dataSource.read();
            while (data != null) {
                // Rows without data are skipped, so blank lines add nothing. Other rows are
                // preprocessed and checked against the choices before conversion.
                if (hasData(data)) {
                    data = preprocess(data);
                    this.checkData(data, choiceMap);
                    IndependentPriceListItemInfo item = newIndependentPriceListItem(data);
                    importItems.add(item);
                }
                data = dataSource.read();
            }
        } catch (Throwable throwable) {
            // Any failure while reading or converting a row becomes one displayable error that
            // carries the data source's current row number. No price list is built until every row
            // has been read.
            throw DisplayableException.message(RestoServerResources.Import_error_on_row, dataSource.itemNumber()).cause(throwable);
        }
        Collection<IndependentPriceList> newPriceLists = new ArrayList<>();
        Collection<IndependentPriceList> updatedPriceLists = new ArrayList<>();

        // Both choices must be present. A missing entry makes requireNonNull throw before any list
        // is looked up.
        final Date dateFrom = Objects.requireNonNull((Date) choiceMap.get("priceListDateFrom"));
        final boolean clearExisting = Objects.requireNonNull((Boolean) choiceMap.get("clearExisting")).booleanValue();

        IndependentPriceListTable independentPriceListTable = RestoServiceLocator.get(IndependentPriceListTable.class);
        // Looks up the list that covers dateFrom under the empty key. null means no list covers
        // that date yet.
        IndependentPriceList currentPriceList = independentPriceListTable.getByDate(IndependentPriceList.KEY_EMPTY, dateFrom);
        if (currentPriceList != null) {
            // There are four cases. Same start date with clear replaces the items. Same start date
            // without clear merges. An earlier start with clear builds a list holding only the
            // imported items. An earlier start without clear builds a list from merged copies.
            if (currentPriceList.getDateFrom().equals(dateFrom)) {
                if (clearExisting) {
                    // Полностью заменить
                    Collection<IndependentPriceListItem> newItems = new ArrayList<>();
                    importItems.forEach(t -> newItems.add(t.toItem()));
                    currentPriceList.setItems(newItems);
                    updatedPriceLists.add(currentPriceList);
                } else {
                    // Только обновить позиции
                    Collection<IndependentPriceListItem> changedItems = new ArrayList<>(currentPriceList.getItems());
                    // Matched existing items are removed first and every imported item is then
                    // added. An imported product and container pair therefore ends up once, with
                    // the imported values.
                    removeMatchedItems(changedItems, importItems);
                    //noinspection Convert2MethodRef
                    importItems.forEach(t -> changedItems.add(t.toItem()));
                    currentPriceList.setItems(changedItems);
                    updatedPriceLists.add(currentPriceList);
                }
            } else if (clearExisting) {
                // Заменить на новый прайс-лист
                IndependentPriceList newPriceList = new IndependentPriceList(dateFrom, currentPriceList.getDateTo());
                //noinspection Convert2MethodRef
                importItems.forEach(t -> newPriceList.add(t.toItem()));
                newPriceLists.add(newPriceList);
            } else {
                // Обновить на новом прайс-листе
                IndependentPriceList priceListCopy = new IndependentPriceList(dateFrom, currentPriceList.getDateTo());
                // Builds fresh items from each current item's product, container, cost price and
                // deviation instead of reusing the current list's item objects.
                Set<IndependentPriceListItem> newItems = currentPriceList.getItems().stream()
                        .map(item -> new IndependentPriceListItem(item.getNativeProduct(), item.getContainerId(),
                                item.getCostPrice(), item.getAllowablePriceDeviation()))
                        .collect(Collectors.toSet());
                removeMatchedItems(newItems, importItems);
                //noinspection Convert2MethodRef
                importItems.forEach(t -> newItems.add(t.toItem()));
                priceListCopy.setItems(newItems);
                newPriceLists.add(priceListCopy);
            }
        } else {
            // Nothing covers dateFrom, so the new list is open-ended up to DateUtils.MAX_DATE.
            IndependentPriceList newPriceList = new IndependentPriceList(dateFrom, DateUtils.MAX_DATE);
            //noinspection Convert2MethodRef
            importItems.forEach(t -> newPriceList.add(t.toItem()));
            newPriceLists.add(newPriceList);
        }

        final List<String> messageList = new ArrayList<>();
        // Updated lists are checked by the helper, while new lists go through updatePriceLists.
        // Messages from both are gathered, and any message at all makes the import fail.
        updatedPriceLists.forEach(t -> messageList.addAll(IncomingPriceListServiceHelper.checkPriceList(t)));
        if (!newPriceLists.isEmpty()) {
            messageList.addAll(IndependentPriceListService.updatePriceLists(newPriceLists, true, true).getMessages());
        }
        if (!messageList.isEmpty()) {
            throw new DisplayableException(messageList.stream().collect(Collectors.joining("\n")),
                    RestoException.format("%s", updatedPriceLists));
        }

        // The result holds the updated lists first, followed by the new ones.
        updatedPriceLists.addAll(newPriceLists);

        return updatedPriceLists;
    }

    @NotNull
    private IndependentPriceListItemInfo newIndependentPriceListItem(@NotNull Map<Field, String> data) {
        // Each value is looked up by its format column. The container is found or created from the
        // container, code and count columns. With no container, the item gets Guid.EMPTY.
        Product product = (Product) IndependentPriceListFormat.PRODUCT.findValue(this, data);
        BigDecimal costPrice = (BigDecimal) IndependentPriceListFormat.PRICE.findValue(this, data);
        BigDecimal allowablePriceDeviation = (BigDecimal) IndependentPriceListFormat.ALLOWABLE_PRICE_DEVIATION.findValue(this, data);
        Container container = IncomingPriceListImportHelper.getOrCreateContainer(product, data, IndependentPriceListFormat.CONTAINER,
                IndependentPriceListFormat.CONTAINER_CODE, IndependentPriceListFormat.CONTAINER_COUNT, this);
        Guid containerId = container == null ? Guid.EMPTY : container.getId();

        IndependentPriceListItemInfo info = new IndependentPriceListItemInfo(product, containerId, costPrice,
                allowablePriceDeviation);
        return info;
    }

    /**
     * Indexes imported rows by product. An existing item matches every imported row that has the
     * same product and an equal container id. Example: existing (P, C, 10, 5) and imported (P, C,
     * null, 3) leave the imported row as (P, C, 10, 3), and the existing item is dropped.
     */
    private static void removeMatchedItems(Collection<IndependentPriceListItem> existingItems, Collection<IndependentPriceListItemInfo> importItems) {
        //noinspection UnstableApiUsage,Convert2MethodRef
        Multimap<Product, IndependentPriceListItemInfo> importItemsMap = Multimaps.index(importItems, info -> info.getNativeProduct());

        Iterator<IndependentPriceListItem> existingIterator = existingItems.iterator();
        while (existingIterator.hasNext()) {
            IndependentPriceListItem existingItem = existingIterator.next();
            // Определить из новых позиций ту, которую заменить
            Collection<IndependentPriceListItemInfo> matchingImportItems = importItemsMap.get(existingItem.getNativeProduct());
            boolean matched = false;
            for (IndependentPriceListItemInfo importItem : matchingImportItems) {
                // Objects.equals treats two null container ids as equal.
                if (java.util.Objects.equals(existingItem.getContainerId(), importItem.getContainerId())) {
                    // найдена нужная позиция, удалить из списка
                    if (importItem.getCostPrice() == null) {
                        importItem.setCostPrice(existingItem.getCostPrice());
                    }
                    if (importItem.getAllowablePriceDeviation() == null) {
                        importItem.setAllowablePriceDeviation(existingItem.getAllowablePriceDeviation());
                    }
                    matched = true;
                }
            }
            // The existing item may only be removed once, even if several imported rows match it
            if (matched) {
                // Removing through the iterator keeps the loop over existingItems valid.
                existingIterator.remove();
            }
        }
    }
}
