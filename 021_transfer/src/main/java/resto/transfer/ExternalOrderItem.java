/*
 * Holds one order line in external transfer form and converts it to and from ItemSaleEvent. On
 * import, toInternal handles ordinary items (soldWithItemNumber is null), and toInternalChoice
 * handles items sold with another item, which needs the main external item and its already built
 * sale event. Both paths round values with fixScales, build an OrderItem or ChoiceOrderItem
 * through findProduct and setupOrderEntry, and then fill in department, discount and VAT in
 * setupSaleEvent. setupOrderEntry can overwrite deletedWithWriteoff and deletionMethodId, so
 * importing changes this object. On export, toExternal reads a sale event and maps entities to
 * integer keys through the ExportContext.
 */
package resto.transfer;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.sales.DishDeletionStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.StoreUtil;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.order.ChoiceOrderItem;
import resto.front.order.OrderDeletionMethod;
import resto.front.order.OrderEntry;
import resto.front.order.OrderGuest;
import resto.front.order.OrderItem;
import resto.front.order.RemovalType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.transfer.mappings.ProductArticleNameIdentifier;
import resto.transfer.mappings.ProductMappingElementIdentifier;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.ProductHelper;

@DataClass
public class ExternalOrderItem {

    @DefaultNumber(0)
    private int itemNumber; //номер позиции
    private int dishId;
    private BigDecimal amount;
    private BigDecimal price;
    private BigDecimal sumWithDiscount;
    private int deletionMethodId;
    private Boolean deletedWithWriteoff;

    @DefaultNumber(0)
    private BigDecimal priceSum;
    @DefaultNull
    private Integer removalId;
    /**
     * Non-null marks a choice item: toInternal throws for it and toInternalChoice requires it.
     */
    @DefaultNull
    private Integer soldWithItemNumber;
    /**
     * Filled only by toExternal; the import paths in this class never read it.
     */
    @DefaultNull
    private Integer soldWithDishId;

    /**
     * When true, import negates the discounted sum and the supplied VAT sum through storno().
     * Export sets it when the amount is negative.
     */
    @DefaultBool(false)
    private boolean storno;  //признак сторно

    /**
     * VAT rate. On import, a non-null, non-zero value is used instead of the rate taken from the
     * product.
     */
    @DefaultNull
    private BigDecimal soldWishNds; //ставка НДС
    /**
     * Export only: sumWithDiscount minus ndsSum, set when ndsSum is present.
     */
    @DefaultNull
    private BigDecimal ndsNet;
    /**
     * On import, when a rate is given but this is null, the VAT sum is computed from the event's
     * discount sum.
     */
    private BigDecimal ndsSum;


    @DefaultNull
    private String productAccountingCategory; //Категория учёта.

    @DefaultNull
    private String productCode;

    @DefaultNull
    private String productName;

    @DefaultNull
    private String cookingPlaceTypeName;
    private BigDecimal ndsSumFiscal;
    private boolean isNdsEnable;

    /**
     * Passed as the modifier flag to product lookup for ordinary items; choice items always look
     * up the product as a modifier.
     */
    private boolean isModifier;

    /**
     * Used by toExternal, which fills the fields directly.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalOrderItem() {
    }

    public ExternalOrderItem(int dishId, BigDecimal amount, BigDecimal price, BigDecimal sumWithDiscount,
                             int deletionMethodId, Boolean deletedWithWriteoff) {
        this.dishId = dishId;
        this.amount = amount;
        this.price = price;
        this.sumWithDiscount = sumWithDiscount;
        this.deletionMethodId = deletionMethodId;
        this.deletedWithWriteoff = deletedWithWriteoff;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getSumWithDiscount() {
        return sumWithDiscount;
    }

    public void setSumWithDiscount(BigDecimal sumWithDiscount) {
        this.sumWithDiscount = sumWithDiscount;
    }

    public int getDeletionMethodId() {
        return deletionMethodId;
    }

    public void setDeletionMethodId(int deletionMethodId) {
        this.deletionMethodId = deletionMethodId;
    }

    public Boolean getDeletedWithWriteoff() {
        return deletedWithWriteoff;
    }

    public void setDeletedWithWriteoff(Boolean deletedWithWriteoff) {
        this.deletedWithWriteoff = deletedWithWriteoff;
    }

    /**
     * Price and sumWithDiscount use the money rounding strategy and amount uses the amount
     * strategy. Both import paths call this before any value is copied into an order entry.
     */
    public void fixScales() {
        price = DecimalUtils.MATH_MONEY_STRATEGY.round(price);
        amount = DecimalUtils.MATH_AMOUNT_STRATEGY.round(amount);
        sumWithDiscount = DecimalUtils.MATH_MONEY_STRATEGY.round(sumWithDiscount);
    }

    @Nullable
    public ItemSaleEvent toInternal(final OrderPaymentEvent paymentEvent, EntityResolvingStrategy strategy,
                                    boolean isTaxCategoryFromPriceListLicensed) {
        // Choice items must go through toInternalChoice, because they need the main item's sale
        // event.
        if (soldWithItemNumber != null) {
            throw Exceptions.illegalState("Cannot import choice as dish");
        }
        final RemovalType removalType = findRemovalType(strategy);
        //Если позиция удалена, но без списания - то мы её даже не импортируем.
        if (removalType != null && !removalType.isWriteoff()) {
            return null;
        }

        // Rounding happens only after the removal check, so skipped items stay unrounded.
        fixScales();
        final OrderItem item = createOrderItem(strategy, removalType);

        try {
            final ItemSaleEvent saleEvent = new ItemSaleEvent(paymentEvent, item, storno, isTaxCategoryFromPriceListLicensed);
            return setupSaleEvent(paymentEvent, saleEvent);
        } catch (Exception e) {
            // The wrapper names the dish and the external dishId so a failing line can be found in
            // the import data.
            throw new DisplayableException("Failed create ItemSaleEvent for: " + item.getDish() + ", dishId=" + dishId, e);
        }
    }

    @Nullable
    private RemovalType findRemovalType(EntityResolvingStrategy strategy) {
        // The removal type is resolved from two identifiers built from removalId: an entity
        // mapping key as a string, and a local id.
        if (null != removalId) {
            return strategy.getById(
                    RemovalType.class,
                    "Sales.RemovalType",
                    MappingArgs.create(
                            EntityMappingElementIdentifier.add(RemovalType.class, String.valueOf(removalId))
                    ).add(
                            LocalIdIdentifier.add(removalId)
                    )
            );
        }
        return null;
    }

    private static BigDecimal storno(final boolean storno, BigDecimal value) {
        // For example, 150.00 becomes -150.00 when storno is true.
        return storno ? value.negate() : value;
    }

    private ItemSaleEvent setupSaleEvent(final OrderPaymentEvent paymentEvent, final ItemSaleEvent saleEvent) {

        saleEvent.setDepartment(paymentEvent.getDepartment());

        //скидка
        BigDecimal currentDiscountSum = saleEvent.getDishDiscountSum();
        // The imported sumWithDiscount replaces the event's discount sum only when the event
        // already computed a non-zero one. A null or zero event value is kept as it is.
        if (!DecimalUtils.isNullOrZero(currentDiscountSum)) {
            BigDecimal sumWithDiscountLocal = storno(storno, sumWithDiscount);//итоговый расчет блюда за общ количество
            saleEvent.setDishDiscountSum(sumWithDiscountLocal);
        }

        //НДС
        boolean ndsEnabled = CafeSetup.getCafe().getNdsAccount() != null;
        // VAT fields are filled only when the cafe has a VAT account configured.
        if (ndsEnabled) {
            saleEvent.setNdsEnabled(true);

            //если ставка НДС пришла - берём её, иначе рассчитываем по продукту
            if (!DecimalUtils.isNullOrZero(soldWishNds))
            { saleEvent.setNds(soldWishNds);
                // A supplied ndsSum is negated for storno. If none is supplied, it is computed
                // from the event's discount sum at the given rate.
                saleEvent.setNdsSum(ndsSum != null ? storno(storno, ndsSum)
                        : StoreUtil.getSumNds(saleEvent.getDishDiscountSum(), soldWishNds));
            }else {

                 // Fallback when no rate was sent: the rate comes from the product, and the sum
                 // from the event's discount sum.
                 BigDecimal nds = ProductHelper.getVatPercent(saleEvent.getDishInfo());
                 BigDecimal ndsSumCalc = StoreUtil.getSumNds(saleEvent.getDishDiscountSum(), nds);
                 saleEvent.setNds(nds);
                 saleEvent.setNdsSum(ndsSumCalc);
            }
        }
        return saleEvent;
    }

    public ItemSaleEvent toInternalChoice(final OrderPaymentEvent paymentEvent,
                                          EntityResolvingStrategy strategy,
                                          ExternalOrderItem mainItem,
                                          ItemSaleEvent mainSaleEvent,
                                          boolean isTaxCategoryFromPriceListLicensed) {
        if (soldWithItemNumber == null) {
            throw Exceptions.illegalState("Cannot import dish as choice");
        }
        fixScales();
        // The main sale event is passed in so the choice event is linked to its parent line.
        final ItemSaleEvent saleEvent = new ItemSaleEvent(
                paymentEvent,
                createChoiceOrderItem(strategy, mainItem, mainSaleEvent),
                storno, mainSaleEvent,
                isTaxCategoryFromPriceListLicensed);
        return setupSaleEvent(paymentEvent, saleEvent);
    }

    @Nullable
    private Product findProduct(EntityResolvingStrategy strategy, boolean modifier) {
        // MappingArgs carries four identifiers: local dishId, article by code and name, article
        // name, and mapping element with the modifier flag.
        return strategy.getById(
                Product.class,
                "Sales.Order.Product",
                MappingArgs.create(
                        LocalIdIdentifier.add(dishId))
                        .add(ProductArticleIdentifier.add(productCode, productName)
                        ).add(
                        ProductArticleNameIdentifier.add(productCode, productName)
                ).add(ProductMappingElementIdentifier.add(dishId, modifier)));
    }

    public OrderItem createOrderItem(EntityResolvingStrategy strategy, RemovalType removalType) {

        final Product dish = findProduct(strategy, isModifier);
        OrderItem orderItem;
        orderItem = new OrderItem(Guid.next(), dish, null);
        setupOrderEntry(strategy, orderItem, removalType);
        return orderItem;
    }

    public ChoiceOrderItem createChoiceOrderItem(EntityResolvingStrategy strategy, ExternalOrderItem mainItem, ItemSaleEvent mainEvent) {

        // The main line's event must have been imported first; the error reports the
        // soldWithItemNumber that was searched for.
        if (mainEvent == null) {
            throw RestoException.format("Item with number not found: %s", soldWithItemNumber);
        }
        final Product dish = findProduct(strategy, true);
        // A new OrderItem is built from the main external item using the main event's removal
        // type. This also runs setupOrderEntry on mainItem and can change its deletion fields.
        OrderItem mainOrderItem = mainItem.createOrderItem(strategy, mainEvent.getRemovalType());
        ChoiceOrderItem choiceOrderItem;
        choiceOrderItem = new ChoiceOrderItem(dish, Guid.next(), mainOrderItem);
        // The choice takes the main event's removal type, not one resolved from its own removalId.
        setupOrderEntry(strategy, choiceOrderItem, mainEvent.getRemovalType());
        return choiceOrderItem;
    }

    private void setupOrderEntry(EntityResolvingStrategy strategy, OrderEntry orderEntry, RemovalType removalType) {

        //кол-во
        orderEntry.setAmount(amount);

        //цена
        orderEntry.setFixedPrice(price);

        //удаление

        if (removalType != null) {
            orderEntry.setRemovalType(removalType);
            // A deletion flag that was not sent defaults to the removal type's own writeoff
            // setting.
            if (deletedWithWriteoff == null) {
                deletedWithWriteoff = removalType.isWriteoff();
            }
            if (deletionMethodId == 0) {
                // A deletion method id of 0 counts as unset and takes removalId.
                deletionMethodId = removalId;
            }
            // Only a top-level OrderItem gets a guest and is marked printed; choice items skip
            // this step.
            if (orderEntry instanceof OrderItem) {
                ((OrderItem) orderEntry).setGuest(new OrderGuest("Guest", Guid.next()));
                ((OrderItem) orderEntry).markPrinted();
            }
            // TRUE selects the cafe deletion method; false or null selects the no-writeoff method.
            orderEntry.setDeleted(
                    Boolean.TRUE.equals(deletedWithWriteoff) ?
                            OrderDeletionMethod.createCafeDeletionMethod() :
                            OrderDeletionMethod.createNowriteoffDeletionMethod());
        }

    }

    public Integer getRemovalId() {
        return removalId;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public static ExternalOrderItem toExternal(final int number, final ItemSaleEvent itemSaleEvent,
                                               final OrderPaymentEvent paymentEvent, final ExportContext mapping) {
        final ExternalOrderItem extOrderItem = new ExternalOrderItem();

        extOrderItem.itemNumber = number;
        extOrderItem.dishId = mapping.getIntegerExternalKey(itemSaleEvent.getDishInfo());
        extOrderItem.amount = itemSaleEvent.getDishAmount(); //количество
        extOrderItem.price = itemSaleEvent.getDishPrice(); //цена
        // Deleted or written-off lines export a discounted sum of 0, and isDeletionOrWriteoff also
        // blocks the VAT fields further down.
        extOrderItem.sumWithDiscount = extOrderItem.isDeletionOrWriteoff(itemSaleEvent) ? BigDecimal.ZERO : itemSaleEvent.getDishDiscountSum(); //сумма с учетом количества и скидки, для удаленных и списанных - 0
        extOrderItem.deletionMethodId = 0;
        extOrderItem.priceSum = itemSaleEvent.getDishSum();
        // A negative amount marks storno; for example, -2 gives true, while 0 and 3 give false.
        extOrderItem.storno = BigDecimal.ZERO.compareTo(extOrderItem.getAmount()) > 0; //отрицательное количество - сторно
        if (itemSaleEvent.getDishInfo().getAccountingCategory() != null) {
            extOrderItem.productAccountingCategory = itemSaleEvent.getDishInfo().getAccountingCategory().getName();
        }
        extOrderItem.productCode = itemSaleEvent.getDishInfo().getNum();
        extOrderItem.productName = itemSaleEvent.getDishInfo().getName();


        if (itemSaleEvent.getCookingPlaceType() != null) {
            extOrderItem.cookingPlaceTypeName = itemSaleEvent.getCookingPlaceType().getName();
        }
        // NOT_DELETED exports false; any other status exports true only for DELETED_WITH_WRITEOFF.
        if (itemSaleEvent.getDeletedWithWriteoff() != DishDeletionStatus.NOT_DELETED) {
            extOrderItem.deletedWithWriteoff = itemSaleEvent.getDeletedWithWriteoff() == DishDeletionStatus.DELETED_WITH_WRITEOFF; //удалено со списанием
        } else {
            extOrderItem.deletedWithWriteoff = false;
        }
        if (null != itemSaleEvent.getRemovalType()) {
            extOrderItem.removalId = mapping.getIntegerExternalKey(itemSaleEvent.getRemovalType());
        }
        // VAT is exported only for live lines. For example, a sumWithDiscount of 118.00 and an
        // ndsSum of 18.00 give an ndsNet of 100.00.
        if (itemSaleEvent.isNdsEnabled() && !extOrderItem.isDeletionOrWriteoff(itemSaleEvent)) {
            extOrderItem.soldWishNds = itemSaleEvent.getNdsPercent();
            extOrderItem.ndsSum = itemSaleEvent.getNdsSum();
            if(extOrderItem.ndsSum != null)
                extOrderItem.ndsNet = extOrderItem.sumWithDiscount.subtract(extOrderItem.ndsSum);
           extOrderItem.ndsSumFiscal = itemSaleEvent.getNdsSumFiscal();
        }
        extOrderItem.isNdsEnable = itemSaleEvent.isNdsEnabled();
        extOrderItem.isModifier = itemSaleEvent.getDishInfo().getType() == ProductType.MODIFIER;

        if (itemSaleEvent.getSoldWithDish() != null) {
            // RETURN_NULL is passed, so the lookup for the parent dish uses the non-failing
            // behavior instead of the default.
            extOrderItem.soldWithDishId = mapping.getIntegerExternalKey(itemSaleEvent.getSoldWithDish(), ExportNotFoundBehavior.RETURN_NULL);
        }

        return extOrderItem;
    }
    //возвращает true, когда позиция удалена или списана

    public boolean isDeletionOrWriteoff(ItemSaleEvent itemSaleEvent) {
        // True when there is a removal type, or the status is anything but NOT_DELETED, or there
        // is a writeoff payment type whose base type does not print a cheque.
        PaymentType writeoffPaymentType = itemSaleEvent.getWriteoffPaymentType();
        return itemSaleEvent.getRemovalType() != null ||

                (writeoffPaymentType != null && !isWriteoffPaymentTypeHasFiscalBaseType(writeoffPaymentType))

                || itemSaleEvent.getDeletedWithWriteoff() != DishDeletionStatus.NOT_DELETED;
    }
    /**
     * True only for a ConfigurablePaymentType whose base payment type prints a cheque. Any other
     * payment type gives false, so a writeoff by that type counts as a writeoff.
     */
    private boolean isWriteoffPaymentTypeHasFiscalBaseType(PaymentType paymentType ) {
        boolean result = false;
        if (paymentType instanceof ConfigurablePaymentType) {
            ConfigurablePaymentType configurablePaymentType = (ConfigurablePaymentType)paymentType;
            result = configurablePaymentType.getBasePaymentType().isPrintCheque();
        }
        return  result;
    }



    public BigDecimal getPriceSum() {
        return priceSum;
    }

    public void setPriceSum(BigDecimal priceSum) {
        this.priceSum = priceSum;
    }

    public void setRemovalId(Integer removalId) {
        this.removalId = removalId;
    }

    public Integer getSoldWithItemNumber() {
        return soldWithItemNumber;
    }

    public void setSoldWithItemNumber(Integer soldWithItemNumber) {
        this.soldWithItemNumber = soldWithItemNumber;
    }

    public boolean isStorno() {
        return storno;
    }


    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public BigDecimal getNdsSum() {
        return ndsSum;
    }

    public BigDecimal getNdsNet() {
        return ndsNet;
    }

    public BigDecimal getSoldWishNds() {
        return soldWishNds;
    }

    public String getProductAccountingCategory() {
        return productAccountingCategory;
    }

    public void setProductAccountingCategory(String productAccountingCategory) {
        this.productAccountingCategory = productAccountingCategory;
    }

    public String getCookingPlaceTypeName() {
        return cookingPlaceTypeName;
    }

    public void setCookingPlaceTypeName(String cookingPlaceTypeName) {
        this.cookingPlaceTypeName = cookingPlaceTypeName;
    }


    public boolean isNdsEnable() {
        return isNdsEnable;
    }

    public void setNdsEnable(boolean ndsEnable) {
        isNdsEnable = ndsEnable;
    }

    public boolean isModifier() {
        return isModifier;
    }

    public void setModifier(boolean modifier) {
        isModifier = modifier;
    }
}
