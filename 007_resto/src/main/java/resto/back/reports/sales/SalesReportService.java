package resto.back.reports.sales;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.accounting.AccountingTransaction;
import resto.back.documents.DocumentType;
import resto.back.pricing.ClientPriceCategory;
import resto.back.reports.sales.modscollapse.SalesReportBuilderCollapsedModifiers;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.PriceTableItem;
import resto.back.timetable.TimeTableItem;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RestoTempSession;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyInCriteriaId;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.front.User;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;

/**
 * Поставляет отчёт по продажам блюд.
 */
@RemoteService(name = "salesReport")
public class SalesReportService {
    static final PropertyInCriteriaId AT_DOCUMENT_ID = PropertyInCriteriaId.forCriterionFactory(AccountingTransaction.DOCUMENT_ID);
    static final PropertyInCriteriaId AT_SESSION_ID = PropertyInCriteriaId.forCriterionFactory(AccountingTransaction.SESSION_ID);

    @Op
    @UsesDB(requiresSync = false)
    public static List<DishSale> getSalesByDocumentIds(@Arg("ids") @NotNull final List<Guid> ids) {
        // The query runs in a temporary session; the outcome for an empty ids list depends on
        // isIn.
        return RestoTempSession.exec(() -> {
            SalesReportBuilder builder = new SalesReportBuilder();
            // The document ID projection keeps one group per document, so the results can be
            // matched back to the requested ids.
            builder.withTransactionSettings().withDocumentIdProjection();
            builder.getTransactionSettings().withSaleCriterion(AT_DOCUMENT_ID.isIn(ids));
            return builder.selectSales();
        });
    }

    /**
     * Возвращает по документам продажи, удовлетворяющие указанному фильтру.
     *
     * @param dateFrom         начальная дата фильтрации
     * @param dateTo           конечная дата фильтрации
     * @param departments      список подразделений, по которым нужны продажи
     * @param stores           список складов, по которым осуществлялась покупка/продажа
     * @param documentTypes    выбранные типы документов для отчета
     * @param includeModifiers учитывать модификаторы в документах продажи
     * @param groupByDay       флаг: true - группировка по дням
     * @return список продаж, удовлетворяющих фильтру
     */
    @Op
    @UsesDB
    public static List<DishSale> getPeriodSalesByDepartments(
            @Arg("dateFrom") @NotNull final Date dateFrom,
            @Arg("dateTo") @NotNull final Date dateTo,
            @Arg("departments") @Nullable final List<DepartmentEntity> departments,
            @Arg("stores") @Nullable final List<Store> stores,
            @Arg("documentTypes") @NotNull final List<DocumentType> documentTypes,
            @Arg("includeModifiers") boolean includeModifiers,
            @Arg("groupByDay") boolean groupByDay) {
        return RestoTempSession.exec(() -> {
            SalesReportBuilder builder = new SalesReportBuilder();

            // EnumSet.copyOf fails on an empty list because it cannot determine the enum type, so
            // documentTypes must contain at least one type.
            final Set<DocumentType> filteredDocTypes = EnumSet.copyOf(documentTypes);

            // Если выбраны приходные накладные добавляем их из "продажи+чеки"
            if (documentTypes.contains(DocumentType.INCOMING_INVOICE)) {
                builder.withPaidAtFrontSettings(new SalesReportBuilder.PeriodOrSessionsInfo(dateFrom, dateTo), stores);
                if (groupByDay) {
                    builder.getPaidAtFrontInvoiceSettings().withDayProjection();
                }
                // Incoming invoices come from the front-payment source rather than from
                // transactions, so this type is removed here to keep it out of the transaction
                // criterion built below.
                filteredDocTypes.remove(DocumentType.INCOMING_INVOICE);
            }

            // Если есть флаги из "продажи+чеки" добавляем их и группируем по дате
            if (!filteredDocTypes.isEmpty() && !(includeModifiers && filteredDocTypes.size() == 1
                    && filteredDocTypes.contains(DocumentType.SALES_DOCUMENT))) {
                builder.withTransactionSettings();
                if (groupByDay) {
                    builder.getTransactionSettings().withDateProjection();
                }
            }


            // Sales documents with modifiers are fetched by a separate builder that collapses the
            // modifiers. The type is removed so that the transaction query does not count the same
            // documents a second time.
            if (includeModifiers && filteredDocTypes.contains(DocumentType.SALES_DOCUMENT)) {
                filteredDocTypes.remove(DocumentType.SALES_DOCUMENT);

                List<DishSale> modifiedSalesDocResult = SalesReportBuilderCollapsedModifiers
                        .selectSales(dateFrom, dateTo, stores, groupByDay);
                // When sales documents were the only transaction type left, the transaction query
                // is skipped. Any incoming-invoice rows configured on builder are still added to
                // the result on this branch.
                if (!filteredDocTypes.isEmpty()) {
                    final Criterion saleCriterion = SalesReportBuilder.makeTransactionCriterionWithDate(dateFrom, dateTo, departments, stores, filteredDocTypes);
                    builder.getTransactionSettings().withSaleCriterion(saleCriterion);

                    List<DishSale> resultNoSalesDoc = builder.selectSales();
                    resultNoSalesDoc.addAll(modifiedSalesDocResult);

                    return resultNoSalesDoc;
                } else if (documentTypes.contains(DocumentType.INCOMING_INVOICE)) {
                    List<DishSale> invoiceResult = builder.selectSales();
                    invoiceResult.addAll(modifiedSalesDocResult);

                    return invoiceResult;
                } else {
                    return modifiedSalesDocResult;
                }
            } else {
                // Если есть флаги из "продажи+чеки" выставляем критерий, ограничивающий по документам
                if (!filteredDocTypes.isEmpty()) {
                    final Criterion saleCriterion = SalesReportBuilder.makeTransactionCriterionWithDate(dateFrom, dateTo, departments, stores, filteredDocTypes);
                    builder.getTransactionSettings().withSaleCriterion(saleCriterion);
                }

                return builder.selectSales();
            }
        });
    }

    /**
     * Возвращает продажи по сессиям, удовлетворяющие указанному фильтру.
     *
     * @param sessionIds    список фильтруемых id сессий
     * @param departments   список подразделений для фильтрации продаж
     * @param stores        список складов, по которым осуществлялась покупка/продажа
     * @param documentTypes выбранные типы документов для отчета
     * @return список продаж, удовлетворяющих фильтру
     */
    @Op
    @UsesDB
    public static List<DishSale> getSalesBySessionIdsByDepartments(
            @Arg("sessionIds") @NotNull final Collection<Guid> sessionIds,
            @Arg("departments") @Nullable final List<DepartmentEntity> departments,
            @Arg("stores") @Nullable final Collection<Store> stores,
            @Arg("documentTypes") @NotNull final List<DocumentType> documentTypes) {
        return RestoTempSession.exec(() -> {
            SalesReportBuilder builder = new SalesReportBuilder();
            final Set<DocumentType> filteredDocTypes = EnumSet.copyOf(documentTypes);

            // Если выбраны приходные накладные добавляем их из "продажи+чеки"
            if (documentTypes.contains(DocumentType.INCOMING_INVOICE)) {
                builder.withPaidAtFrontSettings(new SalesReportBuilder.PeriodOrSessionsInfo(sessionIds), stores);
                filteredDocTypes.remove(DocumentType.INCOMING_INVOICE);
            }

            Criterion criterion = AT_SESSION_ID.isIn(sessionIds);
            // Если есть флаги из "продажи+чеки" добавляем их и выставляем критерий, ограничивающий по документам
            if (!filteredDocTypes.isEmpty()) {
                // The session filter is always applied together with the department, store and type
                // filters; an empty or null stores list means all stores.
                criterion = HibernateUtil.and(criterion, SalesReportBuilder.makeTransactionCriterion(null, departments, stores, filteredDocTypes));

                builder.withTransactionSettings().withSaleCriterion(criterion);
            }

            return builder.selectSales();
        });
    }


    /**
     * Получить список объектов класса NotSoldItemRecord: записи о продажах за период, а также записи с нулевым
     * количеством для продуктов, включённых в меню подразделений.
     *
     * @param departments - подразделения, по которым будет получена информация
     * @param dateFrom    - начальная дата
     * @param dateTo      - конечная дата
     * @return список объектов класса NotSoldItemRecord
     */
    @Op
    @UsesDB
    public static List<NotSoldItemRecord> getNotSoldItemsByPeriod(@Arg("departments") @Nullable final Collection<DepartmentEntity> departments,
                                                                  @Arg("dateFrom") @Nullable final Date dateFrom,
                                                                  @Arg("dateTo") @Nullable final Date dateTo) {
        List<NotSoldItemRecord> result = new ArrayList<NotSoldItemRecord>();
        final Set<Product> productList = new HashSet<Product>();
        final Set<User> waiters = new HashSet<User>();

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);

        Collection<DepartmentEntity> selectedDepartments = departments;

        if (selectedDepartments == null) {
            // A null department list means all non-deleted departments. An empty list stays empty
            // and gives an empty result.
            selectedDepartments = em.getAllNotDeletedCopy(DepartmentEntity.class);
        }

        // Both bounds are expanded to whole days, and the query below keeps the lower bound and
        // treats the upper bound according to betweenIncludingLower. The raw dates, not the
        // expanded ones, are passed on to the price lookup.
        Date dateOnlyFrom = DateUtils.toStartOfTheDay(dateFrom);
        Date dateOnlyTo = DateUtils.toEndOfTheDay(dateTo);
        // The departments are queried in batches through split1, so a large department list does
        // not turn into one oversized IN clause; the results are concatenated.
        final List<ItemSaleEvent> saleEvents = PropertyUtil.split1(selectedDepartments, departmentsPart ->
                TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.DATE.betweenIncludingLower(dateOnlyFrom, dateOnlyTo))
                        .add(ItemSaleEvent.CRITERION_NOT_DELETED)
                        .add(ItemSaleEvent.DEPARTMENT.isIn(departmentsPart))
                        .list()
        );

        for (ItemSaleEvent event : saleEvents) {
            Product currentProduct = event.getDishInfo();
            User currentWaiter = event.getWaiter();
            DepartmentEntity currentDepartment = event.getDepartment();

            result.add(new NotSoldItemRecord(event.getDishAmount(), currentProduct, currentWaiter, currentDepartment));

            productList.add(currentProduct);
            waiters.add(currentWaiter);
        }

        // This must run before all non-deleted products are merged into productList, so that
        // prices are looked up only for products that were sold; the call also adds products from
        // the price items it finds.
        updateNotSoldItemRecordListByPrice(result, productList, dateFrom, dateTo);

        // Дополняем множество продуктов всеми неудалёнными продуктами
        productList.addAll(em.getAllNotDeletedCopy(Product.class));

        // Дополняем result нулевыми записями по всем продуктам
        for (Product product : productList) {
            // Zero records are added on top of the real sales records, not instead of them, so a
            // sold product also gets zero rows; whoever consumes the list is expected to sum the
            // rows.
            for (final DepartmentEntity department : selectedDepartments) {
                // Добавляем продукт, только если он включён в меню данного подразделения
                if (!product.isIncludedInMenu(department)) {
                    continue;
                }

                // Если ни разу ничего не продавали
                if (waiters.isEmpty()) {
                    result.add(new NotSoldItemRecord(BigDecimal.ZERO, product, null, department));
                } else {
                    // Добавляем продукт на данное подразделение с данным официантом
                    for (User waiter : waiters) {
                        // И только на то подразделение, на которое назначен этот официант
                        if (!waiter.isAssignedToDepartment(department)) {
                            continue;
                        }

                        result.add(new NotSoldItemRecord(BigDecimal.ZERO, product, waiter, department));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Дополняет переданный список непроданных блюд позициями прейскуранта, действующими в указанный период.
     *
     * @param records  список непроданных блюд
     * @param products множество продуктов
     * @param dateFrom дата начала расчета
     * @param dateTo   дата конца расчета
     */
    private static void updateNotSoldItemRecordListByPrice(@NotNull final List<NotSoldItemRecord> records,
                                                           @NotNull final Set<Product> products,
                                                           @NotNull final Date dateFrom,
                                                           @NotNull final Date dateTo) {
        final LocalDate nowDate = new LocalDate();
        // Only rows that satisfy all three filters are fetched: the price start lies on or before
        // dateTo, or it starts today or later (so items scheduled for the future are included
        // too), and the item ends strictly after dateFrom.
        final ComparableProperty<Date> dateFromProperty = TimeTableItem.getDateFromProperty(PriceTableItem.class);

        Collection<PriceListItem> priceList = PropertyUtil.split1(products, PriceListItem::getProduct,
            productsPart -> {
                return TypedCriteria.forClass(PriceListItem.class)
                        .add(
                                HibernateUtil.or(
                                        dateFromProperty.lessOrEquals(dateTo),
                                        dateFromProperty.greaterOrEquals(nowDate.toDate())
                                )
                        )
                        .add(
                                PriceListItem.DATE_TO.greaterThan(dateFrom)
                        )
                        .add(
                                PriceListItem.PRODUCT.isIn(productsPart)
                        )
                        .list();
            });
        for (PriceListItem priceItem : priceList) {
            Map<ClientPriceCategory, Boolean> includeForCategories = priceItem.getIncludeForCategories();
            // A price item is skipped only when it is excluded in general and is also not enabled
            // for any client price category; inclusion for a single category is enough to keep it.
            if (!priceItem.isIncluded() && !includeForCategories.containsValue(true)) {
                continue;
            }
            // Each price item that is kept adds a zero-quantity record with no waiter for its
            // department, and that happens once per price item, so several price items for the
            // same product give several rows.
            records.add(new NotSoldItemRecord(BigDecimal.ZERO, priceItem.getProduct(), null, priceItem.getDepartment()));
            products.add(priceItem.getProduct());
        }
    }
}
