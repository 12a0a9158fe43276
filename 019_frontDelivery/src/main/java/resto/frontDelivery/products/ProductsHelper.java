/*
 * Resolves which modifiers a product offers once schema redefinitions are applied, computes the
 * charged sum of each ordered modifier against free-of-charge quotas, picks portion sizes and
 * looks up menu prices for delivery orders. getAvailableModifiers turns ChoiceBinding entries into
 * simple and group binding lists through getModifiers, convertGroupModifier and
 * convertChildModifiers, then overlays redefinitions. calculateModifiersSum takes that pair
 * together with the order's modifier DTOs and writes a sum into each matched DTO. getProductPrice
 * relies on getModifierSize and getAvailableDefaultSize so that a modifier falls back to a size
 * valid for its own scale. All members are static and the class holds no state of its own.
 */
package resto.frontDelivery.products;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.pricing.DepartmentPriceCategoryKey;
import resto.back.pricing.PricingService;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeKey;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductType;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.DepartmentService;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.ChoiceBinding;
import resto.front.ChoiceBindingRedefinition;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.utils.DecimalUtils;
import resto.utils.Pair;
import resto.utils.ProductHelper;

public class ProductsHelper {

    /**
     * Возвращает коллекцию доступных модификаторов.
     *
     * @param product продукт, у которого получаем модификаторы
     * @return список доступных модификаторов
     */
    @NotNull
    public static Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> getAvailableModifiers(@NotNull Product product) {
        //при отсутствии схемы модификаторов или её переопределений берем модификаторы продукта
        if ((product.getModifierSchema() == null) || (product.getModifierSchemaRedefinitions() == null)) {
            // The schema path needs both the schema and its redefinitions. If either is null, the
            // product's own bindings are used, so a schema without redefinitions is ignored here.
            return getModifiers(product.getModifiers());
        }

        // Schema bindings are first split into simple and group lists, and each list is then
        // overlaid with matching redefinitions. getFirstStrict and getSecondStrict read the two
        // halves of that pair.
        final Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> modifiersFromSchema = getModifiers(product.getModifierSchema().getModifiers());

        final List<SimpleChoiceBinding> simpleModifiersWithRedefinitions = getSimpleModifiersWithRedefinitions(modifiersFromSchema.getFirstStrict(),
                product.getModifierSchemaRedefinitions());

        final List<GroupChoiceBinding> groupModifiersWithRedefinitions = getGroupModifiersWithRedefinitions(modifiersFromSchema.getSecondStrict(),
                product.getModifierSchemaRedefinitions());

        return new Pair<>(simpleModifiersWithRedefinitions, groupModifiersWithRedefinitions);
    }

    /**
     * Устанавливает сумму заказа каждого модификатора.
     *
     * @param availableModifiers группы модификаторов
     * @param parentAmount       количество позиций заказа
     * @param modifiers          модификаторы заказа
     */
    public static void calculateModifiersSum(@NotNull Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> availableModifiers,
                                             BigDecimal parentAmount, @NotNull Collection<DeliveryOrderItemModifierDto> modifiers) {
        //Расчет для простых модификаторов
        availableModifiers.getFirstStrict().forEach(simple -> {
            // Only DTOs outside any modifier group count for a simple binding.
            // Iterables.getOnlyElement yields null when none match and throws
            // IllegalArgumentException when two or more DTOs share the product.
            final List<DeliveryOrderItemModifierDto> simpleModifiers = modifiers.stream()
                    .filter(item -> item.getProduct().getProductId().equals(simple.getProduct().getId()) && item.getModifierGroup() == null)
                    .collect(Collectors.toList());
            DeliveryOrderItemModifierDto modifier = Iterables.getOnlyElement(simpleModifiers, null);
            if (modifier != null) {
                // A modifier whose amount does not depend on the parent uses its own amount.
                // Otherwise the amount is scaled by the number of parent items, e.g. amount 2 on 3
                // dishes gives 6.
                BigDecimal totalModifierAmount = simple.getProduct().isAmountIndependentOfParentAmount() ? modifier.getAmount() : DecimalUtils.MATH_MONEY_STRATEGY.multiply(modifier.getAmount(), parentAmount);
                // The free quota is always multiplied by parentAmount, even for parent-independent
                // modifiers. Example: a total of 6 with 1 free per dish on 3 dishes leaves 6 - 3 =
                // 3 charged units; at price 50 the sum becomes 150.
                BigDecimal amountOfNotFreeModifiers = totalModifierAmount.subtract(DecimalUtils.MATH_MONEY_STRATEGY.multiply(new BigDecimal(simple.getFreeOfChargeAmount()), parentAmount));
                // Zero or negative charged units mean the free quota covers the whole amount, so
                // the sum is clamped at zero instead of going negative.
                if (amountOfNotFreeModifiers.compareTo(BigDecimal.ZERO) <= 0) {
                    modifier.setSum(BigDecimal.ZERO);
                } else {
                    modifier.setSum(DecimalUtils.MATH_MONEY_STRATEGY.multiply(amountOfNotFreeModifiers, modifier.getPrice()));
                }
            }
        });

        //Расчет для модификаторов групп
        Comparator<DeliveryOrderItemModifierDto> comparator = Comparator.comparing(DeliveryOrderItemModifierDto::getPrice).reversed()
                .thenComparing(m -> m.getProduct().getProductId());
        // Each group shares one free quota, equal to the group free amount times parentAmount,
        // e.g. 2 free per dish on 1 dish gives 2. The comparator above orders DTOs by price,
        // highest first, and breaks ties by product id. The quota is therefore spent on the most
        // expensive modifiers first, and the order is deterministic.
        availableModifiers.getSecondStrict().forEach(group -> {
            BigDecimal remainingCountOfFreeModifiers = DecimalUtils.MATH_MONEY_STRATEGY.multiply(new BigDecimal(group.getFreeOfChargeAmount()), parentAmount);

            // Each child binding is paired with at most one DTO. The DTO must match both the
            // child's product and this group's product group, and only the first match per child
            // is kept.
            Map<ChildChoiceBinding, DeliveryOrderItemModifierDto> modifiersMap = new HashMap<>();
            group.getChildren().stream().forEach(childChoice -> {
                List<DeliveryOrderItemModifierDto> childModifiers = modifiers.stream()
                        .filter(item ->
                                item.getProduct().getProductId().equals(childChoice.getProduct().getId())
                                        && item.getModifierGroup() != null && item.getModifierGroup().getProductGroupId().equals(group.getProductGroup().getId())
                        )
                        .collect(Collectors.toList());
                if (!childModifiers.isEmpty()) {
                    modifiersMap.put(childChoice, childModifiers.iterator().next());
                }
            });

            // Sorting by the DTO value, not by the child binding, is what sends the free quota to
            // the highest prices first.
            final List<Map.Entry<ChildChoiceBinding, DeliveryOrderItemModifierDto>> modifiersMapSorted = modifiersMap.entrySet().stream()
                    .sorted(Map.Entry.comparingByValue(comparator))
                    .collect(Collectors.toList());

            for (Map.Entry<ChildChoiceBinding, DeliveryOrderItemModifierDto> entry : modifiersMapSorted) {
                ChildChoiceBinding child = entry.getKey();
                DeliveryOrderItemModifierDto modifier = entry.getValue();
                BigDecimal totalModifierAmount = child.getProduct().isAmountIndependentOfParentAmount() ? modifier.getAmount() : DecimalUtils.MATH_MONEY_STRATEGY.multiply(modifier.getAmount(), parentAmount);
                // A child's own free limit is scaled by parentAmount unless the product is
                // parent-independent. Unlike the simple case, the free limit here follows the same
                // rule as the amount.
                BigDecimal childFreeOfChangeAmount = child.getProduct().isAmountIndependentOfParentAmount() ? new BigDecimal(child.getFreeOfChargeAmount()) : DecimalUtils.MATH_MONEY_STRATEGY.multiply(new BigDecimal(child.getFreeOfChargeAmount()), parentAmount);
                // A child never uses more free units than its own limit or than what is still left
                // of the group quota.
                BigDecimal availableCountOfFreeModifiers = childFreeOfChangeAmount.min(remainingCountOfFreeModifiers);
                // Example with a group quota of 2 and one dish. A (price 100, amount 1, child free
                // 2) gets min(2,2)=2 and -1 charged units, so its sum is 0 and the quota drops by
                // 1 to 1. B (price 50, amount 2, child free 2) then gets min(2,1)=1 and 1 charged
                // unit, so its sum is 50 and the quota drops to 0.
                BigDecimal amountOfNotFreeModifiers = totalModifierAmount.subtract(availableCountOfFreeModifiers);
                if (amountOfNotFreeModifiers.compareTo(BigDecimal.ZERO) > 0) {
                    modifier.setSum(DecimalUtils.MATH_MONEY_STRATEGY.multiply(amountOfNotFreeModifiers, modifier.getPrice()));
                    // When a modifier is charged, only the free units actually applied are taken
                    // from the quota. Those units never exceed what remains, so a quota that
                    // starts non-negative cannot fall below zero.
                    remainingCountOfFreeModifiers = remainingCountOfFreeModifiers.subtract(availableCountOfFreeModifiers);
                } else {
                    modifier.setSum(BigDecimal.ZERO);
                    // When a modifier is fully free, only the units it really consumed, its total,
                    // are removed. The total is at most the available free count, and the rest of
                    // the quota stays for cheaper modifiers.
                    remainingCountOfFreeModifiers = remainingCountOfFreeModifiers.subtract(totalModifierAmount);
                }
            }
        });
    }

    /**
     * Возвращает доступный размер порции для продукта
     *
     * @param product продукт
     * @return доступный размер порции
     */
    @Nullable
    public static ProductSize getAvailableDefaultSize(@NotNull Product product) {
        // Without an active scale the product has no portion sizes, and null stands for no size.
        if (product.getProductScaleActive() == null) {
            return null;
        }
        ProductSize defaultProductSize = product.getProductScaleActive().getDefaultProductSize();

        // Only active sizes that belong to the currently active scale are considered.
        Collection<ProductSize> activeProductSizes = ProductHelper.getActiveProductSizes(product).stream()
                .filter(productSize -> Objects.equals(productSize.getProductScale(), product.getProductScaleActive()))
                .collect(Collectors.toList());

        // The scale's default is kept when it is among those sizes; otherwise the first active
        // size returned takes its place. If the filtered list is empty, the scale's default is
        // returned as is, which may itself be null.
        if (!activeProductSizes.isEmpty() && (defaultProductSize == null || !activeProductSizes.contains(defaultProductSize))) {
            defaultProductSize = activeProductSizes.iterator().next();
        }
        return defaultProductSize;
    }

    /**
     * Decides whether a size can be used for this product. It is true when the product has no
     * active scale and no size is given, and false when only one of the two is null. Otherwise the
     * size must belong to the active scale and appear among that scale's active sizes.
     */
    private static boolean isProductSizeAvailable(@NotNull Product product, @Nullable ProductSize productSize) {
        ProductScale productScale = product.getProductScaleActive();

        if (product.getProductScaleActive() == null && productSize == null) {
            return true;
        }

        if (productScale == null || productSize == null) {
            return false;
        }

        Collection<ProductSize> activeProductSizes = ProductHelper.getActiveProductSizes(product).stream()
                .filter(size -> Objects.equals(size.getProductScale(), productScale))
                .collect(Collectors.toList());

        return Objects.equals(productSize.getProductScale(), productScale)
                && !activeProductSizes.isEmpty()
                && activeProductSizes.contains(productSize);
    }

    /**
     * Возвращает размер порции для модификатора.
     *
     * @param product  продукт, у которого берем данные о размере
     * @param size размер
     * @return размер порции модификатора
     */
    @Nullable
    private static ProductSize getModifierSize(@NotNull Product product, @Nullable ProductSize size) {
        // A main-dish size is reused for a modifier only when it fits the modifier's own scale;
        // otherwise the modifier's default size is used. For example, a dish size from a different
        // scale falls back to the modifier's default, and a size given for a modifier without a
        // scale yields null.
        ProductSize modifierSize = isProductSizeAvailable(product, size) ? size : getAvailableDefaultSize(product);
        return modifierSize;
    }

    /**
     * Возвращает цену продукта.
     *
     * @param productId идентификатор продукта
     * @param sizeId идентификатор размера порции
     * @param terminal терминал
     * @param department департамент, для которого грузим цены продукта
     * @param deliveryDate дата доставки
     * @param entityManager менеджер сущностей
     * @param isModifier признак того, что цена считается для модификатора
     * @return цена продукта
     */
    @NotNull
    public static BigDecimal getProductPrice(
            @NotNull Guid productId, @Nullable Guid sizeId,
            @Nullable DeliveryTerminal terminal, @Nullable DepartmentEntity department,
            @NotNull Date deliveryDate, @NotNull EntityManager entityManager, boolean isModifier) {
        final Product product = entityManager.getStrict(Product.class, productId);
        ProductSize mainDishSize = (sizeId != null) ? entityManager.getStrict(ProductSize.class, sizeId) : null;
        // Only modifiers have their size adjusted through getModifierSize; other products use the
        // requested size as is.
        final ProductSize size = isModifier ? ProductsHelper.getModifierSize(product, mainDishSize) : mainDishSize;
        BigDecimal price;
        ClientPriceCategory category = null;
        // The terminal supplies the client price category. Without a terminal the category stays
        // null, and only the null-category price is looked up.
        if (terminal != null) {
            category = terminal.getClientPriceCategory();
        }

        // A terminal bound to a department overrides the department argument. Otherwise the
        // argument is used, and the current department applies only when that argument is null
        // too.
        if (terminal != null && terminal.getDepartmentEntityId() != null)
            department = entityManager.getStrict(DepartmentEntity.class, terminal.getDepartmentEntityId());
        else if (department == null) {
            department = DepartmentService.getCurrentDepartmentUnsafe();
        }

        // Prices are fetched for just this product and department on the delivery date. The result
        // is keyed first by product and size, then by department and price category.
        Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair>> prices = PricingService.getPricesIncludedInMenu(
                Collections.singleton(product), Collections.singleton(department),
                deliveryDate, true);

        // The key uses the adjusted size, so a modifier is priced at the size chosen by
        // getModifierSize. If there is no entry for that product and size, the price is zero.
        final Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair> priceIncludedInMenu = prices.get(ProductSizeKey.of(product, size));

        if (priceIncludedInMenu == null) {
            price = BigDecimal.ZERO;
        } else {
            // The client's category is tried first. If it has no price, the lookup falls back to
            // the same department with a null category.
            PricingService.PriceIncludedPair priceIncludedPair = priceIncludedInMenu.get(new DepartmentPriceCategoryKey(department, category));
            // Если не нашли цену по категории, то нужно искать по категории=null
            if (priceIncludedPair == null) {
                priceIncludedPair = priceIncludedInMenu.get(new DepartmentPriceCategoryKey(department, null));
            }
            // An entry not included in the menu gives zero for a dish but keeps its price for a
            // modifier. A modifier is therefore charged even when it is not on the menu itself.
            if (priceIncludedPair == null || (!priceIncludedPair.isIncludedInMenu() && !isModifier)) {
                price = BigDecimal.ZERO;
            } else {
                price = priceIncludedPair.getPrice();
            }
        }

        return price;
    }

    /**
     * Возвращает список простых модификаторов с учетом переопределений.
     *
     * @param simpleModifiers            список простых модификаторов
     * @param modifierSchemaRedefinitions список переопределений
     * @return список простых модификаторов
     */
    @NotNull
    private static List<SimpleChoiceBinding> getSimpleModifiersWithRedefinitions(@NotNull Collection<SimpleChoiceBinding> simpleModifiers,
                                                                                 @NotNull Collection<ChoiceBindingRedefinition> modifierSchemaRedefinitions) {
        // Each simple binding is matched against redefinitions whose modifier is a Product equal
        // to its product. getOnlyElement gives null when none match and throws
        // IllegalArgumentException when more than one redefinition targets the same product.
        final List<SimpleChoiceBinding> result = simpleModifiers.stream()
                .map(simpleModifier -> {

                    //обрезаем лишние переопределения
                    List<ChoiceBindingRedefinition> simpleAdditions = modifierSchemaRedefinitions.stream()
                            .filter(redefinition -> (redefinition.getModifier() instanceof Product) && (redefinition.getModifier().equals(simpleModifier.getProduct())))
                            .collect(Collectors.toList());
                    ChoiceBindingRedefinition simpleAddition = Iterables.getOnlyElement(simpleAdditions, null);

                    // A redefinition replaces only the default and free-of-charge amounts;
                    // minimum, maximum and splittable come from the schema binding. Without a
                    // redefinition the original binding object is returned.
                    return (simpleAddition != null) ? new SimpleChoiceBinding(simpleModifier.getProduct(),
                            simpleAddition.getDefaultAmount(),
                            simpleAddition.getFreeOfChargeAmount(),
                            simpleModifier.getMinimumAmount(),
                            simpleModifier.getMaximumAmount(),
                            simpleModifier.isSplittable()) : simpleModifier;


                })
                .collect(Collectors.toList());
        return result;
    }

    /**
     * Возвращает список модификаторов групп с учетом переопределений.
     *
     * @param groupModifiers             список модификаторов групп
     * @param modifierSchemaRedefinitions список переопределений
     * @return список модификаторов групп
     */
    @NotNull
    private static List<GroupChoiceBinding> getGroupModifiersWithRedefinitions(@NotNull Collection<GroupChoiceBinding> groupModifiers,
                                                                               @NotNull Collection<ChoiceBindingRedefinition> modifierSchemaRedefinitions) {
        // Group redefinitions are matched by ProductGroup equality under the same at-most-one
        // rule, so duplicates throw.
        final List<GroupChoiceBinding> result = groupModifiers.stream()
                .map(groupModifier -> {
                    //обрезаем лишние переопределения
                    List<ChoiceBindingRedefinition> groupAdditions = modifierSchemaRedefinitions
                            .stream()
                            .filter(redefinition -> redefinition.getModifier() instanceof ProductGroup && redefinition.getModifier().equals(groupModifier.getProductGroup()))
                            .collect(Collectors.toList());

                    ChoiceBindingRedefinition groupAddition = Iterables.getOnlyElement(groupAdditions, null);

                    // The resolved group free amount is reused both for the rebuilt group and for
                    // children that take the group's restrictions.
                    int groupFreeOfChargeAmount;
                    if (groupAddition == null) {
                        groupFreeOfChargeAmount = groupModifier.getFreeOfChargeAmount();
                    } else {
                        groupFreeOfChargeAmount = groupAddition.getFreeOfChargeAmount();
                    }
                    List<ChildChoiceBinding> children = groupModifier.getChildren().stream()
                            .map(childModifier -> {
                                ChoiceBindingRedefinition childAddition = null;
                                // Child redefinitions are looked up only inside the matched group
                                // redefinition, by product equality. More than one match for a
                                // child throws here as well.
                                if (groupAddition != null && groupAddition.getChildModifiers() != null)
                                    childAddition = Iterables.getOnlyElement(
                                            groupAddition.getChildModifiers().stream()
                                                    .filter(redefinition -> redefinition.getModifier().equals(childModifier.getProduct()))
                                                    .collect(Collectors.toList()),
                                            null);
                                // Without a child redefinition, a child flagged as having no own
                                // restrictions is rebuilt with the group's resolved free amount,
                                // so a redefined group quota reaches it. A child with its own
                                // restrictions is returned unchanged.
                                if (childAddition == null) {
                                    //если нет переопределения, то в зависимости от признака восстанавливаем ограничения группы (и ограничения не собственные)
                                    if (childModifier.isNotContainOwnRestrictions())
                                        return new ChildChoiceBinding(childModifier.getProduct(),
                                                childModifier.getDefaultAmount(),
                                                groupFreeOfChargeAmount,
                                                childModifier.getMinimumAmount(),
                                                childModifier.getMaximumAmount(),
                                                true);
                                    else
                                        return childModifier;
                                } else {
                                    // A child redefinition supplies the default, free, minimum and
                                    // maximum amounts. The own-restrictions flag is carried over
                                    // from the schema child.
                                    return new ChildChoiceBinding(childModifier.getProduct(),
                                            childAddition.getDefaultAmount(),
                                            childAddition.getFreeOfChargeAmount(),
                                            childAddition.getMinimumAmount(),
                                            childAddition.getMaximumAmount(),
                                            childModifier.isNotContainOwnRestrictions());
                                }
                            }).collect(Collectors.toList());

                    // The group keeps its schema minimum, maximum and splittable values; only the
                    // free amount and the children can change.
                    return new GroupChoiceBinding(groupModifier.getProductGroup(),
                            children,
                            groupFreeOfChargeAmount,
                            groupModifier.getMinimumAmount(),
                            groupModifier.getMaximumAmount(),
                            groupModifier.isSplittable());
                }).collect(Collectors.toList());
        return result;
    }

    @NotNull
    private static Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> getModifiers(@Nullable Collection<ChoiceBinding> modifiers) {
        // A null collection yields two empty lists, so callers always receive a non-null pair.
        if (modifiers == null) {
            return new Pair<>(Collections.emptyList(), Collections.emptyList());
        }

        // Bindings are split by isSingleModifier and isGroupModifier. A binding that matches
        // neither predicate appears in neither list.
        final List<SimpleChoiceBinding> simpleModifiers = modifiers.stream()
                .filter(ChoiceBinding::isSingleModifier)
                .map(ProductsHelper::convertSimpleModifier)
                .collect(Collectors.toList());

        final List<GroupChoiceBinding> groupModifiers = modifiers.stream()
                .filter(ChoiceBinding::isGroupModifier)
                .map(ProductsHelper::convertGroupModifier)
                .collect(Collectors.toList());

        return new Pair<>(simpleModifiers, groupModifiers);
    }

    @NotNull
    private static SimpleChoiceBinding convertSimpleModifier(@NotNull ChoiceBinding choiceBinding) {
        // The modifier is cast to Product, so this expects a single-modifier binding; a binding of
        // any other kind fails with ClassCastException.
        final Product product = (Product) choiceBinding.getModifier();
        return new SimpleChoiceBinding(product,
                choiceBinding.getDefaultAmount(),
                choiceBinding.getFreeOfChargeAmount(),
                choiceBinding.getMinimumAmount(),
                choiceBinding.getMaximumAmount(),
                choiceBinding.isSplittable());
    }

    @NotNull
    private static GroupChoiceBinding convertGroupModifier(@NotNull ChoiceBinding choiceBinding) {
        // The group case casts to ProductGroup instead. The children are built from the menu
        // before the group binding is assembled.
        final ProductGroup productGroup = (ProductGroup) choiceBinding.getModifier();
        List<ChildChoiceBinding> childModifiers = convertChildModifiers(choiceBinding, productGroup);

            return new GroupChoiceBinding(productGroup,
                    childModifiers,
                    choiceBinding.getFreeOfChargeAmount(),
                    choiceBinding.getMinimumAmount(),
                    choiceBinding.getMaximumAmount(),
                    choiceBinding.isSplittable());
    }

    /**
     * Преобразуем данные для дочерних модификаторов ChoiceBinding{modifier=GroupModifier} множество ChoiceBinding{modifier=Product} в соответствии с меню.
     *
     * @param groupChoiceBinding ChoiceBinding тип привязки - группы модификаторов
     * @param productGroup       Группа продуктов - группа модификаторов
     * @return список дочерних привязок модификаторов
     */
    @NotNull
    private static List<ChildChoiceBinding> convertChildModifiers(@NotNull ChoiceBinding groupChoiceBinding, @NotNull ProductGroup productGroup) {
        // Loads every Product through the entity manager taken from the service locator. It keeps
        // only those of type MODIFIER whose parent is this group, so the cost grows with the total
        // number of products.
        final Collection<Product> childProducts = RestoServiceLocator.get(EntityManager.class)
                .getAll(Product.class).stream()
                .filter(product -> product.getType() == ProductType.MODIFIER && Objects.equals(product.getParent(), productGroup))
                .collect(Collectors.toList());

        // With no explicit child bindings, each child product of the group gets a default binding.
        // That binding has default and minimum 0, the group's free amount and maximum, and the
        // last flag set to true.
        if (groupChoiceBinding.getChildModifiers() == null || groupChoiceBinding.getChildModifiers().isEmpty()) {
            return productGroup.getChildProducts().stream()
                    .map(product -> new ChildChoiceBinding(product, 0, groupChoiceBinding.getFreeOfChargeAmount(), 0, groupChoiceBinding.getMaximumAmount(), true))
                    .collect(Collectors.toList());
        } else {
            // Child bindings are indexed by their modifier, so one product may map to several
            // bindings.
            final Map<ProductTreeEntity, Collection<ChoiceBinding>> childModifiers = Multimaps.index(groupChoiceBinding.getChildModifiers(),
                    binding -> binding.getModifier())
                    .asMap();

            final List<ChildChoiceBinding> resultModifiers = Lists.newArrayList();

            // The loop walks the filtered modifier products. A binding for a product that is not a
            // MODIFIER under this group therefore produces no child, while a product without a
            // binding still gets the default child.
            for (Product product : childProducts) {
                Collection<ChoiceBinding> choiceBindings = childModifiers.get(product);
                if (choiceBindings == null || choiceBindings.isEmpty()) {
                    resultModifiers.add(new ChildChoiceBinding(product, 0, groupChoiceBinding.getFreeOfChargeAmount(), 0, groupChoiceBinding.getMaximumAmount(), true));
                } else {
                    // Each binding of the product becomes its own child, so a product with two
                    // bindings yields two entries.
                    final List<ChildChoiceBinding> restrictedChildModifiers =
                            choiceBindings.stream()
                                    .map(childBinding -> convertChildModifier(childBinding, groupChoiceBinding.isChildModifiersHaveMinMaxRestrictions(), groupChoiceBinding.getMaximumAmount(), groupChoiceBinding.getFreeOfChargeAmount()))
                                    .collect(Collectors.toList());
                    resultModifiers.addAll(restrictedChildModifiers);
                }
            }
            return resultModifiers;
        }
    }

    /**
     * Преобразует ChoiceBinding вложенного модификатора в ChildChoiceBinding многоуровневого ChoiceBinding
     *
     * @param choiceBinding           ChoiceBinding вложенного модификатора
     * @param andMinMaxRestrictions   требуются ли ограничения минимум/максимум - на базе Restrictions (несобственные), иначе - по группе модификаторов
     * @param groupMaximumAmount      ограничение на кол-во в группе модификаторов
     * @param groupFreeOfChargeAmount бесплатное значение - в группе модификаторов
     * @return ChildChoiceBinding
     */
    @NotNull
    private static ChildChoiceBinding convertChildModifier(@NotNull ChoiceBinding choiceBinding, boolean andMinMaxRestrictions, int groupMaximumAmount, int groupFreeOfChargeAmount) {
        final int minAmount;
        final int maxAmount;
        final int freeOfChargeAmount;
        // When the group asks for child min/max restrictions, the binding's own minimum, maximum
        // and free amount are used. Otherwise the child gets minimum 0 and the group's maximum and
        // free amount. The default amount always comes from the binding, and the last flag is
        // false, unlike the true given to default children.
        if (andMinMaxRestrictions) {
            minAmount = choiceBinding.getMinimumAmount();
            maxAmount = choiceBinding.getMaximumAmount();
            freeOfChargeAmount = choiceBinding.getFreeOfChargeAmount();
        } else {
            minAmount = 0;
            maxAmount = groupMaximumAmount;
            freeOfChargeAmount = groupFreeOfChargeAmount;
        }
            final ChildChoiceBinding childChoiceBinding = new ChildChoiceBinding((Product) choiceBinding.getModifier(),
                    choiceBinding.getDefaultAmount(),
                    freeOfChargeAmount,
                    minAmount,
                    maxAmount,
                    false);
            return childChoiceBinding;
    }

    /**
     * Fetches a product for the delivery API and rejects it with the request exception: code 103
     * when it is missing or deleted, and code 122 when it can be bought from the cashdesk. The
     * null check must come first because the later checks call methods on the product.
     */
    public static Product getProduct(@NotNull EntityManager entityManager, @NotNull Guid productId) throws IikoBizRequestProcessException {
        Product result = entityManager.get(Product.class, productId);

        if (result == null) {
            throw new IikoBizRequestProcessException(String.format("Product %s not found", productId.format()), "103", "");
        }

        if (result.isDeleted()) {
            throw new IikoBizRequestProcessException(String.format("Product %s is inactive", productId.format()), "103", "");
        }

        if (result.isCanBuyFromCashdesk()) {
            throw new IikoBizRequestProcessException(String.format("Product %s can't be used into delivery api, because it can be bought from cashdesk.",
                    productId.format()), "122", "");
        }

        return result;
    }
}
