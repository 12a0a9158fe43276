/*
 * Builds alcohol movement reports from accounting transactions. build() runs buildItems, which
 * loads the products of the chosen alcohol types and then queries transactions twice: once seen
 * from the FROM side and once from the TO side. Each query returns grouped rows. A row whose
 * product has an alcohol class of a chosen type, and whose account is a store, is merged into an
 * item under a key the subclass builds from it. The items are then sorted by the subclass
 * comparator and wrapped by buildReport. CriteriaResultProjector holds the projections for one
 * side and decodes each row, converting amounts to decaliters and resolving the producer.
 */
package resto.back.reports.alcohol;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.alcohol.AlcoholClass;
import resto.back.store.alcohol.AlcoholService;
import resto.back.store.alcohol.AlcoholType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.SqlProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.IndexedProperty;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.event.RestoEvent;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.math.Decimal;

abstract class AbstractAlcoholReportBuilder<TReport, TKey, TItem> {
	/**
	 * Scalar subselect that reads the transport invoice number of the incoming invoice whose id
	 * equals the row's documentId column.
	 */
	public static final String TTN_SQL = "(SELECT transportInvoiceNumber FROM IncomingInvoice i WHERE i.id = documentId) AS transportInvoiceNumber";

	/**
	 * Joins four subselects with UNION ALL; each yields a producer for the row's document item or
	 * document. Incoming inventory items of dType 'SECOND' count only when from_amount is
	 * negative, and transformation documents only when from_amount is null; otherwise they yield
	 * NULL. The result column producerItemStr is later parsed as a Guid.
	 */
	public static final String PRODUCER_SQL = "" +
            "((SELECT producer FROM IncomingInvoiceItem iii   WHERE iii.id = documentItemId)" +
            " UNION ALL (SELECT CASE WHEN from_amount < 0 THEN producer ELSE NULL END FROM IncomingInventoryItem iii WHERE iii.id = documentItemId AND dType = 'SECOND')" +
            " UNION ALL (SELECT producer FROM ReturnedInvoiceItem rii   WHERE rii.id = documentItemId)" +
            " UNION ALL (SELECT CASE WHEN from_amount IS NULL THEN producer ELSE NULL END FROM TransformationDocument td WHERE td.id = documentId)" +
            ") AS producerItemStr";
	/**
	 * Date range that every queried transaction's DATE must satisfy.
	 */
	@NotNull
    private IntervalCriteria<Date> intervalCriteria;

	/**
	 * Stores used to restrict the account of the queried side; may be null. It is also exposed
	 * through getStores so reports can record the filter.
	 */
	@Nullable
    private Collection<Store> stores;

	@NotNull
    private Set<AlcoholType> alcoholTypes;

	/**
	 * Stays empty until prepare() runs; listTransactions only queries transactions for these
	 * products.
	 */
	@NotNull
    private Collection<Product> products;

	/**
	 * An empty collection means no filter on transaction type; otherwise only these types are
	 * queried.
	 */
	@NotNull
    private Collection<TransactionType> usedTransactionTypes;

	protected AbstractAlcoholReportBuilder(@NotNull IntervalCriteria<Date> intervalCriteria, @NotNull Set<AlcoholType> alcoholTypes,
            @NotNull Collection<TransactionType> usedTransactionTypes, @Nullable Collection<Store> stores) {
		// Starts as an empty list so getProducts does not fail before prepare() has filled it.
		products = Collections.emptyList();
		this.intervalCriteria = intervalCriteria;
		this.stores = stores;
		this.alcoholTypes = alcoholTypes;
		this.usedTransactionTypes = usedTransactionTypes;
	}

	/**
	 * prepare() must run first, because listTransactions reads the product list it sets. Each call
	 * repeats all queries and returns a fresh list.
	 */
	protected Collection<TItem> buildItems() {
        prepare();

        // Rows whose keys are equal by equals and hashCode share one item, so the key type decides
        // how rows are grouped.
        Map<TKey, TItem> items = new HashMap<>();
		fillItemsMap(items);
		List<TItem> result = Lists.newArrayList(items.values());
		Collections.sort(result, itemOrdering());

		return result;
	}

    /**
     * Both passes write into the same map, so a key met on the FROM side and again on the TO side
     * ends up in a single item. FROM rows are appended before TO rows.
     */
    protected void fillItemsMap(Map<TKey, TItem> items) {
	    fillItemsByPart(items, AccountingTransaction.PartType.FROM, AccountingTransaction.PartType.TO);
	    fillItemsByPart(items, AccountingTransaction.PartType.TO, AccountingTransaction.PartType.FROM);
    }

    /**
     * The same projector instance must both build the query and read its rows, because its
     * projections are what the rows are looked up by.
     */
    private void fillItemsByPart(Map<TKey, TItem> items, AccountingTransaction.PartType partType, AccountingTransaction.PartType otherPartType) {
        CriteriaResultProjector projector = createProjector(partType, otherPartType);

        List<CriteriaResult> criteriaResults = listTransactions(projector, partType);

        for (CriteriaResult row : criteriaResults) {
            if (isMatches(projector, row)) {
                TKey key = getKey(projector, row);
                // The first row with a new key creates an empty item; later rows with an equal key
                // reuse it.
                TItem item = items.computeIfAbsent(key, tKey -> createEmptyItem(key));

                appendItem(item, projector, row);
            }
        }
    }

    protected abstract TReport buildReport(Collection<TItem> items);

    public TReport build() {
		return buildReport(buildItems());
	}

    /**
     * Keeps a row only when its product has an alcohol class, that class's group type is among the
     * chosen types, and its account on this side is a Store rather than another kind of Account.
     */
    protected boolean isMatches(CriteriaResultProjector projector, CriteriaResult row) {
        AlcoholClass alcoholClass = projector.getAlcoholClass(row);
        return alcoholClass != null &&
                alcoholTypes.contains(alcoholClass.getAlcoholClassGroup().getType()) &&
                projector.getStore(row) != null;
    }

    protected void prepare() {
        products = AlcoholService.getProductsOfAlcoholTypes(alcoholTypes);
    }

    /**
     * The product list goes to PropertyUtil.split1, which calls the lambda with a part of it at a
     * time. Each call filters AccountingTransaction by date, by the account of this side being in
     * the stores, and by the product of this side being in that part, then lists the projected
     * rows.
     */
    @SuppressWarnings("unchecked")
    protected List<CriteriaResult> listTransactions(CriteriaResultProjector projector, AccountingTransaction.PartType partType) {
        IndexedProperty<Account> accountProperty = partType.getPartProperty().getAccount();

        List<CriteriaResult> results = PropertyUtil.split1(products, productsPart -> {
            Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
                    .add(AccountingTransaction.DATE.satisfies(intervalCriteria))
                    .add(accountProperty.isIn(stores))
                    .add(partType.getPartProperty().getProduct().isIn(productsPart));

            // Skipping the type restriction when the collection is empty makes it mean all
            // transaction types.
            if (!usedTransactionTypes.isEmpty()) {
                criteria.add(AccountingTransaction.TYPE.isIn(usedTransactionTypes));
            }

            return projector.buildAndList(criteria);
        });

        return results;
    }

    /**
     * Hook that subclasses override to return a projector with extra columns.
     */
    protected CriteriaResultProjector createProjector(AccountingTransaction.PartType partType, AccountingTransaction.PartType otherPart) {
        return new CriteriaResultProjector(partType, otherPart);
    }

    protected abstract TKey getKey(CriteriaResultProjector projector, CriteriaResult result);
    protected abstract TItem createEmptyItem(TKey key);
    protected abstract Comparator<TItem> itemOrdering();
    protected abstract void appendItem(TItem item, CriteriaResultProjector projector, CriteriaResult row);

	/**
	 * The debit comes from the part type's getDebetSum applied to the decaliter amount, and the
	 * credit is its negation, so the two always sum to zero. For example, if getDebetSum yields
	 * 2.5, the credit is -2.5.
	 */
	protected AlcoholTransactionInfoItem createTransactionInfoItem(CriteriaResultProjector resultProjector, CriteriaResult criteriaResult) {
	    TransactionType transactionType = resultProjector.getTransactionType(criteriaResult);
	    Decimal debitAmount = Decimal.valueOf(resultProjector.getPartType().getDebetSum(resultProjector.getAmount(criteriaResult).toBigDecimal()));
        Decimal creditAmount = debitAmount.negate();

        User supplier = resultProjector.getSupplier(criteriaResult);
        User producer = resultProjector.getProducer(criteriaResult);
	    Date date = resultProjector.getDate(criteriaResult);

        Product product = resultProjector.getProduct(criteriaResult);

        return new AlcoholTransactionInfoItem(
                transactionType,
			    product,
			    producer,
                supplier,
		        date,
		        debitAmount,
		        creditAmount
        );
    }

    @NotNull
    public IntervalCriteria<Date> getIntervalCriteria() {
        IntervalCriteria intervalCriteria = this.intervalCriteria;
        if (intervalCriteria == null) {
            // @NotNull method AbstractAlcoholReportBuilder.getIntervalCriteria
            // must not return null
            throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder.getIntervalCriteria must not return null");
        } else {
            return intervalCriteria;
        }
    }

    @Nullable
    public Collection<Store> getStores() {
        return stores;
    }

    @NotNull
    public Set<AlcoholType> getAlcoholTypes() {
        Set alcoholTypes = this.alcoholTypes;
        if (alcoholTypes == null) {
            // @NotNull method AbstractAlcoholReportBuilder.getAlcoholTypes
            // must not return null
            throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder.getAlcoholTypes must not return null");
        } else {
            return alcoholTypes;
        }
    }

    @NotNull
    public Collection<Product> getProducts() {
        Collection products = this.products;
        if (products == null) {
            // @NotNull method AbstractAlcoholReportBuilder.getProducts
            // must not return null
            throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder.getProducts must not return null");
        } else {
            return products;
        }
    }

    /**
     * A product with a positive unit capacity has the amount multiplied by that capacity;
     * otherwise it is multiplied by the unit weight. The result is divided by ten. Example: 6
     * units of capacity 0.5 give 3, and dividing by ten gives 0.3. With a null product, only the
     * division is applied.
     */
    protected static Decimal toDecaliters(Product product, Decimal amount) {
        if (product != null) {
            BigDecimal unitCapacity = product.getUnitCapacity();
            amount = DecimalUtils.isNotNullAndPositive(unitCapacity) ? amount.multiply(unitCapacity) : amount.multiply(product.getUnitWeight());
        }
        return DecimalUtils.guardNulls(amount).divide(Decimal.TEN);
    }

    /**
     * Holds the typed projections for one transaction side and reads them back from result rows.
     * The supplier is taken from the secondary side, while store, product and amount come from the
     * queried side.
     */
    protected static class CriteriaResultProjector {
        protected AccountingTransaction.PartType partType;
        protected AccountingTransaction.PartType otherPartType;
        protected TypedProjection<TransactionType> transactionTypeProjection;
        protected TypedProjection<Account> storeProjection;
        protected TypedProjection<Product> productProjection;
        protected TypedProjection<User> supplierProjection;
        protected TypedProjection<Date> dateProjection;
        protected TypedProjection<Decimal> amountProjection; // В первичной единице измерения продукта
        /**
         * Computed through PRODUCER_SQL and declared to depend on documentItemId, documentId and
         * from_amount. Unlike the other projections, it is set here and not in the side-specific
         * constructor.
         */
        protected TypedProjection<String> producerIdProjection = new SqlProperty(
                "producerItemStr",
                PRODUCER_SQL,
                "documentItemId, documentId, from_amount").typedGroupValue();


        /**
         * Leaves the side and every projection except the producer one unset.
         */
        public CriteriaResultProjector() {
        }

        public CriteriaResultProjector(AccountingTransaction.PartType partType, AccountingTransaction.PartType otherPartType) {
            this.partType = partType;
            this.otherPartType = otherPartType;
            // All projections except amount are group values, so rows are grouped by them, while
            // the amount is summed within each group.
            this.storeProjection = partType.getPartProperty().getAccount().typedGroupValue();
            this.productProjection = partType.getPartProperty().getProduct().typedGroupValue();
            this.supplierProjection = partType.getSecondaryPartProperty().getCounteragent().typedGroupValue();
            this.dateProjection = RestoEvent.DATE.typedGroupValue();
            this.amountProjection = partType.getPartProperty().getAmount().typedSum();
            this.transactionTypeProjection = AccountingTransaction.TYPE.typedGroupValue();
        }

        @Nullable
        public AlcoholClass getAlcoholClass(CriteriaResult criteriaResult) {
            Product product = getProduct(criteriaResult);
            return product != null ? product.getAlcoholClass() : null;
        }

        @Nullable
        public Product getProduct(CriteriaResult criteriaResult) {
            return criteriaResult.get(productProjection);
        }

        /**
         * An explicit producer id from the document is loaded as a User through the EntityManager.
         * Without one, the product's producer is used only when it has exactly one; with none or
         * several, the result is null.
         */
        @Nullable
        public User getProducer(CriteriaResult criteriaResult) {
            String producerItemStr = criteriaResult.get(producerIdProjection);
            if (producerItemStr != null) {
                Guid producerId = Guid.parseUUID(producerItemStr);
                EntityManager em = RestoServiceLocator.get(EntityManager.class);
                return em.get(User.class, producerId);
            } else {
                Product product = getProduct(criteriaResult);
                if (product != null && product.getProducers() != null && product.getProducers().size() == 1) {
                    return product.getProducers().iterator().next();
                } else {
                    return null;
                }
            }
        }

        @NotNull
        public TransactionType getTransactionType(CriteriaResult criteriaResult) {
            TransactionType type = Objects.requireNonNull(criteriaResult.get(transactionTypeProjection));
            if (type == null) {
                // @NotNull method AbstractAlcoholReportBuilder.CriteriaResultProjector.getTransactionType
                // must not return null
                throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder$CriteriaResultProjector.getTransactionType must not return null");
            } else {
                return type;
            }
        }

        /**
         * Reads the summed amount for the row's product and converts it with toDecaliters.
         */
        @NotNull
        public Decimal getAmount(CriteriaResult criteriaResult) {
            Product product = getProduct(criteriaResult);
            Decimal amount = criteriaResult.get(amountProjection);
            Decimal decimal = toDecaliters(product, amount);
            if (decimal == null) {
                // @NotNull method AbstractAlcoholReportBuilder.CriteriaResultProjector.getAmount
                // must not return null
                throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder$CriteriaResultProjector.getAmount must not return null");
            } else {
                return decimal;
            }
        }

        /**
         * A counteragent that is not flagged as a supplier is reported as no supplier.
         */
        @Nullable
        public User getSupplier(CriteriaResult criteriaResult) {
            User supplier = criteriaResult.get(supplierProjection);
            return supplier != null && supplier.isSupplier() ? supplier : null;
        }

        /**
         * Returns null when the account is any Account that is not a Store, which makes isMatches
         * drop the row.
         */
        @Nullable
        public Store getStore(CriteriaResult criteriaResult) {
            Account account = criteriaResult.get(storeProjection);
            return account instanceof Store ? (Store) account : null;
        }

        public AccountingTransaction.PartType getPartType() {
            return partType;
        }

        @NotNull
        public Date getDate(CriteriaResult criteriaResult) {
            Date date = Objects.requireNonNull(criteriaResult.get(dateProjection));
            if (date == null) {
                // @NotNull method AbstractAlcoholReportBuilder.CriteriaResultProjector.getDate
                // must not return null
                throw new IllegalStateException("@NotNull method resto/back/reports/alcohol/AbstractAlcoholReportBuilder$CriteriaResultProjector.getDate must not return null");
            } else {
                return date;
            }
        }

        public List<CriteriaResult> buildAndList(Criteria criteria) {
            return createProjectionBuilder().buildAndList(criteria);
        }

        /**
         * The amount sign is added as a grouping column, so positive and negative movements that
         * share every other value stay in separate rows instead of being netted into one sum.
         */
        public ProjectionBuilder createProjectionBuilder() {
            return new ProjectionBuilder()
                    .append(transactionTypeProjection)
                    .append(partType.getPartProperty().getAmountSign().typedGroupValue())
                    .append(storeProjection)
                    .append(productProjection)
                    .append(producerIdProjection)
                    .append(supplierProjection)
                    .append(dateProjection)
                    .append(amountProjection);
        }
    }
}
