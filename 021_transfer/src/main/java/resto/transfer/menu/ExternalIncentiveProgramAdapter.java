/*
 * Converts incentive programs in both directions between the persisted IncentiveProgram entity and
 * the ExternalIncentiveProgram transfer form. toInternal fetches or creates the target through the
 * import resolving strategy. It resolves each external string key to an entity, overwrites a field
 * only when its value differs, and reports through onInitialized whether anything changed.
 * toExternal builds a new external object and turns each referenced entity into an external key
 * through the export context. findProductEntry and findProduct resolve product-search keys, and
 * getOrCreateIncentiveProgram with getMappingArgs provides the cached lookup by id used for a
 * program and for its main program.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.Role;
import resto.front.User;
import resto.front.payment.PaymentType;
import resto.incentive.AmountPercent;
import resto.incentive.CalculationType;
import resto.incentive.CompensationType;
import resto.incentive.IncentiveProgram;
import resto.incentive.IncentiveType;
import resto.incentive.SearchInfo;
import resto.incentive.SearchType;
import resto.replication.ServerInstance;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Holds only static conversion methods and keeps no state of its own.
 */
public class ExternalIncentiveProgramAdapter {
    /**
     * Updates the existing or new program in place. Every field that is overwritten sets the local
     * changed flag, which is handed to resolvingStrategy.onInitialized at the end so the strategy
     * knows whether the entity really differs from what it held. References given as string ids
     * are resolved one by one through resolvingStrategy.getEntity.
     */
    @NotNull
    public static IncentiveProgram toInternal(@NotNull ExternalIncentiveProgram external,
                                              @NotNull ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;
        IncentiveProgram program = getOrCreateIncentiveProgram(external.getId(), resolvingStrategy);

        // A deleted external record only sets the deleted flag and returns at once. All other
        // fields keep their stored values, and onInitialized is not called on this path.
        if (external.isDeleted()) {
            program.setDeleted(external.isDeleted());
            return program;
        }

        // A null or blank external name or comment never clears the stored value; only non-blank
        // text that differs replaces it.
        if (StringUtils.hasText(external.getName()) && !Objects.equal(program.getName(), external.getName())) {
            changed = true;
            program.setNameLocal(external.getName());
        }
        if (StringUtils.hasText(external.getComment()) && !Objects.equal(program.getComment(), external.getComment())) {
            changed = true;
            program.setComment(external.getComment());
        }

        // Deleted records returned above, so external.isDeleted() is false here and this branch
        // can only restore a program that was stored as deleted.
        if (program.isDeleted() != external.isDeleted()) {
            changed = true;
            program.setDeleted(external.isDeleted());
        }

        if (program.isActive() != external.isActive()) {
            changed = true;
            program.setActive(external.isActive());
        }

        if (program.isInformational() != external.isInformational()) {
            changed = true;
            program.setInformational(external.isInformational());
        }

        // A null availableFrom keeps the stored start, which for a new program is its creation
        // time, while a null availableTo is copied over and clears any stored end date.
        Date newDate = external.getAvailableFrom();
        if (newDate != null && !Objects.equal(program.getAvailableFrom(), newDate)) {
            changed = true;
            program.setAvailableFrom(newDate);
        }
        newDate = external.getAvailableTo();
        if (!Objects.equal(program.getAvailableTo(), newDate)) {
            changed = true;
            program.setAvailableTo(newDate);
        }

        // A null role list sets the roles to null without raising the changed flag. A present list
        // is resolved into a set and replaces the stored roles only when MappingConst.setEquals
        // reports a difference.
        if (external.getSelectedRoles() == null) {
            program.setSelectedRoles(null);
        } else {
            Set<Role> newSelectedRoles = Sets.newHashSet();
            for (String id : external.getSelectedRoles()) {
                newSelectedRoles.add(resolvingStrategy.getEntity(Role.class, id));
            }
            if (!MappingConst.setEquals(newSelectedRoles, program.getSelectedRoles())) {
                changed = true;
                program.setSelectedRoles(newSelectedRoles);
            }
        }

        // Employees follow the same rule as roles: null clears them without marking a change, and
        // a list is resolved and compared as a set.
        if (external.getEmployees() == null) {
            program.setEmployees(null);
        } else {
            Set<User> newEmployees = Sets.newHashSet();
            for (String id : external.getEmployees()) {
                newEmployees.add(resolvingStrategy.getEntity(User.class, id));
            }
            if (!MappingConst.setEquals(newEmployees, program.getEmployees())) {
                changed = true;
                program.setEmployees(newEmployees);
            }
        }

        if (!Objects.equal(program.getIncentiveType(), external.getIncentiveType())) {
            changed = true;
            program.setIncentiveType(external.getIncentiveType());
        }

        // Null clears the cooking places, while an empty list builds an empty set that is compared
        // like any other, so the two inputs are kept apart.
        if (external.getCookingPlaceIds() == null) {
            program.setCookingPlaces(null);
        } else {
            Set<CookingPlaceType> newCookingPlaces = Sets.newHashSet();
            if (!CollectionUtils.isEmpty(external.getCookingPlaceIds())) {
                for (String id : external.getCookingPlaceIds()) {
                    newCookingPlaces.add(resolvingStrategy.getEntity(CookingPlaceType.class, id));
                }
            }
            if (!MappingConst.setEquals(newCookingPlaces, program.getCookingPlaces())) {
                changed = true;
                program.setCookingPlaces(newCookingPlaces);
            }
        }

        if (external.getRestaurantSections() == null) {
            program.setRestaurantSections(null);
        } else {
            Set<RestaurantSection> newRestaurantSections = Sets.newHashSet();
            if (!CollectionUtils.isEmpty(external.getRestaurantSections())) {
                for (String id : external.getRestaurantSections()) {
                    newRestaurantSections.add(resolvingStrategy.getEntity(RestaurantSection.class, id));
                }
            }
            if (!MappingConst.setEquals(newRestaurantSections, program.getRestaurantSections())) {
                changed = true;
                program.setRestaurantSections(newRestaurantSections);
            }
        }
        // These enum fields are compared by identity, and a null on the external side is copied
        // like any other value.
        if (program.getCalculationType() != external.getCalculationType()) {
            changed = true;
            program.setCalculationType(external.getCalculationType());
        }
        if (program.getCompensationType() != external.getCompensationType()) {
            changed = true;
            program.setCompensationType(external.getCompensationType());
        }
        // The fixed amount is compared with DecimalUtils.areEqual instead of equals.
        if (!DecimalUtils.areEqual(program.getFixedCompensationValue(), external.getFixedCompensationValue())) {
            changed = true;
            program.setFixedCompensationValue(external.getFixedCompensationValue());
        }

        if (program.getRevenueCalculationType() != external.getRevenueCalculationType()) {
            changed = true;
            program.setRevenueCalculationType(external.getRevenueCalculationType());
        }
        if (program.getRevenueKpiType() != external.getRevenueKPIType()) {
            changed = true;
            program.setRevenueKpiType(external.getRevenueKPIType());
        }
        if (program.getDistributionType() != external.getDistributionType()) {
            changed = true;
            program.setDistributionType(external.getDistributionType());
        }

        // A null revenuePayOnce leaves the stored flag as it is; only an explicit true or false is
        // applied.
        if (external.getRevenuePayOnce() != null && !Objects.equal(program.isRevenuePayOnce(), external.getRevenuePayOnce())) {
            changed = true;
            program.setRevenuePayOnce(external.getRevenuePayOnce());
        }

        // Both revenue dates pass through DateUtils.truncateToDay before the comparison, so the
        // value compared and the value stored are the same truncated date. A null external date
        // clears the stored one.
        newDate = external.getRevenueStartDate() != null ? DateUtils.truncateToDay(external.getRevenueStartDate()) : null;
        if (!Objects.equal(program.getRevenueStartDate(), newDate)) {
            changed = true;
            program.setRevenueStartDate(newDate);
        }
        newDate = external.getRevenueEndDate() != null ? DateUtils.truncateToDay(external.getRevenueEndDate()) : null;
        if (!Objects.equal(program.getRevenueEndDate(), newDate)) {
            changed = true;
            program.setRevenueEndDate(newDate);
        }

        // Revenue compensation and level-name maps change only when the external map is present
        // and MappingConst.mapEquals finds a difference; a null map keeps the current one.
        if (external.getRevenueCompensationMap() != null &&
                !MappingConst.mapEquals(external.getRevenueCompensationMap(), program.getRevenueCompensationMap())) {
            changed = true;
            program.setRevenueCompensationMap(external.getRevenueCompensationMap());
        }
        if (external.getRevenueNames() != null &&
                !MappingConst.mapEquals(external.getRevenueNames(), program.getRevenueLevelNames())) {
            changed = true;
            program.setRevenueLevelNames(external.getRevenueNames());
        }
        if (external.isRevenueAmountTypeFrom() != program.isRevenueAmountTypeFrom()) {
            changed = true;
            program.setRevenueAmountTypeFrom(external.isRevenueAmountTypeFrom());
        }

        if (external.getQuantityPayOnce() != null && !Objects.equal(program.isQuantityPayOnce(), external.getQuantityPayOnce())) {
            changed = true;
            program.setQuantityPayOnce(external.getQuantityPayOnce());
        }
        // Quantity keys are resolved to a category, group or product according to the external
        // search type. A null external map yields an empty map, which replaces a non-empty stored
        // map because the sizes differ.
        Map<Object, AmountPercent> newQuantityCompensationMap = Maps.newHashMap();
        if (external.getQuantityCompensationMap() != null) {
            for (Map.Entry<String, AmountPercent> entry : external.getQuantityCompensationMap().entrySet()) {
                Object productEntry = findProductEntry(entry.getKey(), external.getSearchInfo(), resolvingStrategy);
                newQuantityCompensationMap.put(productEntry, entry.getValue());
            }
        }
        Map<Object, AmountPercent> curQuantityCompensationMap = program.getQuantityCompensationMap();
        // With equal sizes, each new key must exist in the current map with equal amount and
        // value. Example: current {P: amount 1, value 10} and new {P: amount 1, value 15} have the
        // same size, but the values differ, so the whole new map is stored.
        if (newQuantityCompensationMap.size() != curQuantityCompensationMap.size()) {
            changed = true;
            program.setQuantityCompensationMap(newQuantityCompensationMap);
        } else {
            for (Map.Entry<Object, AmountPercent> entry : newQuantityCompensationMap.entrySet()) {
                AmountPercent curValue = curQuantityCompensationMap.get(entry.getKey());
                if (curValue == null
                        || !DecimalUtils.areEqual(curValue.getAmount(), entry.getValue().getAmount())
                        || !DecimalUtils.areEqual(curValue.getValue(), entry.getValue().getValue())) {
                    changed = true;
                    program.setQuantityCompensationMap(newQuantityCompensationMap);
                    break;
                }
            }
        }

        // A null or empty department list gives an empty set before the edition fallback below is
        // applied.
        Set<DepartmentEntity> newDepartments = Sets.newHashSet();
        if (external.getDepartments() != null) {
            for (String id : external.getDepartments()) {
                newDepartments.add(resolvingStrategy.getEntity(Department.class, id));
            }
        }
        // Outside the chain edition, fall back to this server's own department
        if (newDepartments.isEmpty() && !EditionManager.INSTANCE.current().isChain()) {
            // The fallback department comes from the ServerInstance singleton's getRmsDepartment.
            // In the chain edition an empty set stays empty and is compared as it is.
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            newDepartments.add(em.getSingleton(ServerInstance.class).getRmsDepartment());
        }
        if (!MappingConst.setEquals(newDepartments, program.getDepartments())) {
            changed = true;
            program.setDepartments(newDepartments);
        }

        // getSearchInfo on the external side returns a SearchType. It is written into the
        // program's existing SearchInfo object, which is updated in place rather than replaced.
        if (!Objects.equal(program.getSearchInfo().getSearchType(), external.getSearchInfo())) {
            changed = true;
            program.getSearchInfo().setSearchType(external.getSearchInfo());
        }

        // Item keys are resolved with the same search type as the quantity map, so each key must
        // name an entity of the kind that type selects.
        Set<Object> newSearchInfoItems = Sets.newHashSet();
        if (external.getSearchInfoItems() != null) {
            for (String key : external.getSearchInfoItems()) {
                Object productEntry = findProductEntry(key, external.getSearchInfo(), resolvingStrategy);
                newSearchInfoItems.add(productEntry);
            }
        }
        if (!MappingConst.setEquals(newSearchInfoItems, program.getSearchInfo().getElements())) {
            changed = true;
            program.getSearchInfo().setElements(newSearchInfoItems);
        }

        // Unlike the other sets, a missing payment list stays null and is stored as null, while an
        // empty list yields an empty set. On export the list is written only when the program
        // filters by payment types.
        Set<PaymentType> newPaymentTypes = null;
        if (external.getPaymentTypes() != null) {
            newPaymentTypes = new HashSet<>();
            for (String id : external.getPaymentTypes()) {
                newPaymentTypes.add(resolvingStrategy.getEntity(PaymentType.class, id));
            }
        }
        if (!MappingConst.setEquals(newPaymentTypes, program.getPaymentTypes())) {
            changed = true;
            program.setPaymentTypes(newPaymentTypes);
        }

        // The main program is resolved through the same cached lookup. A main program that has not
        // been imported yet is therefore created with the factory defaults instead of failing.
        IncentiveProgram newMainProgram = (external.getMainProgram() != null)
                ? getOrCreateIncentiveProgram(external.getMainProgram(), resolvingStrategy)
                : null;
        if (!Objects.equal(newMainProgram, program.getMainProgram())) {
            changed = true;
            program.setMainProgram(newMainProgram);
        }

        // The strategy is notified with the accumulated flag, and the program is returned whether
        // or not it changed.
        resolvingStrategy.onInitialized(program, changed);
        return program;
    }

    /**
     * Builds a new external object from the program. A missing key for the program itself throws
     * (THROW_EXCEPTION). Most references use RETURN_DEFAULT, while cooking places and restaurant
     * sections use RETURN_NULL, so those lists can contain null entries.
     */
    @NotNull
    public static ExternalIncentiveProgram toExternal(@NotNull IncentiveProgram program,
                                                      @NotNull ExportContext mapping) {
        ExternalIncentiveProgram external = new ExternalIncentiveProgram();
        external.setId(mapping.getExternalKey(program, ExportNotFoundBehavior.THROW_EXCEPTION));
        external.setDeleted(program.isDeleted());
        external.setName(program.getName());
        external.setComment(program.getComment());
        external.setActive(program.isActive());
        external.setInformational(program.isInformational());
        external.setAvailableFrom(program.getAvailableFrom());
        external.setAvailableTo(program.getAvailableTo());
        // Employees, cooking places and sections are iterated directly, so each of these program
        // getters must return a collection here even though import can store null.
        List<String> users = Lists.newArrayList();
        for (User user : program.getEmployees()) {
            users.add(mapping.getExternalKey(user, ExportNotFoundBehavior.RETURN_DEFAULT));
        }
        external.setEmployees(users);
        external.setIncentiveType(program.getIncentiveType());
        List<String> cookingPlaces = Lists.newArrayList();
        for (CookingPlaceType cookingPlace : program.getCookingPlaces()) {
            cookingPlaces.add(mapping.getExternalKey(cookingPlace, ExportNotFoundBehavior.RETURN_NULL));
        }
        external.setCookingPlaceIds(cookingPlaces);
        List<String> restaurantSections = Lists.newArrayList();
        for (RestaurantSection restaurantSection : program.getRestaurantSections()) {
            restaurantSections.add(mapping.getExternalKey(restaurantSection, ExportNotFoundBehavior.RETURN_NULL));
        }
        external.setRestaurantSections(restaurantSections);
        external.setCalculationType(program.getCalculationType());
        external.setCompensationType(program.getCompensationType());
        external.setFixedCompensationValue(program.getFixedCompensationValue());

        external.setRevenueCalculationType(program.getRevenueCalculationType());
        external.setRevenueKPIType(program.getRevenueKpiType());
        external.setDistributionType(program.getDistributionType());

        external.setRevenuePayOnce(program.isRevenuePayOnce());
        external.setRevenueStartDate(program.getRevenueStartDate());
        external.setRevenueEndDate(program.getRevenueEndDate());
        external.setRevenueCompensationMap(program.getRevenueCompensationMap());
        external.setRevenueNames(program.getRevenueLevelNames());
        external.setRevenueAmountTypeFrom(program.isRevenueAmountTypeFrom());
        external.setQuantityPayOnce(program.isQuantityPayOnce());

        Map<String, AmountPercent> quantityCompensationMap = Maps.newHashMap();
        // Quantity keys are stored as Object and cast to PersistedEntity, which holds for the
        // categories, groups and products that findProductEntry puts there on import.
        for (Map.Entry<?, AmountPercent> quantity : program.getQuantityCompensationMap().entrySet()) {
            quantityCompensationMap.put(
                    mapping.getExternalKey(
                            (PersistedEntity) quantity.getKey(),
                            ExportNotFoundBehavior.RETURN_DEFAULT),
                    quantity.getValue()
            );
        }
        external.setQuantityCompensationMap(quantityCompensationMap);

        List<String> departments = Lists.newArrayList();
        for (DepartmentEntity department : program.getDepartments()) {
            departments.add(mapping.getExternalKey(department, ExportNotFoundBehavior.RETURN_DEFAULT));
        }
        external.setDepartments(departments);

        List<String> roles = Lists.newArrayList();
        for (Role role : program.getSelectedRoles()) {
            roles.add(mapping.getExternalKey(role, ExportNotFoundBehavior.RETURN_DEFAULT));
        }
        external.setSelectedRoles(roles);

        // The search type and its element keys are exported separately and read back by toInternal
        // with that same type, so categories, groups and products round-trip.
        external.setSearchInfo(program.getSearchInfo().getSearchType());
        List<String> items = Lists.newArrayList();
        for (Object item : program.getSearchInfo().getElements()) {
            items.add(mapping.getExternalKey(
                    (PersistedEntity) item,
                    ExportNotFoundBehavior.RETURN_DEFAULT));
        }
        external.setSearchInfoItems(items);

        // requireNonNull makes a program that filters by payment types but has a null set fail
        // loudly. Without filtering, the payment list stays unset on the external object.
        if (program.isFilteringByPaymentTypes()) {
            List<String> payments = Lists.newArrayList();
            for (PaymentType paymentType : java.util.Objects.requireNonNull(program.getPaymentTypes())) {
                payments.add(mapping.getExternalKey(paymentType, ExportNotFoundBehavior.RETURN_DEFAULT));
            }
            external.setPaymentTypes(payments);
        }

        // The main program becomes its external key, or null when there is none, which toInternal
        // reads back as no main program.
        external.setMainProgram(
                (program.getMainProgram() != null)
                        ? mapping.getExternalKey(program.getMainProgram(), ExportNotFoundBehavior.RETURN_DEFAULT)
                        : null
        );

        return external;
    }

    /**
     * Picks the entity class from the search type: CATEGORY uses ProductCategory, GROUP uses
     * ProductGroup and PRODUCT goes through findProduct. Example: GROUP with key k becomes
     * getEntity(ProductGroup.class, k). Any other search type throws a RestoException naming it.
     */
    @NotNull
    private static Object findProductEntry(@NotNull String key, @NotNull SearchType searchType,
                                           @NotNull ImportResolvingStrategy resolvingStrategy) {
        Object entry;
        switch (searchType) {
            case CATEGORY:
                entry = resolvingStrategy.getEntity(ProductCategory.class, key);
                break;
            case GROUP:
                entry = resolvingStrategy.getEntity(ProductGroup.class, key);
                break;
            case PRODUCT:
                entry = findProduct(key, resolvingStrategy);
                break;
            default:
                throw RestoException.format("not implemented: searchType=%s", searchType);
        }
        return entry;
    }

    /**
     * Uses tryGetEntity, which can return null, so a missing product leads to a placeholder
     * instead of a failure from the lookup.
     */
    @NotNull
    private static Product findProduct(@NotNull String key,
                                       @NotNull ImportResolvingStrategy resolvingStrategy) {
        Product product = resolvingStrategy.tryGetEntity(Product.class, key);
        // Unknown products are stored as deleted placeholders named after their key
        if (product == null) {
            // The placeholder is created through ExternalMenuItem.getOrCreateProduct with only the
            // key. It is reported to the strategy as changed and saved at once with
            // mergeSaveOrUpdate.
            product = ExternalMenuItem.getOrCreateProduct(key, null, null, resolvingStrategy);
            product.setNameLocal(key);
            product.setDeleted(true);
            resolvingStrategy.onInitialized(product, true);
            product.mergeSaveOrUpdate();
        }
        return product;
    }

    /**
     * Returns the cached program for the id, or creates one whose defaults are a new Guid,
     * availableFrom set to now, type ORDER, an empty SearchInfo, PERCENT calculation and
     * REVENUE_LEVEL compensation. toInternal relies on that SearchInfo existing because it
     * dereferences getSearchInfo without a null check.
     */
    @NotNull
    public static IncentiveProgram getOrCreateIncentiveProgram(@NotNull String id, @NotNull ImportResolvingStrategy resolvingStrategy) {
        return resolvingStrategy.getOrCreateCachedEntity(IncentiveProgram.class, getMappingArgs(id),
                () -> {
                    IncentiveProgram res = new IncentiveProgram();
                    res.setId(Guid.next());
                    res.setAvailableFrom(new Date());
                    res.setIncentiveType(IncentiveType.ORDER);
                    res.setSearchInfo(new SearchInfo());
                    res.setCalculationType(CalculationType.PERCENT);
                    res.setCompensationType(CompensationType.REVENUE_LEVEL);
                    return res;
                },
                true);
    }

    /**
     * Builds mapping arguments that identify a program by the IncentiveProgram class together with
     * the external id; these are the lookup key for getOrCreateIncentiveProgram.
     */
    @NotNull
    public static MappingArgs getMappingArgs(@NotNull String id) {
        return MappingArgs.create(
                EntityMappingElementIdentifier.add(IncentiveProgram.class, id));
    }
}
