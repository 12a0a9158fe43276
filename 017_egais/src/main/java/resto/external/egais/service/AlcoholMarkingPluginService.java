/*
 * Builds the alcohol nomenclature rows for the alcohol marking plugin from the product catalogue
 * and exposes them as a remote operation. Goods with an alcohol class map to one row each. Dishes
 * are expanded from the assembly chart in force on the operation date into one row per alcoholic
 * ingredient per dish size. Each row is typed by alcohol group (strong or beer), by whether the
 * unit is liters or pieces, and, for dishes, by whether the ingredient is the only chart line in
 * its size group. Products in any other unit or alcohol group produce no rows.
 */
package resto.external.egais.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.MeasureUnit;
import resto.back.store.MeasureUnitHelper;
import resto.back.store.Product;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductType;
import resto.back.store.SystemMeasureUnit;
import resto.back.store.alcohol.AlcoholMarkingPluginAlcoholType;
import resto.back.store.alcohol.AlcoholType;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.external.egais.model.settings.AlcoholMarkingPluginNomenclatureItemDto;
import resto.rpc.RemoteService;
import resto.rpc.VisibleForFront;
import resto.utils.DecimalUtils;
import resto.utils.Pair;
import resto.utils.ProductHelper;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис для плагина учета алкогольной продукции
 */
@RemoteService(name = "alcoholMarkingPlugin")
public class AlcoholMarkingPluginService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Returns a new list on each call, which is empty when no product qualifies. One dish can
     * contribute several rows, and their order within a dish follows HashMap iteration over sizes,
     * so it is not fixed.
     */
    @SuppressWarnings("ConstantConditions")
    @Op
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static List<AlcoholMarkingPluginNomenclatureItemDto> getNomenclature() {
        List<AlcoholMarkingPluginNomenclatureItemDto> result = new ArrayList<>();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        MeasureUnit muLiter = MeasureUnitHelper.getSystemMeasureUnitStrict(SystemMeasureUnit.LT);
        MeasureUnit muPieces = MeasureUnitHelper.getSystemMeasureUnitStrict(SystemMeasureUnit.PIECES);
        Date today = TerminalSessionImpl.getOpDate();
        // Indexes every product size by its scale once, so each dish can look up its sizes without
        // scanning all sizes again.
        Map<ProductScale, List<ProductSize>> sizesByScale = new HashMap<>();
        for (ProductSize productSize : em.getAll(ProductSize.class)) {
            ProductScale scale = productSize.getProductScale();
            if (sizesByScale.containsKey(scale)) {
                sizesByScale.get(scale).add(productSize);
            }
            else {
                sizesByScale.put(scale, Lists.newArrayList(productSize));
            }
        }
        for (Product product : em.getAllNotDeletedCopy(Product.class)) {
            // Goods are matched by their own unit and alcohol class and are never looked up as
            // dishes; only non-goods that may have charts reach the assembly-chart branch.
            if (product.getType() == ProductType.GOODS) {
                if (product.getAlcoholClass() == null) {
                    continue;
                }
                AlcoholType alcoholType = product.getAlcoholClass().getAlcoholClassGroup().getType();
                boolean isLiters = muLiter.equals(product.getMainUnit());
                boolean isPieces = muPieces.equals(product.getMainUnit());
                if (!isLiters && !isPieces) {
                    continue;
                }
                AlcoholMarkingPluginAlcoholType kind;
                // Strong liters become LIQUOR and strong pieces RETAIL_LIQUOR; beer splits the
                // same way into draught and packed. The goods row names the product as both
                // ingredient and dish, with no size and an amount of one.
                switch (alcoholType) {
                    case STRONG:
                        kind = isLiters ? AlcoholMarkingPluginAlcoholType.LIQUOR
                                : AlcoholMarkingPluginAlcoholType.RETAIL_LIQUOR;
                        break;
                    case BEER:
                        kind = isLiters ? AlcoholMarkingPluginAlcoholType.DRAUGHT_BEER
                                : AlcoholMarkingPluginAlcoholType.PACKED_BEER;
                        break;
                    default:
                        continue;
                }
                AlcoholMarkingPluginNomenclatureItemDto dto = new AlcoholMarkingPluginNomenclatureItemDto(product, kind,
                        product, null, BigDecimal.ONE);
                result.add(dto);
            }
            else if (product.mayHaveAssemblyCharts()) {
                // Uses the chart valid on the operation date; a dish with no chart that day
                // contributes nothing.
                AssemblyChart ac = AssemblyChartTable.getInstance().getByDate(product, today);
                if (ac == null) {
                    continue;
                }
                Product dish = ac.getProduct();
                // Groups chart lines by dish size, with a null key when the dish has no sizes;
                // HashMap accepts a null key, so computeIfAbsent(null, ...) builds a single group.
                // Each pair holds the line and its amount, possibly rescaled for the size.
                Map<ProductSize, List<Pair<AssemblyChartItem, BigDecimal>>> itemsByKey = new HashMap<>();
                // Under the COMMON strategy every size shares the same lines; lines that carry a
                // size specification are ignored here.
                if (ac.getProductSizeAssemblyStrategy() == ProductSizeAssemblyStrategy.COMMON) {
                    for (AssemblyChartItem item : ac.getItems()) {
                        if (item.getProductSizeSpecification() != null) {
                            continue;
                        }
                        // если размеров нет, записываем с null в качестве размера
                        boolean dishHasSizeFactors = dish.getProductScale() != null && dish.getProductSizeFactors() != null;
                        if (dishHasSizeFactors) {
                            // A scale with no sizes has no entry in the map, so an empty list is
                            // used for it and the loop adds nothing.
                            for (ProductSize productSize : sizesByScale.getOrDefault(dish.getProductScale(),
                                    new ArrayList<>())) {
                                // рассчитанный фактор по размерной сетке с учетом размера
                                BigDecimal factor = ProductHelper.getProductSizeFactor(dish, productSize, BigDecimal.ONE,
                                        "");
                                // пропускаем размер, отключенный в блюде. Такое тоже бывает
                                if ((dish.getDisabledProductSizes() != null
                                        && dish.getDisabledProductSizes().contains(productSize.getId())) ||
                                        !productSize.getProductScale().equals(dish.getProductScale())) {
                                    continue;
                                }
                                // строим ключ для группировки. Берем размер продукта
                                // кладем в мапу вместе с пересчитанным количеством
                                BigDecimal amountIn = DecimalUtils.MATH_ASSEMBLY_CHART_STRATEGY.multiply(factor, item.getAmountIn());
                                itemsByKey.computeIfAbsent(productSize, c -> new ArrayList<>())
                                        .add(new Pair<>(item, amountIn));
                            }
                        }
                        else {
                            // With no size factors, the line goes into one group under the null
                            // key with its unscaled amount.
                            itemsByKey.computeIfAbsent(null, c -> new ArrayList<>())
                                    .add(Pair.create(item, item.getAmountIn()));
                        }
                    }
                }
                else if (ac.getProductSizeAssemblyStrategy() == ProductSizeAssemblyStrategy.SPECIFIC) {
                    for (AssemblyChartItem item : ac.getItems()) {
                        ProductSize productSize = item.getProductSizeSpecification();
                        // пропускаем, если у блюда размеры есть, а у строки - нет. и наоборот
                        if ((dish.getProductScale() != null && productSize == null)
                                || (dish.getProductScale() == null && productSize != null)) {
                            continue;
                        }
                        // пропускаем размер, отключенный в блюде. Такое тоже бывает
                        if (dish.getProductScale() != null && productSize != null && dish.getDisabledProductSizes() != null
                                && dish.getDisabledProductSizes().contains(productSize.getId())) {
                            continue;
                        }
                        // строим ключ для группировки. Если блюдо размеров не поддерживает - ключом
                        // будет null. Так мы выйдем на одну группу по единственному "размеру" null
                        itemsByKey.computeIfAbsent(productSize, c -> new ArrayList<>())
                                .add(Pair.create(item, item.getAmountIn()));
                    }
                }
                else {
                    // An unknown strategy leaves the map empty, so the loop below emits no rows
                    // for this dish.
                    LOG.warn.format("Skipping Assembly chart with unsupported ProductSizeAssemblyStrategy %s",
                            ac.getProductSizeAssemblyStrategy());
                }
                // для каждого ключа, который мы получили на прошлом шаге, собираем выгрузку
                // ограничение - если в блюде нет алкоголя, то оно нас не интересует
                for (Map.Entry<ProductSize, List<Pair<AssemblyChartItem, BigDecimal>>> entry : itemsByKey.entrySet()) {
                    ProductSize productSize = entry.getKey();
                    List<Pair<AssemblyChartItem, BigDecimal>> pairs = entry.getValue();
                    // True when no line in the group has an alcohol class; such a group is dropped
                    // whole.
                    boolean isNoAlcohol = pairs.stream().allMatch(i -> i.getFirstStrict()
                            .getProduct().getAlcoholClass() == null);
                    // тут мы точно знаем, что хотя бы в одной строке обнаружим алкогольный продукт
                    if (isNoAlcohol) {
                        continue;
                    }
                    // Counts every line in the group, alcoholic or not. Vodka plus juice in one
                    // size gives two lines, so the vodka row becomes COCKTAIL_LIQUOR rather than
                    // LIQUOR.
                    boolean isSingleIngredient = pairs.size() == 1;
                    for (Pair<AssemblyChartItem, BigDecimal> pair : pairs) {
                        AssemblyChartItem item = pair.getFirstStrict();
                        BigDecimal amountIn = pair.getSecondStrict();
                        // Non-alcoholic lines still count toward the group size above but produce
                        // no row.
                        if (item.getProduct().getAlcoholClass() == null) {
                            continue;
                        }
                        AlcoholType itemAlcoholType = item.getProduct().getAlcoholClass().getAlcoholClassGroup().getType();
                        boolean isLiters = muLiter.equals(item.getProduct().getMainUnit());
                        boolean isPieces = muPieces.equals(item.getProduct().getMainUnit());
                        // As with goods, ingredients measured in neither liters nor pieces are
                        // skipped.
                        if (!isLiters && !isPieces) {
                            continue;
                        }
                        AlcoholMarkingPluginAlcoholType kind;
                        switch (itemAlcoholType) {
                            case STRONG:
                                if (isLiters) {
                                    kind = isSingleIngredient ? AlcoholMarkingPluginAlcoholType.LIQUOR
                                            : AlcoholMarkingPluginAlcoholType.COCKTAIL_LIQUOR;
                                } else {
                                    // штучный крепкий алкоголь в составе блюд не выгружаем
                                    continue;
                                }
                                break;
                            case BEER:
                                if (isLiters) {
                                    kind = isSingleIngredient ? AlcoholMarkingPluginAlcoholType.DRAUGHT_BEER
                                            : AlcoholMarkingPluginAlcoholType.COCKTAIL_DRAUGHT_BEER;
                                } else {
                                    kind = isSingleIngredient ? AlcoholMarkingPluginAlcoholType.PACKED_BEER
                                            : AlcoholMarkingPluginAlcoholType.COCKTAIL_PACKED_BEER;
                                }
                                break;
                            default:
                                continue;
                        }
                        // Each row keeps the ingredient, the dish, the size key (null for unsized
                        // dishes) and the amount for that size.
                        AlcoholMarkingPluginNomenclatureItemDto dto = new AlcoholMarkingPluginNomenclatureItemDto(
                                item.getProduct(), kind, dish, productSize, amountIn);
                        result.add(dto);
                    }
                }
            }
        }
        return result;
    }
}
