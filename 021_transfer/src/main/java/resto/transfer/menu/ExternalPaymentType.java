/*
 * Converts payment types between an external description, keyed by integers and grouped by number,
 * and the internal PaymentType hierarchy, in both directions. On import, toInternal asks the
 * ImportResolvingStrategy for an existing entity by the external id. It then dispatches on the
 * group number to one per-group helper, which finds or creates the entity and forces that group's
 * defaults, reporting back through a SearchResult. Properties common to all groups are reconciled
 * next, and the accumulated change flag goes to onInitialized. On export, toExternal builds the
 * external form from an entity, with getPaymentGroupId choosing the group number and a null result
 * for entities that have no external key.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.front.CafeSetup;
import resto.front.payment.CashPaymentType;
import resto.front.payment.CreditPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentAuthorizationType;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentMethod;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.front.payment.VoucherPaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Nullable fields mean "not supplied": toInternal changes the matching entity property only when
 * such a field is non-null and differs. The name is the exception and is always compared.
 */
@DataClass
public class ExternalPaymentType {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Group numbers of the external format: toInternal switches on them and getPaymentGroupId
     * produces them, so the two mappings must stay aligned. Any other number makes the import
     * throw.
     */
    public static final int PAYMENT_GROUP_CASH = 1;
    public static final int PAYMENT_GROUP_CREDIT_CARD = 2;
    public static final int PAYMENT_GROUP_COMPANY_WRITEOFF = 3;
    public static final int PAYMENT_GROUP_CREDIT = 4;
    public static final int PAYMENT_GROUP_PLASTEK = 5;
    public static final int PAYMENT_GROUP_VOUCHER = 6;
    public static final int PAYMENT_GROUP_IIKONET = 7;

    /**
     * Used as the external key, turned into a String with String.valueOf for every strategy
     * lookup; on export the stored key is parsed back with Integer.valueOf, so it must be an
     * integer string.
     */
    private int id;
    private String name;
    private int paymentTypeGroup;

    /** только для внутреннего использования при импорте. */
    private Boolean employeeAuthorization;
    /**
     * Read only by the voucher helper, where a non-null value replaces the voucher's nominal, even
     * on an already existing entity.
     */
    @DefaultNull
    private BigDecimal nominal;
    /**
     * Maps to the entity's print-cheque flag in both directions.
     */
    @DefaultNull
    private Boolean isFiscal;

    @DefaultNull
    private Boolean setExactPrice;

    /**
     * Keys that are each resolved first as a Product and, if none is found, as a ProductGroup;
     * they are used only when the resolved entity is a voucher.
     */
    @DefaultNull
    private List<String> productsAndGroups;

    /**
     * Integer keys of ProductCategory entities. Null leaves the entity's categories alone, while
     * an empty list replaces non-empty categories with an empty set.
     */
    @DefaultNull
    private List<Integer> compatibleCategories;

    /**
     * Null keeps the entity's combinable flag; a value is applied after the group helper, so it
     * overrides that helper's default.
     */
    private Boolean combinable;

    public ExternalPaymentType() {
    }

    /**
     * Sets only id, name, group and write-off authorization; all other fields stay null, so
     * importing such an object leaves the fiscal, exact-price, nominal, product, category and
     * combinable settings of the entity unchanged.
     */
    public ExternalPaymentType(
            int id,
            String name,
            int paymentTypeGroup,
            Boolean employeeAuthorization) {
        this.id = id;
        this.name = name;
        this.paymentTypeGroup = paymentTypeGroup;
        this.employeeAuthorization = employeeAuthorization;
    }


    /**
     * The cash, credit and card helpers run only when the strategy returned no entity for the key.
     * The write-off, plastek, iikoNet and voucher helpers always run and get the possibly-null
     * entity, so they can also correct existing ones. For example, group 3 with an existing entity
     * skips the creation block of the write-off helper but still updates the authorization and
     * forces the WRITEOFF group.
     */
    public static PaymentType toInternal(ExternalPaymentType extPaymentType, ImportResolvingStrategy resolvingStrategy) {
        // Gathers every modification made by the helpers and the shared checks below; the single
        // result is handed to onInitialized at the end.
        boolean changed = false;
        String key = String.valueOf(extPaymentType.id);
        PaymentType entity = resolvingStrategy.tryGetEntity(PaymentType.class, key);

        if (LOG.isDebugEnabled() && entity == null) {
            LOG.debug(String.format("Unable to get PaymentType from ImportResolvingStrategy by key %s", key));
        }
        // Each branch either assigns entity from a helper or throws, so entity is non-null after
        // the switch.
        switch (extPaymentType.paymentTypeGroup) {
            case PAYMENT_GROUP_CASH:
                if (entity == null) {
                    entity = toCashPaymentType(extPaymentType, resolvingStrategy);
                }
                break;
            case PAYMENT_GROUP_CREDIT:
                if (entity == null) {
                    SearchResult result = toCreditPaymentType(extPaymentType, resolvingStrategy);
                    entity = result.getPaymentType();
                    if (result.isChanged()) {
                        changed = true;
                    }
                }
                break;
            case PAYMENT_GROUP_CREDIT_CARD:
                if (entity == null) {
                    SearchResult result = toCreditCardPaymentType(extPaymentType, resolvingStrategy);
                    entity = result.getPaymentType();
                    if (result.isChanged()) {
                        changed = true;
                    }
                }
                break;
            case PAYMENT_GROUP_COMPANY_WRITEOFF: {
                SearchResult result = toCompanyWriteoffPaymentType(entity, extPaymentType, resolvingStrategy);
                entity = result.getPaymentType();
                if (result.isChanged()) {
                    changed = true;
                }
            }
            break;
            case PAYMENT_GROUP_PLASTEK: {
                SearchResult result = toPlastekPaymentType(entity, extPaymentType, resolvingStrategy);
                entity = result.getPaymentType();
                if (result.isChanged()) {
                    changed = true;
                }
            }
            break;
            case PAYMENT_GROUP_IIKONET: {
                SearchResult result = toIikoNetPaymentType(entity, extPaymentType, resolvingStrategy);
                entity = result.getPaymentType();
                if (result.isChanged()) {
                    changed = true;
                }
            }
            break;
            case PAYMENT_GROUP_VOUCHER: {
                SearchResult result = toVoucherPaymentType(entity, extPaymentType, resolvingStrategy);
                entity = result.getPaymentType();
                if (result.isChanged()) {
                    changed = true;
                }
            }
            break;
            // An unknown group, such as 0 or 8, stops the import with a localized message that
            // contains the number.
            default:
                throw new DisplayableException(
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.AnUnidentifiedGroupOfTypePayment), extPaymentType.paymentTypeGroup));
        }

        // Runs after the helpers, so an explicit value wins over their defaults: a new voucher
        // gets printing turned on, but isFiscal=false turns it back off here.
        if (extPaymentType.isFiscal != null && !Objects.equal(extPaymentType.isFiscal, entity.isPrintCheque())) {
            changed = true;
            entity.setPrintCheque(extPaymentType.isFiscal);
        }

        if (extPaymentType.setExactPrice != null && !Objects.equal(extPaymentType.setExactPrice, entity.isSetExactPrice())) {
            changed = true;
            entity.setSetExactPrice(extPaymentType.setExactPrice);
        }

        // Each key is tried as a Product with tryGetEntity and otherwise resolved with getEntity
        // as a ProductGroup. The result is compared as a set, so the order of the external list
        // and any repeated keys in it do not count as a change.
        if (entity instanceof VoucherPaymentType && extPaymentType.productsAndGroups != null) {
            VoucherPaymentType voucherPaymentType = (VoucherPaymentType) entity;
            Set<ProductTreeEntity> productsAndGroups = Sets.newHashSet();
            for (String id : extPaymentType.productsAndGroups) {
                Product product = resolvingStrategy.tryGetEntity(Product.class, id);
                if (product != null) {
                    productsAndGroups.add(product);
                } else {
                    productsAndGroups.add(resolvingStrategy.getEntity(ProductGroup.class, id));
                }
            }

            if (!MappingConst.setEquals(productsAndGroups, voucherPaymentType.getProductsAndGroups())) {
                changed = true;
                voucherPaymentType.setProductsAndGroups(productsAndGroups);
            }
        }

        // Every category key goes through getEntity. The current collection is copied into a
        // HashSet so the comparison is by set, and a null current collection always counts as a
        // change.
        if (extPaymentType.compatibleCategories != null) {
            Set<ProductCategory> newCategories = Sets.newHashSet();

            for (Integer categoryId : extPaymentType.compatibleCategories) {
                newCategories.add(resolvingStrategy.getEntity(ProductCategory.class, String.valueOf(categoryId)));
            }

            Collection<ProductCategory> categories = entity.getCompatibleCategories();
            if (categories == null || !MappingConst.setEquals(new HashSet<>(categories), newCategories)) {
                changed = true;
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Updating paymentType %s. Set categories: %s", entity, newCategories));
                }
                entity.setCompatibleCategories(newCategories);
            }
        }

        // A non-cash entity that still lacks a revenue account gets the cafe's
        // revenues-without-discounts account. An account that is already set is never replaced.
        if (entity instanceof NonCashPaymentType) {
            NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) entity;
            if (nonCashPaymentType.getRevenueAccount() == null) {
                changed = true;
                nonCashPaymentType.setRevenueAccount(CafeSetup.getCafe().getAccounts().getRevenuesWithoutDiscountsAccount());
            }
        }

        // The name is compared through getName but written with setNameLocal.
        if (!Objects.equal(extPaymentType.name, entity.getName())) {
            changed = true;
            entity.setNameLocal(extPaymentType.name);
        }

        // Importing a record undeletes the matching soft-deleted entity, and this counts as a
        // change.
        if (entity.isDeleted()) {
            changed = true;
            entity.setDeleted(false);
        }

        // Applied after the helpers, so for example an explicit true overrides the false that the
        // plastek and iikoNet helpers force on new entities.
        if (extPaymentType.combinable != null && !Objects.equal(extPaymentType.combinable, entity.isCombinable())) {
            changed = true;
            entity.setCombinable(extPaymentType.combinable);
        }

        // Called exactly once per imported record, with the combined change flag, whichever branch
        // was taken.
        resolvingStrategy.onInitialized(entity, changed);
        return entity;
    }

    /**
     * Unlike the other helpers, no defaults are forced on the returned entity, and the cash branch
     * of toInternal never reports a change by itself.
     */
    private static CashPaymentType toCashPaymentType(ExternalPaymentType extPaymentType,
                                                     ImportResolvingStrategy resolvingStrategy) {
        return resolvingStrategy.getOrCreateCachedEntity(CashPaymentType.class, String.valueOf(extPaymentType.id), () -> {
            List<CashPaymentType> allNotDeletedCopy = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(CashPaymentType.class);
            // A reused type keeps all its own settings. The list is read through the
            // EntityManager's not-deleted copy and scanned in its own order, so the first unkeyed
            // match wins.
            for (CashPaymentType type : allNotDeletedCopy) {
                // В приоритете добавляем платёжный тип, для которого не задан внешний id
                if (!StringUtils.hasText(resolvingStrategy.getExternalKey(type))) {
                    return type;
                }
            }

            // A new cash type uses the predefined cash payment method, the CASH group, printing on
            // and combinable on.
            PaymentMethod paymentMethod = RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_CASH.getId());
            CashPaymentType cashPaymentType = new CashPaymentType(Guid.next(), extPaymentType.name, paymentMethod);
            cashPaymentType.setPaymentGroup(PaymentGroup.CASH);
            cashPaymentType.setPrintCheque(true);
            cashPaymentType.setCombinable(true);
            return cashPaymentType;
        });
    }

    /**
     * Cached or new, a credit type is always forced to the NON_CASH group, no cheque and
     * combinable; each correction marks the result as changed.
     */
    private static SearchResult toCreditPaymentType(ExternalPaymentType extPaymentType,
                                                    ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        CreditPaymentType paymentType = resolvingStrategy.getOrCreateCachedEntity(
                CreditPaymentType.class,
                String.valueOf(extPaymentType.id),
                () -> new CreditPaymentType(Guid.next(), extPaymentType.name));

        if (paymentType.getPaymentGroup() != PaymentGroup.NON_CASH) {
            changed = true;
            paymentType.setPaymentGroup(PaymentGroup.NON_CASH);
        }

        if (paymentType.isPrintCheque()) {
            changed = true;
            paymentType.setPrintCheque(false);
        }

        if (!paymentType.isCombinable()) {
            changed = true;
            paymentType.setCombinable(true);
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * Defaults are forced only when toInternal had no entity. The account and group steps below
     * also run for existing entities.
     */
    private static SearchResult toPlastekPaymentType(
            PaymentType paymentType,
            ExternalPaymentType extPaymentType,
            ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;
        PaymentSystem plastekPaymentSystem = ExternalMenu.getPlastekPaymentSystem();
        if (paymentType == null) {
            // The cast at 312 needs the cached or created entity to be a NonCashPaymentType; a new
            // one gets the predefined non-cash method.
            paymentType = resolvingStrategy.getOrCreateCachedEntity(NonCashPaymentType.class,
                    String.valueOf(extPaymentType.id),
                    () -> new NonCashPaymentType(Guid.next(), extPaymentType.name, PaymentGroup.NON_CASH,
                            RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_NONCASH.getId())));

            if (paymentType.isPrintCheque()) {
                changed = true;
                paymentType.setPrintCheque(false);
            }

            if (paymentType.isCombinable()) {
                changed = true;
                paymentType.setCombinable(false);
            }

            if (!Objects.equal(((NonCashPaymentType) paymentType).getPaymentSystem(), plastekPaymentSystem)) {
                changed = true;
                ((NonCashPaymentType) paymentType).setPaymentSystem(plastekPaymentSystem);
            }
        }

        // Only when the plastek payment system has no account: an account with the localized
        // plastek name and the CLIENTS_LIABILITY type is reused; otherwise a new one with code
        // "2.10" is created. This step changes the shared payment system, not the payment type.
        if (plastekPaymentSystem.getAccount() == null) {
            Account account = null;

            String plastekAccountName = LocalizationUtil.getMessage(RestoServerResources.PlastekAccountName);
            for (Account item : RestoServiceLocator.get(EntityManager.class).getAll(Account.class)) {
                if (plastekAccountName.equals(item.getName()) && AccountType.CLIENTS_LIABILITY == item.getType()) {
                    account = item;
                    break;
                }
            }

            if (account == null) {
                changed = true;
                account = new Account(Guid.next(),
                        AccountType.CLIENTS_LIABILITY,
                        "2.10",
                        plastekAccountName,
                        "");
            }

            if (!Objects.equal(plastekPaymentSystem.getAccount(), account)) {
                changed = true;
                plastekPaymentSystem.setAccount(account);
            }
        }

        // Forced for existing entities as well, so a plastek entity always leaves this helper in
        // NON_CASH.
        if (paymentType.getPaymentGroup() != PaymentGroup.NON_CASH) {
            changed = true;
            paymentType.setPaymentGroup(PaymentGroup.NON_CASH);
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * Same shape as the plastek helper, except that the factory may reuse the type configured in
     * ExternalMenu.
     */
    private static SearchResult toIikoNetPaymentType(PaymentType paymentType,
                                                     ExternalPaymentType extPaymentType,
                                                     final ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;
        PaymentSystem iikoNetPaymentSystem = ExternalMenu.getIikoNetPaymentSystem();

        if (paymentType == null) {
            paymentType = resolvingStrategy.getOrCreateCachedEntity(NonCashPaymentType.class,
                    String.valueOf(extPaymentType.id),
                    () -> {
                        // The configured iikoNet type is reused only while it has no external key,
                        // so it can be claimed by one imported id only. In every other case a new
                        // NON_CASH type with the predefined non-cash method is built.
                        NonCashPaymentType configuredType = ExternalMenu.getIikoNetPaymentType();
                        if (configuredType != null) {
                            String key = resolvingStrategy.getExternalKey(configuredType);

                            if (!StringUtils.hasText(key)) {
                                return configuredType;
                            } else if (LOG.isDebugEnabled()) {
                                LOG.debug(String.format("External key %s of iikoNetPaymentType %s not contains text", key, configuredType));
                            }
                        } else {
                            LOG.debug("Unable to get iikoNetPaymentSystem from ExternalMenu.getIikoNetPaymentType()");
                        }

                        configuredType = new NonCashPaymentType(Guid.next(), extPaymentType.name, PaymentGroup.NON_CASH,
                                RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_NONCASH.getId()));

                        LOG.info(String.format("Could not find iikoNetPaymentType. New PaymentType was created: %s.", configuredType));

                        return configuredType;
                    });

            if (paymentType.isPrintCheque()) {
                changed = true;
                paymentType.setPrintCheque(false);
            }

            if (paymentType.isCombinable()) {
                changed = true;
                paymentType.setCombinable(false);
            }

            if (!Objects.equal(((NonCashPaymentType) paymentType).getPaymentSystem(), iikoNetPaymentSystem)) {
                changed = true;
                ((NonCashPaymentType) paymentType).setPaymentSystem(iikoNetPaymentSystem);
            }
        }

        // The cast needs the resolved entity to be a NonCashPaymentType, including an existing one
        // passed in from toInternal. A non-null replace discount is passed to markRelatedEntity.
        NonCashPaymentType iikoNetPaymentType = (NonCashPaymentType) paymentType;
        if (iikoNetPaymentType.getReplaceDiscount() != null) {
            resolvingStrategy.markRelatedEntity(iikoNetPaymentType.getReplaceDiscount());
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * A new voucher starts with nominal zero and its own default payment method. Printing and
     * combinable are forced on only in the lookup-or-create path.
     */
    private static SearchResult toVoucherPaymentType(PaymentType paymentType,
                                                     ExternalPaymentType extPaymentType,
                                                     ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        if (paymentType == null) {
            paymentType = resolvingStrategy.getOrCreateCachedEntity(VoucherPaymentType.class,
                    String.valueOf(extPaymentType.id),
                    () -> {
                        VoucherPaymentType voucherPaymentType = new VoucherPaymentType(Guid.next(), extPaymentType.name, BigDecimal.ZERO, null);
                        voucherPaymentType.setPaymentMethod(voucherPaymentType.getDefaultPaymentMethod());
                        return voucherPaymentType;
                    });

            if (!paymentType.isPrintCheque()) {
                changed = true;
                paymentType.setPrintCheque(true);
            }

            if (!paymentType.isCombinable()) {
                changed = true;
                paymentType.setCombinable(true);
            }
        }

        // The nominal is replaced only when DecimalUtils.areEqual reports a difference, and the
        // cast needs the entity to be a VoucherPaymentType.
        if (extPaymentType.nominal != null &&
                !DecimalUtils.areEqual(extPaymentType.nominal, ((VoucherPaymentType) paymentType).getNominal())) {
            changed = true;
            ((VoucherPaymentType) paymentType).setNominal(extPaymentType.nominal);
        }

        // Forced for existing vouchers too, so vouchers always end in NON_CASH.
        if (paymentType.getPaymentGroup() != PaymentGroup.NON_CASH) {
            changed = true;
            paymentType.setPaymentGroup(PaymentGroup.NON_CASH);
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * Finds or creates a write-off type, links it to an expense account, and syncs the employee
     * authorization and the WRITEOFF group.
     */
    private static SearchResult toCompanyWriteoffPaymentType(
            PaymentType paymentType,
            ExternalPaymentType extPaymentType,
            ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        if (paymentType == null) {
            paymentType = resolvingStrategy.getOrCreateCachedEntity(WriteoffPaymentType.class,
                    String.valueOf(extPaymentType.id),
                    () -> new WriteoffPaymentType(Guid.next(), extPaymentType.name,
                            CafeSetup.getCafe().getChartOfAccounts().getEmployeesFreeFood()));
            if (paymentType.isPrintCheque()) {
                changed = true;
                paymentType.setPrintCheque(false);
            }

            if (paymentType.isCombinable()) {
                changed = true;
                paymentType.setCombinable(false);
            }

            // The account scan stops at the first account whose name equals the payment type name
            // and links that account. It also counts the EXPENSES and OTHER_EXPENSES accounts met
            // before that point, and this count is used for the code of a new account.
            int expensesCount = 0;
            for (Account account : RestoServiceLocator.get(EntityManager.class).getAllCopy(Account.class)) {
                if (!extPaymentType.name.equals(account.getName())) {
                    if (account.getType() == AccountType.OTHER_EXPENSES
                            || account.getType() == AccountType.EXPENSES) {
                        expensesCount++;
                    }
                } else {
                    if (!Objects.equal(account, ((WriteoffPaymentType) paymentType).getAccount())) {
                        changed = true;
                        ((WriteoffPaymentType) paymentType).setAccount(account);
                    }
                    break;
                }
            }
            // If the scan found nothing and the type has no account yet, a new OTHER_EXPENSES
            // account is created under the employees' free-food account. With 3 expense accounts
            // counted, the code is "6.0" + 4, which gives "6.04".
            if (((WriteoffPaymentType) paymentType).getAccount() == null) {
                changed = true;
                Account account = new Account(Guid.next(),
                        AccountType.OTHER_EXPENSES,
                        "6.0" + (expensesCount + 1),
                        extPaymentType.name,
                        "");
                account.setParent(CafeSetup.getCafe().getChartOfAccounts().getEmployeesFreeFood());
                ((WriteoffPaymentType) paymentType).setAccount(account);
            }

            // For a type reached through the lookup-or-create path, the reason requirement is
            // always switched off.
            if (((WriteoffPaymentType) paymentType).getReasonRequired()) {
                changed = true;
                ((WriteoffPaymentType) paymentType).setReasonRequired(false);
            }
        }

        // True maps to EMPLOYEE authorization and false to none (null); a null field leaves the
        // authorization as it is. This applies to existing entities too.
        if (extPaymentType.employeeAuthorization != null) {
            PaymentAuthorizationType authorizationType = null;
            if (extPaymentType.employeeAuthorization) {
                authorizationType = PaymentAuthorizationType.EMPLOYEE;
            }
            if (!Objects.equal(authorizationType,
                    ((WriteoffPaymentType) paymentType).getAuthorization())) {
                changed = true;
                ((WriteoffPaymentType) paymentType).setAuthorization(authorizationType);
            }
        }

        // Every write-off entity leaves this helper in the WRITEOFF group.
        if (paymentType.getPaymentGroup() != PaymentGroup.WRITEOFF) {
            changed = true;
            paymentType.setPaymentGroup(PaymentGroup.WRITEOFF);
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * Cached or new, a card type is forced to the CARD group, with printing on and combinable on.
     */
    private static SearchResult toCreditCardPaymentType(ExternalPaymentType extPaymentType,
                                                        ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        NonCashPaymentType paymentType = resolvingStrategy.getOrCreateCachedEntity(NonCashPaymentType.class,
                String.valueOf(extPaymentType.id),
                () -> new NonCashPaymentType(Guid.next(), extPaymentType.name, PaymentGroup.CARD,
                        RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_NONCASH.getId())));

        if (paymentType.getPaymentGroup() != PaymentGroup.CARD) {
            changed = true;
            paymentType.setPaymentGroup(PaymentGroup.CARD);
        }

        if (!paymentType.isPrintCheque()) {
            changed = true;
            paymentType.setPrintCheque(true);
        }

        if (!paymentType.isCombinable()) {
            changed = true;
            paymentType.setCombinable(true);
        }

        // Only a type whose name equals this exact literal is bound to the payment system service
        // registered as "pulsarPaymentSystem"; other card types keep their payment system.
        if ("Кредитные карты".equals(extPaymentType.name)) {
            PaymentSystem pulsarPaymentSystem = RestoServiceLocator.getInstance().getService(PaymentSystem.class, "pulsarPaymentSystem");

            if (!Objects.equal(paymentType.getPaymentSystem(), pulsarPaymentSystem)) {
                changed = true;
                paymentType.setPaymentSystem(pulsarPaymentSystem);
            }
        }

        return new SearchResult(paymentType, changed);
    }

    /**
     * A plain lookup by key through the strategy, with no conversion; it returns null when the key
     * is unknown.
     */
    @Nullable
    public static PaymentType tryGetPaymentType(@NotNull String id, @NotNull ImportResolvingStrategy resolvingStrategy) {
        return resolvingStrategy.tryGetEntity(PaymentType.class, id);
    }

    /**
     * Returns null when the entity has no external key, because the lookup uses RETURN_NULL. The
     * fiscal, exact-price and combinable flags are always filled, so a later import applies them
     * explicitly. employeeAuthorization stays null, so a later import leaves the write-off
     * authorization unchanged.
     */
    @Nullable
    public static ExternalPaymentType toExternal(PaymentType type, ExportContext mapping) {
        ExternalPaymentType extPaymentType = new ExternalPaymentType();

        String key = mapping.getExternalKey(type, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        extPaymentType.setId(Integer.valueOf(key));
        extPaymentType.setName(type.getName());
        extPaymentType.setPaymentTypeGroup(getPaymentGroupId(type));
        extPaymentType.isFiscal = type.isPrintCheque();
        extPaymentType.setExactPrice = type.isSetExactPrice();
        extPaymentType.combinable = type.isCombinable();

        // Vouchers also export their nominal and the keys of their products and groups; these keys
        // are looked up with the default not-found behavior of getExternalKey.
        if (type instanceof VoucherPaymentType) {
            VoucherPaymentType voucherPaymentType = (VoucherPaymentType) type;
            extPaymentType.nominal = voucherPaymentType.getNominal();
            extPaymentType.productsAndGroups = Lists.newArrayList();

            for (ProductTreeEntity entity : voucherPaymentType.getProductsAndGroups()) {
                extPaymentType.productsAndGroups.add(mapping.getExternalKey(entity));
            }
        }

        // Categories are exported as integer keys only when the entity's collection is non-null,
        // so a null collection exports as a null list.
        if (type.getCompatibleCategories() != null) {
            extPaymentType.compatibleCategories = Lists.newArrayList();

            for (ProductCategory category : type.getCompatibleCategories()) {
                extPaymentType.compatibleCategories.add(mapping.getIntegerExternalKey(category));
            }
        }

        return extPaymentType;
    }

    /**
     * The order of the checks decides the result. A non-cash type starts as CREDIT_CARD, becomes
     * PLASTEK when its payment system name is "plastek", and becomes VOUCHER when it is a voucher,
     * which overrides plastek. Anything that matches no branch falls back to CASH (1).
     */
    public static int getPaymentGroupId(PaymentType paymentType) {
        int paymentGroupId = PAYMENT_GROUP_CASH;

        if (paymentType instanceof CashPaymentType) {
            paymentGroupId = PAYMENT_GROUP_CASH;
        } else if (paymentType instanceof NonCashPaymentType) {
            paymentGroupId = PAYMENT_GROUP_CREDIT_CARD;

            NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) paymentType;

            if (java.util.Objects.equals(nonCashPaymentType.getPaymentSystemName(), "plastek")) {
                paymentGroupId = PAYMENT_GROUP_PLASTEK;
            }

            if (paymentType instanceof VoucherPaymentType) {
                paymentGroupId = PAYMENT_GROUP_VOUCHER;
            }
        } else if (paymentType instanceof WriteoffPaymentType) {
            paymentGroupId = PAYMENT_GROUP_COMPANY_WRITEOFF;
        } else if (paymentType instanceof CreditPaymentType) {
            paymentGroupId = PAYMENT_GROUP_CREDIT;
        }

        return paymentGroupId;
    }

    /**
     * Pairs the entity a group helper resolved with whether that helper modified it, so toInternal
     * can merge the flag into its own.
     */
    static class SearchResult {
        @NotNull
        private PaymentType paymentType;
        private boolean changed;

        public SearchResult(@NotNull PaymentType paymentType, boolean changed) {
            this.paymentType = paymentType;
            this.changed = changed;
        }

        @NotNull
        public PaymentType getPaymentType() {
            return paymentType;
        }

        public boolean isChanged() {
            return changed;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPaymentTypeGroup() {
        return paymentTypeGroup;
    }

    public void setPaymentTypeGroup(int paymentTypeGroup) {
        this.paymentTypeGroup = paymentTypeGroup;
    }

    public Boolean getEmployeeAuthorization() {
        return employeeAuthorization;
    }

    public void setEmployeeAuthorization(Boolean employeeAuthorization) {
        this.employeeAuthorization = employeeAuthorization;
    }

    /**
     * Reads and writes the isFiscal field, which toInternal maps onto the print-cheque flag.
     */
    public Boolean getFiscal() {
        return isFiscal;
    }

    public void setFiscal(Boolean fiscal) {
        isFiscal = fiscal;
    }

    public BigDecimal getNominal() {
        return nominal;
    }

    public void setNominal(BigDecimal nominal) {
        this.nominal = nominal;
    }

    public void setSetExactPrice(Boolean setExactPrice) {
        this.setExactPrice = setExactPrice;
    }

    public List<String> getProductsAndGroups() {
        return productsAndGroups;
    }

    public void setProductsAndGroups(List<String> productsAndGroups) {
        this.productsAndGroups = productsAndGroups;
    }

    public Boolean getCombinable() {
        return combinable;
    }

    public void setCombinable(Boolean combinable) {
        this.combinable = combinable;
    }
}
