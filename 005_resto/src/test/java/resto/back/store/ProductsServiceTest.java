/*
 * Tests of the nomenclature service, each driving it through an RPC client bound to a test server,
 * or by a direct call inside the server, and then reading the result back through the server's
 * entity manager. The shared helpers build goods products with containers and save entities in
 * their own transaction, so each test sets up its data before making its call. A refusal is
 * checked by the exception type in the cause chain rather than by the exception thrown. Two tests
 * use their own server: a store fixture for stock expiry, and a server with strict
 * transaction-isolation checking for group filling.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Test;

import resto.DisplayableException;
import resto.RestApiException;
import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.reports.StoreProductPair;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.chain.corporation.Department;
import resto.back.store.recompute.StoreSessionTemplate;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.event.UserEvent;
import resto.front.ChoiceBinding;
import resto.monitoring.activity.ActivityManager;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.rpc.RpcClient;
import resto.utils.DateUtils;
import resto.utils.log4j.MdcUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The nomenclature as the back office edits it through the {@code products} service.
 */
public class ProductsServiceTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own server
     * with these service and entity classes registered.
     */
    private final TestServer server = new TestServer(ProductsService.class,
            Product.class, ProductGroup.class, ProductItemCategory.class, ProductCategory.class, UserEvent.class);
    /**
     * Used both to set data up before a call and to read the stored state back after it.
     */
    private final EntityManager em = server.entityManager;

    /**
     * Passes only if the call throws and the given type appears somewhere in the cause chain of
     * what it threw; the thrown exception's text becomes the failure message when it does not.
     */
    private static void assertRefused(Class<? extends Exception> type, Callable<?> call) {
        try {
            call.call();
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it when the call returns normally.
            fail("the call returned");
        } catch (Exception expected) {
            assertNotNull(expected.toString(), RestoException.getCauseOfType(expected, type));
        }
    }

    /**
     * Saves in a transaction of its own and returns the same instance, so a test can build, save
     * and keep an entity in one expression.
     */
    private <T extends PersistedEntity> T saved(T entity) {
        em.runTransacted(() -> em.save(entity));
        return entity;
    }

    /**
     * Always a GOODS product; the number is kept as given, so null leaves it to the service. With
     * no containers the list is empty.
     */
    private static Product product(Guid id, String name, String num, Container... containers) {
        Product product = new Product(id, ProductType.GOODS, name, null, num);
        product.setContainers(Arrays.asList(containers));
        return product;
    }

    /**
     * Each container gets a fresh id, so two containers with the same number are still distinct
     * entities; the name is "box " followed by the number.
     */
    private static Container container(String num) {
        return new Container(Guid.next(), num, "box " + num, null, null, null);
    }

    @Test
    public void productAndGroupAreSavedAndReadBack() {
        RpcClient.inside(server, rpc -> {
            ProductGroup drinks = new ProductGroup(Guid.next(), "Drinks", null);
            rpc.call("products", "createProductGroup", new ByValue<>(drinks));
            Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
            // The parent is the group as the entity manager holds it after creation, which lets
            // the check below compare identity rather than equality.
            tea.setParent(em.get(ProductGroup.class, drinks.getId()));
            rpc.call("products", "createProduct", new ByValue<>(tea), true, true);

            Product saved = em.get(Product.class, tea.getId());
            assertEquals("Tea", saved.getName());
            assertSame(em.get(ProductGroup.class, drinks.getId()), saved.getParent());
            // The product was sent without a number or code, so both values were assigned on the
            // server.
            assertEquals("00001", saved.getNum());
            assertEquals("0", saved.getCode());
        });
    }

    @Test
    public void newNumbersFollowTheLargestAllDigitNumberOfTheirKind() {
        RpcClient.inside(server, rpc -> {
            // Among products, "00042" is the largest number made only of digits; "A77" has a
            // letter and does not count.
            saved(product(Guid.next(), "Flour", "00042"));
            saved(product(Guid.next(), "Salt", "A77"));
            ProductGroup bakery = new ProductGroup(Guid.next(), "Bakery", null);
            // A group number is of another kind, so the larger 99 does not count either.
            bakery.setNum("0099");
            saved(bakery);

            Product bread = (Product) rpc.call("products", "createProduct",
                    new ByValue<>(product(Guid.next(), "Bread", null)), false, true);
            // Worked through: 42 + 1 = 43, written with the same five digits as "00042".
            assertEquals("00043", bread.getNum());
        });
    }

    @Test
    public void updateOfUnknownProductIsRefused() {
        // The product was never saved, so the update has nothing to change, and a RestoException
        // must be in the cause chain.
        RpcClient.inside(server, rpc -> assertRefused(RestoException.class, () -> rpc.call("products", "updateProduct",
                new ByValue<>(product(Guid.next(), "Ghost", null)), false, false)));
    }

    @Test
    public void containerNumberRepeatedInProductOrUsedByAnotherIsRefused() {
        RpcClient.inside(server, rpc -> {
            // Container number "1" now belongs to Milk.
            saved(product(Guid.next(), "Milk", null, container("1")));
            Product cream = saved(product(Guid.next(), "Cream", null));

            // Refused because Cream would reuse Milk's container number.
            assertRefused(DisplayableException.class, () -> rpc.call("products", "updateProduct",
                    new ByValue<>(product(cream.getId(), "Cream", null, container("1"))), false, false));
            // Refused because two containers of the one product share "2", even though no other
            // product uses it.
            assertRefused(DisplayableException.class, () -> rpc.call("products", "updateProduct",
                    new ByValue<>(product(cream.getId(), "Cream", null, container("2"), container("2"))), false, false));
            // Neither refused update left anything behind: Cream still has no containers.
            assertEquals(Collections.emptyList(), em.get(Product.class, cream.getId()).getContainers());

            // A single number that no other product uses is accepted.
            rpc.call("products", "updateProduct", new ByValue<>(product(cream.getId(), "Cream", null, container("2"))), false, false);
            assertEquals("2", em.get(Product.class, cream.getId()).getContainers().get(0).getNum());
        });
    }

    @Test
    public void permissionIsCheckedInAUsersCallButNotInTheServersOwnStoreSession() {
        RpcClient.inside(server, rpc -> {
            // Made over RPC as a user's call, this needs a permission the caller lacks, so it is
            // refused.
            assertRefused(DisplayableException.class, () -> rpc.call("products", "createProductCategory", "Drinks"));
            // The same method, called directly inside a store session within a transaction,
            // creates the category with no permission check.
            ProductCategory drinks = em.callTransacted(() -> StoreSessionTemplate.create()
                    .exec(() -> ProductsService.createProductCategory("Drinks")));
            assertEquals("Drinks", em.get(ProductCategory.class, drinks.getId()).getName());
        });
    }

    @Test
    public void systemItemCategoryCannotBeDeleted() {
        RpcClient.inside(server, rpc -> {
            // The last argument marks this category as a system one; its name comes from the given
            // supplier.
            ProductItemCategory goods = saved(new ProductItemCategory(Guid.next(), "GOODS", () -> "ProductItemCategory_goods", true));
            ProductItemCategory gifts = saved(new ProductItemCategory(Guid.next(), "99", "Gifts"));

            // Deleting the system category is refused and leaves its flag clear; the ordinary
            // category below is deleted.
            assertRefused(DisplayableException.class, () -> rpc.call("products", "setDeletedItemCategory", goods, true));
            assertFalse(goods.isDeleted());
            rpc.call("products", "setDeletedItemCategory", gifts, true);
            assertTrue(gifts.isDeleted());
        });
    }

    @Test
    public void importedProductKeepsItsModifierBindings() {
        RpcClient.inside(server, rpc -> {
            ProductGroup toppings = saved(new ProductGroup(Guid.next(), "Toppings", null));
            ProductGroup sauces = saved(new ProductGroup(Guid.next(), "Sauces", toppings));
            Product ketchup = new Product(Guid.next(), ProductType.MODIFIER, "Ketchup", null, null);
            ketchup.setParent(sauces);
            saved(ketchup);
            Product fries = new Product(Guid.next(), ProductType.DISH, "Fries", null, null);
            // Modifiers can be bound as a whole group (Toppings), as a child group (Sauces), or as
            // a single modifier product (Ketchup).
            fries.addModifiers(Arrays.asList(new ChoiceBinding(toppings, false), new ChoiceBinding(sauces, false),
                    new ChoiceBinding(ketchup, false)));

            // Each list the call does not use is passed empty.
            List<Object> none = Collections.emptyList();
            // Fries goes in the fourth list argument as an imported product, with the eight other
            // lists empty.
            rpc.call("products", "updateProductsAndGroups", none, none, none,
                    Collections.singletonList(new ByValue<>(fries)), none, none, none, none, none);
            // The bindings must come back in the order they were added, each pointing at the same
            // modifier id.
            assertEquals(Arrays.asList(toppings.getId(), sauces.getId(), ketchup.getId()),
                    em.get(Product.class, fries.getId()).getModifiers().stream()
                            .map(binding -> binding.getModifier().getId()).collect(Collectors.toList()));
        });
    }

    @Test
    public void apiV3CreationInADeletedGroupFailsWithTheError() {
        // The API v3 method is called directly rather than over RPC, so the test itself opens
        // request tracking and sets the logging request token, and the finally block undoes both.
        server.run(() -> {
            ProductGroup old = new ProductGroup(Guid.next(), "Old", null);
            // The parent group is marked deleted, which is what the API must report.
            old.setDeleted(true);
            Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
            tea.setParent(old);
            RequestInfo request = RequestInfoFactory.createServiceRequest(Guid.next(), "ProductsService",
                    "createProductApiV3", Collections.emptyMap());
            RestoServiceLocator.get(ActivityManager.class).startTracking(request);
            MdcUtils.putRequestToken(request.getCallId().toString(), false);
            try {
                ProductsService.createProductApiV3(new ByValue<>(tea), false, false);
                fail("the call returned");
            } catch (RestApiException expected) {
                // Exactly one error, and its text names the deleted product group.
                assertEquals(1, expected.getErrors().size());
                assertTrue(expected.getErrors().iterator().next().toString().contains("productGroup is deleted"));
            } finally {
                MdcUtils.putRequestToken(null, false);
                RestoServiceLocator.get(ActivityManager.class).finishTracking(request.getCallId(), 0);
            }
        });
    }

    @Test
    public void onlyTheStockLeftOfAnExpiredReceiptIsExpired() throws Exception {
        StoreFixture data = new StoreFixture(ProductsService.class);
        // Milliseconds in a day; because it is a long, products such as 30 * day are computed in
        // long arithmetic.
        long day = 24 * 3600 * 1000L;
        Date today = DateUtils.truncateToDay(new Date());
        Product honey = data.server.call(() -> data.em.callTransacted(() -> Product.createAccountable("Honey", null, "301")));
        // Honey expires 30 days after receipt and tea 5 days after.
        StoreFixture.set(honey, "expirationDate", 30 * day);
        StoreFixture.set(data.tea, "expirationDate", 5 * day);
        data.server.run(() -> data.em.runTransacted(() -> {
            // Honey was received 20 days ago, which is within its 30 days, so none of it counts as
            // expired.
            IncomingInvoice invoice = new IncomingInvoice(new Date(today.getTime() - 20 * day), data.supplier, "h1");
            invoice.addItem(honey, data.store, BigDecimal.ONE, BigDecimal.TEN);
            invoice.saveAndProcess(null, invoice.getDateIncoming());
        }));
        data.flush();
        // Tea arrives 10 days ago, which is past its 5-day term, and again yesterday, within it;
        // the write-off comes an hour after the second receipt.
        data.income(new Date(today.getTime() - 10 * day), "6", "60");
        data.income(new Date(today.getTime() - day), "8", "80");
        data.writeoff(new Date(today.getTime() - day + 3600 * 1000L), "4");

        // of the 10 on hand, 8 are of the fresh receipt and 2 of the expired one
        RpcClient.inside(data.server, rpc -> {
            // Checked as of tomorrow: only tea's older receipt has passed its term. Receipts of 6
            // and 8 less a write-off of 4 leave 10, and the expected 2 means the write-off was
            // taken from the older receipt (6 - 4).
            Map<?, ?> expired = (Map<?, ?>) rpc.call("products", "getExpiredProducts", new Date(today.getTime() + day), null, null);
            assertEquals(expired.toString(), Collections.singleton(new StoreProductPair(data.store, data.tea)), expired.keySet());
            // compareTo ignores scale, so 2 and 2.00 are equal here.
            assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) expired.values().iterator().next()));
        });
    }

    @Test
    public void fillByFieldThenBySetterPairsUpdatingWithOneUpdate() {
        // This server checks transaction isolation strictly, so the fill must stay within what
        // that mode allows.
        TestServer strict = new TestServer(TestProperties.of("transaction-isolation-check-mode", "STRICT"),
                ProductsService.class, Product.class, ProductGroup.class, UserEvent.class);
        RpcClient.inside(strict, rpc -> {
            ProductGroup group = new ProductGroup(Guid.next(), "Tea", null);
            group.setDescription("leaves");
            group.setUzFiscalCode("77");
            strict.entityManager.runTransacted(() -> strict.entityManager.save(group));
            Product green = product(Guid.next(), "Green", null);
            green.setParent(group);
            strict.entityManager.runTransacted(() -> strict.entityManager.save(green));

            // The LinkedHashSet keeps the two fill requests in the given order: description first,
            // then the fiscal code, with the flag set differently on each.
            rpc.call("products", "fillProductGroupChildrenRecursive", group, new LinkedHashSet<>(Arrays.asList(
                    new ProductGroupChildrenFillInfo("description", false), new ProductGroupChildrenFillInfo("uzFiscalCode", true))), true);
            // Both values of the group must have reached its child product.
            assertEquals("leaves", green.getDescription());
            assertEquals("77", green.getUzFiscalCode());
        });
    }

    @Test
    public void departmentOutsideTheDirectWriteoffSpecificationWritesOffTheOtherWay() {
        server.run(() -> {
            Department bar = new Department(Guid.next(), "Bar", null);
            AssemblyChart chart = new AssemblyChart(Guid.next(), new Date(), product(Guid.next(), "Soup", null),
                    ProductSizeAssemblyStrategy.COMMON);
            StoreFixture.set(chart, "writeoffStrategy", ProductWriteoffStrategy.DIRECT);
            // The direct write-off applies to the departments matched by this specification, which
            // is built from the set holding only Bar.
            StoreFixture.set(chart, "directWriteoffStoreSpecification",
                    new StoreSpecification(SetPredicate.newInstance(Collections.singleton(bar), false)));
            assertEquals(ProductWriteoffStrategy.DIRECT, chart.getWriteoffStrategyFor(bar));
            // A department that the specification does not match falls back to assembly.
            assertEquals(ProductWriteoffStrategy.ASSEMBLE, chart.getWriteoffStrategyFor(new Department(Guid.next(), "Hall", null)));
        });
    }
}
