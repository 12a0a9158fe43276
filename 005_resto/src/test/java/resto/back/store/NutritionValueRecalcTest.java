/*
 * Tests how the products service recalculates a dish's nutrition for a cooking type. A fried steak
 * is built from 0.2 of beef whose nutrition is given, with a cooking expense that removes part of
 * the protein. After the call the steak's energy is 130 while the beef keeps 250, so the losses
 * reach only the dish.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import resto.TestServer;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.chain.corporation.DepartmentEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.event.UserEvent;
import resto.localization.LocalizedMessagesImpl;
import resto.rpc.RpcClient;
import resto.utils.DateUtils;

import static org.junit.Assert.assertEquals;

/**
 * The nutrition value of a dish, as the {@code products} service recalculates it from its chart.
 */
public class NutritionValueRecalcTest {

    private final TestServer server = new TestServer(ProductsService.class, Product.class, ProductGroup.class,
            AssemblyChart.class, NutritionComponent.class, CookingType.class, ProductTypeForCooking.class,
            ProductCookingExpenses.class, DepartmentEntity.class, UserEvent.class);
    private final EntityManager em = server.entityManager;

    @Test
    public void cookingLossesLowerTheDishEnergyButNotTheIngredients() {
        RpcClient.inside(server, rpc -> {
            // The transaction lambda can return only the cooking type, so the two products leave
            // it through this array.
            Product[] beefAndSteak = new Product[2];
            CookingType fried = em.callTransacted(() -> {
                int priority = 0;
                // Registers the protein, fat and carbohydrate components with priorities 0, 1 and
                // 2, in that order.
                for (PredefinedGuids component : new PredefinedGuids[] {PredefinedGuids.NUTRITION_COMPONENT_PROTEIN,
                        PredefinedGuids.NUTRITION_COMPONENT_FAT, PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE}) {
                    new NutritionComponent(component.getId(), new LocalizedMessagesImpl(component.name()), priority++).save();
                }
                ProductTypeForCooking any = new ProductTypeForCooking(Guid.next(), "Any", true);
                any.save();
                CookingType type = new CookingType(Guid.next(), "Fried", false);
                type.save();
                // half of the protein is lost in frying
                new ProductCookingExpenses(Guid.next(), any, type, BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("50"),
                        BigDecimal.ZERO, null);

                Product beef = Product.createAccountable("Beef", null, "201");
                beef.setUnitWeight(BigDecimal.ONE);
                beef.setNutritionValues(Collections.singletonList(new NutritionValue(null, null, new BigDecimal("250"),
                        new BigDecimal("20"), new BigDecimal("10"), BigDecimal.ZERO)));
                Product steak = Product.createDish("Steak", null, "101", new BigDecimal("300"), null);
                AssemblyChart chart = new AssemblyChart(Guid.next(), DateUtils.truncateToDay(new Date()), steak,
                        ProductSizeAssemblyStrategy.COMMON);
                // Beef enters the steak's chart with amount 0.2, and the chart is then inserted
                // into AssemblyChartTable.
                chart.addItem(Guid.next(), beef, null, new BigDecimal("0.2"));
                AssemblyChartTable.getInstance().insertItem(chart, true);
                beefAndSteak[0] = beef;
                beefAndSteak[1] = steak;
                return type;
            });
            Product beef = beefAndSteak[0];
            Product steak = beefAndSteak[1];

            // Called after the setup transaction has finished and returned the cooking type.
            rpc.call("products", "updateFoodValueForProductByCookingType", steak, fried, null, null);

            // per 100 g: protein 10 and fat 10 after frying, 4 * 10 + 9 * 10 kcal
            assertEquals(0, new BigDecimal("130").compareTo(steak.getNutritionValues().get(0).getEnergyAmount()));
            // compareTo is used because BigDecimal.equals also compares scale, so 130 and 130.00
            // would differ; the beef still shows its own 250, unchanged by the frying.
            assertEquals(0, new BigDecimal("250").compareTo(beef.getNutritionValues().get(0).getEnergyAmount()));
        });
    }
}
