/*
 * Builds an EGAIS inventory report for one FSRAR id in up to three parts, each switched on by a
 * boolean flag. A first transaction fills product mappings and collects the products of interest
 * and the stores of departments linked to the FSRAR id. When at least one store is found, the code
 * reads internal accounting data. This gives start balances at dateFrom per store and product, and
 * per-store lists of document-bound transactions in the date range, each converted to liters by
 * unit capacity. The EGAIS part runs in its own transaction whether or not stores were found. It
 * loads the last known STORE and SHOP balances and splits remaining transaction parts into shop
 * and store remains by presence of a B reference.
 */
package resto.external.egais.service;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.dao.LoadedEgaisTransactionPartDao;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.external.egais.model.transaction.EgaisTransactionPartKey;
import resto.index.IntervalCriteria;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис для построения отчета по остаткам в разрезе точек/товаров, на основе данных ЕГАИС.
 */
@RemoteService(name = "egaisInventory")
public class EgaisInventoryService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Построить инвентаризацию.
     */
    @Op
    @NotTransacted
    public static EgaisInventoryReport buildInventoryReport(
            @Arg("computeInternalBalances") boolean computeInternalBalances,
            @Arg("computeInternalMovement") boolean computeInternalMovement,
            @Arg("computeEgaisBalances") boolean computeEgaisBalances,
            @Arg("fsRarId") @NotNull String fsRarId,
            @Arg("departments") @Nullable Collection<DepartmentEntity> departments,
            @Arg("dateFrom") @NotNull Date dateFrom,
            @Arg("dateTo") @NotNull Date dateTo,
            @Arg("iikoDocumentIds") @Nullable Collection<Guid> internalDocumentIds)
    {
        // The report object is filled in place by every later step and returned unchanged at the
        // end. The stores set is a HashSet, and the products set keeps insertion order.
        final EgaisInventoryReport report = new EgaisInventoryReport(dateFrom, dateTo);
        final Collection<Store> stores = new HashSet<>();
        final Set<Product> products = new LinkedHashSet<>();

        // Запрос дополнительных данных из транзакции.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            // Товары с известными алкокодами и все неудалённые товары с алкогольным классом.
            EgaisEntitiesService.fillMappings(report, -1, dateTo);
            // Keys of the mapping are product ids, and each one is loaded with getStrict. The
            // second source below adds every non-deleted product with an alcohol class, and the
            // set drops duplicates.
            products.addAll(
                    report.getAlcCodeByProduct()
                            .keySet()
                            .stream()
                            .map(id -> RestoServiceLocator.get(EntityManager.class).getStrict(Product.class, id))
                            .collect(Collectors.toSet()));
            for (Product product : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Product.class)) {
                if (product.getAlcoholClass() != null) {
                    products.add(product);
                }
            }

            // Склады подразделений, привязанных к fsRarId (при необходимости ограниченных переданными подразделениями)
            Collection<DepartmentEntity> departmentsWithFsRarId = EgaisHelper.tryResolveDepartmentsByFsRarId(fsRarId);
            // The resolved collection is narrowed in place by retainAll. When departments is null,
            // every department with this FSRAR id is used. When it is empty, no stores are found.
            if (departments != null) {
                departmentsWithFsRarId.retainAll(departments);
            }

            for(DepartmentEntity dep: departmentsWithFsRarId) {
                stores.addAll(CorporationService.getStores(dep));
            }
        });

        // When no store is found, both internal sections are skipped even if their flags are set.
        if (!stores.isEmpty()) {
            // Анализ изменений данных во внутреннем учёте
            if(computeInternalBalances) {
                // These are totals per store and product pair as of dateFrom, read in a read-only
                // session.
                AmountMap<StoreProductPair, BigDecimal> amountMap = HibernateSession.execReadonly(() -> RestoServiceLocator.get(TransactionsDao.class)
                        .getTotalDetailedAmountByStoresProducts(dateFrom, stores, products));

                // Строим агрегированный отчет транзакций
                amountMap.getAmounts().entrySet().stream().forEach((entry) -> {
                    final Product product = entry.getKey().getProduct();
                    final BigDecimal amountInMeasureUnits = entry.getValue();
                    // Liters equal the effective unit capacity times the amount. For example,
                    // capacity 0.5 and 12 units give 6 liters.
                    final BigDecimal amountInLiters = product.getUnitCapacityEffective().multiply(amountInMeasureUnits);
                    // The per-store maps are created on demand. The merge with add sums the
                    // amounts if the same store and product appear more than once, so 2 and 3
                    // become 5.
                    report.getInternalStartBalanceInMeasureUnits().computeIfAbsent(entry.getKey().getStore(), s -> new HashMap<>()).merge(product, amountInMeasureUnits, BigDecimal::add);
                    report.getInternalStartBalanceInLiters().computeIfAbsent(entry.getKey().getStore(), s -> new HashMap<>()).merge(product, amountInLiters, BigDecimal::add);
                });
            }
            if(computeInternalMovement) {
                // The interval comes from betweenIncludingLower(dateFrom, dateTo). Transactions
                // arrive in ascending order, so each store's list is in that order.
                IntervalCriteria<Date> dateCriteria = IntervalCriteria.betweenIncludingLower(dateFrom, dateTo);
                Iterator<? extends TransactionWrapper> transactionWrapperIterator = HibernateSession.execReadonly(() ->
                        RestoServiceLocator.get(TransactionsDao.class).selectRange(dateCriteria, stores, products, TransactionsDao.SortOrder.ASCENDING));
                while (transactionWrapperIterator.hasNext()) {
                    TransactionWrapper transaction = transactionWrapperIterator.next();
                    // Only transactions posted to a Store account and having a product are kept.
                    if (!(transaction.getAccount() instanceof Store && transaction.getProduct() != null)) {
                        continue;
                    }
                    Store store = (Store) transaction.getAccount();
                    Product product = Objects.requireNonNull(transaction.getProduct());
                    Guid documentId = transaction.get().getDocumentId();
                    // Because && binds tighter than ||, a transaction is skipped when it has no
                    // document id. It is also skipped when a document filter is given and that
                    // filter excludes the id. A null filter keeps every document.
                    if (documentId == null || internalDocumentIds != null && !internalDocumentIds.contains(documentId)) {
                        continue;
                    }
                    // The amount is taken as stored, with its sign. Liters use the same capacity
                    // multiplication as the start balances.
                    BigDecimal amountInMeasureUnits = transaction.getAmount();
                    BigDecimal amountInLiters = Objects.requireNonNull(transaction.getProduct()).getUnitCapacityEffective().multiply(amountInMeasureUnits);

                    EgaisInventoryReportInternalItem item = new EgaisInventoryReportInternalItem(
                            transaction.getDate(),
                            store,
                            product,
                            amountInMeasureUnits,
                            amountInLiters,
                            documentId,
                            MoreObjects.firstNonNull(transaction.get().getNum(), ""),
                            transaction.get().getComment());
                    report.getInternalWriteoffs().computeIfAbsent(store, s -> new ArrayList<>()).add(item);
                }
            }
        }
        // Анализ изменений данных в ЕГАИС
        if (computeEgaisBalances) {
            // This part needs only fsRarId, so it also runs when the department lookup found no
            // stores.
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                EgaisBalanceDocument storeBalance = RestoServiceLocator.get(LoadedEgaisBalanceDocumentsDao.class)
                        .tryGetLastKnownEgaisBalance(fsRarId, EgaisBalanceDocumentType.STORE);
                EgaisBalanceDocument shopBalance = RestoServiceLocator.get(LoadedEgaisBalanceDocumentsDao.class)
                        .tryGetLastKnownEgaisBalance(fsRarId, EgaisBalanceDocumentType.SHOP);
                // toQuantities returns an empty map for a missing balance document. Each FSRAR id
                // therefore always gets an entry in both last-balance maps.
                report.getEgaisLastBalanceStore().put(fsRarId, toQuantities(storeBalance));
                report.getEgaisLastBalanceShop().put(fsRarId, toQuantities(shopBalance));
                // Строим состояние остатка на текущий момент
                List<EgaisTransactionPart> remains = RestoServiceLocator.get(LoadedEgaisTransactionPartDao.class).getAllRemain(fsRarId);
                for (EgaisTransactionPart part : remains) {
                    BigDecimal amountLiters = part.getAmountRemain();
                    // The split depends only on the B reference in the part key. Liters are summed
                    // per alcohol code, and each part is also kept in the matching remain list.
                    if (part.getKey().getBRegId() == null) {
                        // Без справки Б — остаток в торговом зале
                        report.getEgaisEndBalanceShopLiter()
                                .computeIfAbsent(fsRarId, c -> new LinkedHashMap<>())
                                .merge(part.getKey().getAlcCode(), amountLiters, BigDecimal::add);
                        report.getEgaisIncomesShopRemain().computeIfAbsent(fsRarId, c -> new ArrayList<>()).add(part);
                    } else {
                        // Со справкой Б — остаток на складе
                        report.getEgaisEndBalanceStoreLiter()
                                .computeIfAbsent(fsRarId, c -> new LinkedHashMap<>())
                                .merge(part.getKey().getAlcCode(), amountLiters, BigDecimal::add);
                        // Партии с остатком
                        report.getEgaisIncomesStoreRemain().computeIfAbsent(fsRarId, c -> new ArrayList<>()).add(part);

                        // Поставщик партии по справке Б
                        if(part.getDocumentType().hasSupplier()) {
                            // Only parts whose document type has a supplier are looked up. When
                            // several parts share a B reference, the last one processed sets the
                            // supplier.
                            EgaisAbstractDocument<?> egaisDocument = EgaisDocumentsService.getEgaisDocumentImpl(part.getDocumentType(), part.getDocumentId());
                            report.getBRegIdSupplier().put(part.getKey().getBRegId(), egaisDocument.getSupplier());
                        }
                    }

                    // Восстанавливаем удалённые сущности товара по алкокоду
                    EgaisEntitiesService.unDeleteProductEntitiesByCode(part.getKey().getAlcCode());
                }

            });
        }
        return report;
    }

    /**
     * Converts a balance document into amounts keyed by FSRAR id, alcohol code and the A and B
     * references. The source id comes from the document, and items come from its item list. The
     * TreeMap orders entries by the key's natural ordering. A later item with the same key
     * replaces the earlier amount.
     */
    @NotNull
    private static Map<EgaisTransactionPartKey, BigDecimal> toQuantities(@Nullable EgaisBalanceDocument document) {
        final Map<EgaisTransactionPartKey, BigDecimal> result = new TreeMap<>();
        if (document == null) {
            return result;
        }
        final String fsRarId = document.getSourceRarId();
        for (EgaisBalanceDocumentItem item : document.getItems()) {
            // An item without an alcohol code stops the conversion with a NullPointerException
            // that names the product info.
            final String alcCode = Objects.requireNonNull(item.getProductInfo().getAlcCode(),
                    () -> String.format("Cannot determine alcCode of product: %s", item.getProductInfo()));
            final EgaisTransactionPartKey key = new EgaisTransactionPartKey(
                    fsRarId,
                    alcCode,
                    item.getARegId(),
                    item.getBRegId());
            result.put(key, item.getAmount());
        }
        return result;
    }
}
