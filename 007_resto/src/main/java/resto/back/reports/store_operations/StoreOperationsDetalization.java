/*
 * Each constant is one column of a store-operations report, backed by a Handler. The Handler's
 * appendProjection adds the query projections it needs to a shared ProjectionBuilder and returns a
 * ResultHandler, which then reads those projections back from each CriteriaResult row and fills a
 * StoreOperationsReportItem. appendProjection must therefore run before the query is executed, and
 * the ResultHandler is applied to each row afterwards. The boolean to chooses which side of an
 * accounting transaction is the report's own side; several handlers negate values for the outgoing
 * side. The nested handler classes cover the recurring patterns, and PRODUCT_NDS is built from the
 * handlers of other constants.
 */
package resto.back.reports.store_operations;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.reports.DateDetalization;
import resto.back.store.Product;
import resto.back.store.ProductIncomeTransaction;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.chain.corporation.CorporationService;
import resto.db.DataClassEntityField;
import resto.db.Guid;
import resto.db.hibernate.ConstantProjection;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.localization.enums.LocalizableName;
import resto.utils.DateInfo;
import resto.utils.DecimalUtils;
import resto.utils.ProductHelper;
import resto.utils.math.Decimal;

/**
 * Handler bodies may refer to constants declared later, as PRODUCT_NDS does with
 * PRODUCT_NDS_PERCENT, because those lookups run when appendProjection is called and not while the
 * enum is being initialised.
 */
@DataClassEntityField
public enum StoreOperationsDetalization implements LocalizableName {
    //
    // Общие поля.
    //

    OPERATIONAL_DATE("Учетный день операции/документа", new DefaultHandler<DateInfo>() {
        @Override
        protected TypedProjection<DateInfo> createProjection(StoreOperationsReportGrouping grouping, boolean to) {
            // A missing or trivial date detalization yields a constant null projection, so no date
            // column is grouped and every item gets a null operational date.
            DateDetalization dateDetalization = grouping.getDateDetalization();
            if (dateDetalization == null || dateDetalization.isTrivial())
                return ConstantProjection.getNull();
            // The transaction date is reduced to the bucket the detalization defines, using the
            // corporation's date format settings.
            TypedProjection<Date> projDate = dateDetalization.getHandler().getTypedProjection(
                    CorporationService.getCorporation().getDateFormatSettings(), AccountingTransaction.DATE.getName());
            // учетный день операции - предыдущий календарный день
            return ProjectionBuilder.transform(projDate,
                    date -> new DateInfo(new DateTime(date).plusDays(-1).toDate()));
        }

        @Override
        protected void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item,
                                        DateInfo value) {
            item.setOperationalDate(value);
        }
    }),

    OPERATION_TYPE("Тип операции/документа", new DefaultHandler<TransactionType>() {
        @Override
        protected TypedProjection<TransactionType> createProjection(StoreOperationsReportGrouping grouping, boolean to) {
            return AccountingTransaction.TYPE.typedGroupValue();
        }

        @Override
        protected void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item,
                                        TransactionType value) {
            // A null type leaves both the transaction type and the document type unset on the
            // item.
            if (value != null) {
                item.setType(value);
                item.setDocumentType(DocumentType.fromTransactionType(value));
            }
        }
    }),

    OPERATION_DIRECTION("Приход/Расход", (builder, grouping, to) -> {
        // The amount of the part selected by to is read as a grouped value, not a sum, so its sign
        // can be checked on each row.
        TypedProjection<Decimal> projAmount = AccountingTransaction.getPartProperties(to).getAmount().typedGroupValue();
        TypedProjection<TransactionType> projType = AccountingTransaction.TYPE.typedGroupValue();
        builder.appendAll(projAmount, projType);

        return (item, result) -> {
            Decimal amount = result.get(projAmount);
            TransactionType type = result.get(projType);
            // With to=true, amount 5 gives incoming=true and -5 gives false; with to=false, 5
            // gives false and -5 gives true. A zero or null amount falls back to the part type of
            // the transaction type.
            if (amount != null && amount.signum() != 0)
                item.setIncoming((amount.signum() > 0) == to);
            else if (type != null)
                item.setIncoming(type.getPartType(to).isStoreIncome());
        };
    }),

    OPERATION("Дата и номер операции/документа", (builder, grouping, to) -> {
        TypedProjection<String> projNum = AccountingTransaction.NUM.typedGroupValue();
        TypedProjection<Guid> projId = AccountingTransaction.DOCUMENT_ID.typedGroupValue();
        TypedProjection<Date> projDate = AccountingTransaction.DATE.typedGroupValue();
        // Values are read back by projection key, so the order of append calls does not affect
        // which value each setter receives.
        builder.appendAll(projId, projNum, projDate);
        return (item, result) -> {
            item.setDocumentNum(result.get(projNum));
            item.setDocumentId(result.get(projId));
            item.setDate(result.get(projDate));
        };
    }),

    /**
     * Arguments are (from, to): with to=false the FROM account is read and with to=true the TO
     * account, so the primary store is always the side being reported.
     */
    STORE("Основной склад", new AnalyticHandler<Account>(
            AccountingTransaction.FROM.getAccount().typedGroupValue(),
            AccountingTransaction.TO.getAccount().typedGroupValue()) {

        @Override
        protected void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item,
                                        Account value) {
            // Accounts that are not a Store leave the primary store unset.
            if (value instanceof Store)
                item.setPrimaryStore((Store) value);
        }
    }),

    /**
     * The arguments are swapped compared with STORE, so this column always reads the account on
     * the opposite side from the primary store.
     */
    SECONDARY_ACCOUNT("Корреспондирующий склад/счет", new AnalyticHandler<Account>(
            AccountingTransaction.TO.getAccount().typedGroupValue(),
            AccountingTransaction.FROM.getAccount().typedGroupValue()) {

        @Override
        protected void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item,
                                        Account value) {
            item.setSecondaryAccount(value);
        }
    }),

    /**
     * Like SECONDARY_ACCOUNT, this reads the counteragent from the part opposite the reported
     * side.
     */
    SECONDARY_COUNTERAGENT("Контрагент", new AnalyticHandler<User>(
            AccountingTransaction.TO.getCounteragent().typedGroupValue(),
            AccountingTransaction.FROM.getCounteragent().typedGroupValue()) {

        @Override
        protected void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item,
                                        User value) {
            item.setSecondaryCounteragent(value);
        }
    }),

    //
    // Поля продуктов.
    //

    PRODUCT("Ингредиент", new ProductHandler(true) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setProduct(product);
            // The estimated purchase price is copied only when a product is present, so
            // non-product rows keep whatever price the item already had.
            if (product != null)
                item.setFirstEstimatedPurchasePrice(product.getEstimatedPurchasePrice());
            item.setAmount(DecimalUtils.guardNulls(amount));
        }
    }),

    PRODUCT_GROUP("Группа товара", new ProductHandler(true) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setProductGroup(product != null ? product.getParent() : null);
        }
    }),

    PRODUCT_CATEGORY("Категория товара", new ProductHandler(true) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setProductCategory(product != null ? product.getCategory() : null);
        }
    }),

    /**
     * This column computes sums by composing the NDS-percent and store handlers, whose projections
     * are appended to the same builder first.
     */
    PRODUCT_NDS("НДС", new Handler() {
        @Override
        public ResultHandler appendProjection(ProjectionBuilder builder, StoreOperationsReportGrouping grouping, boolean to) {
            Handler ndsPercentHandler = PRODUCT_NDS_PERCENT.getHandler();
            ResultHandler ndsPercentResultHandler = ndsPercentHandler.appendProjection(builder, grouping, to);
            Handler storeHandler = STORE.getHandler();
            ResultHandler storeResultHandler = storeHandler.appendProjection(builder, grouping, to);

            TypedProjection<TransactionType> projType = AccountingTransaction.TYPE.typedGroupValue();
            TypedProjection<BigDecimal> projSumNds = AccountingTransaction.SUM_NDS.typedSum();
            TypedProjection<Decimal> projSum = AccountingTransaction.SUM.typedSum();
            builder.appendAll(projType, projSumNds);
            return (item, result) -> {
                // A scratch item receives the store and the percent, so those helper handlers do
                // not write columns into the output item.
                StoreOperationsReportItem ndsPercentItem = new StoreOperationsReportItem();
                storeResultHandler.setValue(ndsPercentItem, result);
                BigDecimal sum = DecimalUtils.guardNulls(result.get(projSum)).toBigDecimal();
                if (!to) // сумма из проводки всегда положительная, для
                    // расходной операции нужно продолжать с
                    // отрицательной суммой
                    sum = sum.negate();
                BigDecimal sumNds = result.get(projSumNds);
                // Whether the primary store keeps costs without NDS decides both how a missing NDS
                // is derived and how the sums are split below.
                boolean costWithoutNds = StoreUtil.isUsingCostsWithoutNds(ndsPercentItem.getPrimaryStore());
                // When the row carries no NDS sum, it is derived from the NDS percent: from a net
                // sum when costs are kept without NDS, otherwise from a gross sum.
                if (sumNds == null) {
                    ndsPercentResultHandler.setValue(ndsPercentItem, result);
                    BigDecimal ndsPercent = ndsPercentItem.getNdsPercent();
                    if (costWithoutNds)
                        sumNds = StoreUtil.getSumNdsFromSumWithoutNds(sum, ndsPercent);
                    else
                        sumNds = StoreUtil.getSumNds(sum, ndsPercent);
                } else {
                    // A stored NDS sum is negated on the outgoing side so that it has the same
                    // sign as sum.
                    if (!to)
                        sumNds = sumNds.negate();
                }
                // When costs are kept without NDS, sum is net, so the gross value is sum plus NDS.
                // For example, sum 100 and NDS 20 give sum 120, without-NDS 100 and cost 100. Only
                // this branch sets the item's sum.
                if (costWithoutNds) {
                    sum = sum.add(sumNds);
                    item.setSum(sum);
                }
                // In the gross case, for example sum 120 with NDS 20, this gives without-NDS 100
                // and cost 120.
                BigDecimal sumWithoutNds = sum.subtract(sumNds);
                item.setSumWithoutNds(sumWithoutNds);
                item.setSumNds(sumNds);
                item.setCost(costWithoutNds ? sumWithoutNds : sum);
            };
        }
    }),

    PRODUCT_NDS_PERCENT("Ставка НДС", (builder, grouping, to) -> {
        // The product comes from the part chosen by to, and the rate from the income transaction
        // if the row has one.
        TypedProjection<Product> projProduct = AccountingTransaction.getPartProperties(to).getProduct().typedGroupValue();
        TypedProjection<BigDecimal> projNdsPercent = ProductIncomeTransaction.NDS_PERCENT.typedGroupValue();
        builder.appendAll(projProduct, projNdsPercent);

        TypedProjection<TransactionType> projType = AccountingTransaction.TYPE.typedGroupValue(); // for "group by"
        builder.append(projType); // for "group by"

        return (item, result) -> {
            BigDecimal ndsPercent = result.get(projNdsPercent);
            Product product = result.get(projProduct);
            if (product == null) // если product == null, то проводка не
                // ингредиентная и ее обрабатывать не нужно
                return;
            if (ndsPercent == null) // без ставки в проводке берется
                // ставка ингредиента
                ndsPercent = ProductHelper.getVatPercent(product);
            // A percent taken from the row overrides the product's own rate, so the same product
            // can show different rates on different rows.
            item.setNdsPercent(ndsPercent);
        };
    }),

    /**
     * Secondary product handler: the product and amount come from the part opposite the one chosen
     * by to.
     */
    SECONDARY_PRODUCT("Блюдо/заготовка", new ProductHandler(false) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setSecondaryProduct(product);
            if (product != null)
                item.setSecondEstimatedPurchasePrice(product.getEstimatedPurchasePrice());
            item.setSecondaryAmount(amount);
        }
    }),

    SECONDARY_PRODUCT_GROUP("Группа блюда/заготовки", new ProductHandler(false) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setSecondaryProductGroup(product != null ? product.getParent() : null);
        }
    }),

    SECONDARY_PRODUCT_CATEGORY("Категория блюда/заготовки", new ProductHandler(false) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setSecondaryProductCategory(product != null ? product.getCategory() : null);
        }
    }),

    COOKING_PLACE("Место приготовления", new ProductHandler(false) {
        @Override
        protected void setValues(StoreOperationsReportItem item, @Nullable Product product, @NotNull BigDecimal amount) {
            item.setSecondaryProductCategory(product != null ? product.getCategory() : null);
        }
    });

    /////////////////////////////////////////////////////////////////////////////////////////////

    @Transient
    private final Handler handler;

    StoreOperationsDetalization(String name, Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public interface Handler {
        /**
         * Adds this column's projections to the builder. The returned ResultHandler only makes
         * sense for rows of the query built from that same builder.
         */
        ResultHandler appendProjection(ProjectionBuilder builder, StoreOperationsReportGrouping grouping, boolean to);
    }

    public interface ResultHandler {
        /**
         * Copies this column's values from one query row into the item.
         */
        void setValue(StoreOperationsReportItem item, CriteriaResult result);
    }

    /**
     * Base for columns made of exactly one projection: its value is read from each row and passed
     * to setValueInternal together with the captured grouping and to flag.
     */
    public abstract static class DefaultHandler<T> implements Handler {
        protected abstract TypedProjection<T> createProjection(StoreOperationsReportGrouping grouping, boolean to);

        protected abstract void setValueInternal(StoreOperationsReportGrouping grouping, boolean to, StoreOperationsReportItem item, T value);

        @Override
        public ResultHandler appendProjection(ProjectionBuilder builder, StoreOperationsReportGrouping grouping, boolean to) {
            // createProjection runs once for each appendProjection call, and the lambda closes
            // over that exact projection instance to read the row.
            TypedProjection<T> projection = createProjection(grouping, to);
            builder.append(projection);
            return (item, result) -> {
                final T value = result.get(projection);
                setValueInternal(grouping, to, item, value);
            };
        }
    }

    /**
     * Uses one fixed projection regardless of grouping or side.
     */
    public abstract static class SimpleHandler<T> extends DefaultHandler<T> {
        private TypedProjection<T> projection;

        protected SimpleHandler(TypedProjection<T> projection) {
            this.projection = projection;
        }

        @Override
        protected TypedProjection<T> createProjection(StoreOperationsReportGrouping grouping, boolean to) {
            return projection;
        }
    }

    /**
     * Picks one of two projections by side: projectionTo when to is true, projectionFrom
     * otherwise.
     */
    public abstract static class AnalyticHandler<T> extends DefaultHandler<T> {
        private TypedProjection<T> projectionFrom;
        private TypedProjection<T> projectionTo;

        protected AnalyticHandler(TypedProjection<T> projectionFrom, TypedProjection<T> projectionTo) {
            this.projectionFrom = projectionFrom;
            this.projectionTo = projectionTo;
        }

        @Override
        protected TypedProjection<T> createProjection(StoreOperationsReportGrouping grouping, boolean to) {
            return to ? projectionTo : projectionFrom;
        }
    }

    /**
     * Base for product columns: appends the product as a grouped value and the part's amount as a
     * sum, then hands both to setValues.
     */
    private static abstract class ProductHandler implements Handler {
        private final boolean primary;

        private ProductHandler(boolean primary) {
            this.primary = primary;
        }

        protected abstract void setValues(StoreOperationsReportItem item, @Nullable Product product,
                                          @NotNull BigDecimal amount);

        @Override
        public ResultHandler appendProjection(ProjectionBuilder builder, StoreOperationsReportGrouping grouping, boolean to) {
            // primary ^ !to picks the part: primary with to=true gives true, primary with to=false
            // gives false, secondary with to=true gives false, and secondary with to=false gives
            // true. Primary therefore reads the part named by to, and secondary reads the opposite
            // part.
            AccountingTransaction.Part part = AccountingTransaction.getPartProperties(primary ^ !to);
            TypedProjection<Product> projProduct = part.getProduct().typedGroupValue();
            builder.append(projProduct);
            TypedProjection<Decimal> projAmount = part.getAmount().typedSum();
            builder.append(projAmount);
            return (item, result) -> {
                // A null sum, such as a row with no amount, becomes zero, so setValues always
                // receives a non-null amount.
                Decimal amount = DecimalUtils.guardNulls(result.get(projAmount));
                if (!to)
                    amount = amount.negate(); // сумма положительная, а при расходной операции ожидается отрицательная
                setValues(item, result.get(projProduct), amount.toBigDecimal());
            };
        }
    }
}
