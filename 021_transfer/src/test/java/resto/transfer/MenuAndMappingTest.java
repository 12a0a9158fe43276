/*
 * Tests moving menus and key mappings between test servers through their remote services. A dish
 * on one server gets an external key, is exported through the menu export with its price and that
 * key as its id, and is then imported on a second server together with an added card payment type.
 * A second test reads the nomenclature through the reference integration service, and a third
 * saves a mapping element and reads it back by transfer type and entity type. The last test checks
 * the parent-first ordering of groups without any server.
 */
package resto.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.payment.NonCashPaymentType;
import resto.transfer.menu.ExternalMenu;
import resto.transfer.menu.ExternalMenuGroup;
import resto.transfer.menu.ExternalMenuItem;
import resto.transfer.menu.ExternalNomenclature;
import resto.transfer.menu.ExternalPaymentType;

/**
 * The menu of a server goes to another one with its prices (as the coffee-house client of the
 * transfer carries it) and the payment types of the outside system; an outside system reads the
 * products with their prices (reference integration); and the matches of the outside system's keys to the server's entities are
 * kept. The groups of an imported menu are saved parents first.
 */
public class MenuAndMappingTest {

    /**
     * Export on server a and import on server b, each with its own database.
     */
    @Test
    public void aMenuIsExportedAndImportedWithItsPrices() throws Exception {
        try (TransferServer a = new TransferServer(); TransferServer b = new TransferServer()) {
            // The dish gets the first not-deleted measure unit of the new database, with article
            // 102 and price 320.
            Guid dish = a.transacted(() -> Product.createDish("Pelmeni",
                    RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(MeasureUnit.class).get(0),
                    "102", new BigDecimal("320"), null)).getId();
            // the outside system knows the dish by its key
            MappingElement key = new MappingElement(Guid.next(), MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName(), "Product", dish, "501");
            // The mapping is saved through the import service, so the export sees it when it runs.
            a.rpc(rpc -> rpc.call("import", "importMappingElements", Collections.singletonList(ByValue.wrap(key))));

            // The request object is built inside the server, and its client type selects the
            // coffee-house transfer, the type the mapping was saved under.
            ExternalMenu info = a.call(() -> {
                ExternalMenu menuInfo = new ExternalMenu();
                menuInfo.setClientType(MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName());
                return menuInfo;
            });
            ExternalMenu[] menu = new ExternalMenu[1];
            // The array lets the lambda pass the exported menu back to the test.
            a.rpc(rpc -> menu[0] = (ExternalMenu) rpc.call("export", "exportMenu", info));
            ExternalMenuItem exported = item(menu[0], "Pelmeni");
            assertEquals(0, new BigDecimal("320").compareTo(exported.getPrice()));
            // The exported id is the external key 501 from the mapping, not a server id.
            assertEquals(501, exported.getId());

            // the importing client asks for the new payment discount constraints only
            java.lang.reflect.Field importType = ExternalMenu.class.getDeclaredField("paymentDiscountConstraintImportType");
            // setAccessible lets the test write the field whatever its declared access.
            importType.setAccessible(true);
            importType.set(menu[0], MappingConst.PAYMENT_DISCOUNT_CONSTRAINT_ONLY_NEW.getId());
            // the outside system's credit cards are paid through the Pulsar card processing
            menu[0].getPaymentTypes().add(new ExternalPaymentType(7001, "Кредитные карты", ExternalPaymentType.PAYMENT_GROUP_CREDIT_CARD, false));
            // Server b imports the menu exactly as server a exported it, apart from the two
            // changes above.
            b.rpc(rpc -> rpc.call("import", "importMenu", menu[0]));
            b.run(() -> {
                Product imported = null;
                // Scans every not-deleted product by name. If several match, the last one found is
                // kept.
                for (Product product : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Product.class)) {
                    if ("Pelmeni".equals(product.getName())) {
                        imported = product;
                    }
                }
                assertNotNull("the dish was not imported", imported);
                // The price of 320 has to come through to the imported product's default sale
                // price.
                assertEquals(0, new BigDecimal("320").compareTo(imported.getDefaultSalePrice()));
                NonCashPaymentType cards = null;
                for (NonCashPaymentType type : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(NonCashPaymentType.class)) {
                    if ("Кредитные карты".equals(type.getName())) {
                        cards = type;
                    }
                }
                // If no payment type with that name was imported, cards is still null and this
                // line fails the test.
                assertEquals(Guid.named("paymentSystem_pulsarPaymentSystem"), cards.getPaymentSystem().getId());
            });
        }
    }

    @Test
    public void theNomenclatureIsExportedWithItsPrices() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // Borscht is created with article 104, price 250 and the first not-deleted measure
            // unit.
            a.transacted(() -> Product.createDish("Borscht",
                    RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(MeasureUnit.class).get(0), "104", new BigDecimal("250"), null));
            ExternalNomenclature[] nomenclature = new ExternalNomenclature[1];
            // Calls the reference integration service with a reference import client, the same
            // kind of client the reference export context is built for.
            a.rpc(rpc -> nomenclature[0] = (ExternalNomenclature) rpc.call("referenceIntegration", "exportNomenclature",
                    ClientInfo.createReferenceImportClient(), false));
            ExternalMenuItem exported = null;
            for (ExternalMenuItem item : nomenclature[0].getMenuItems()) {
                if ("Borscht".equals(item.getName())) {
                    exported = item;
                }
            }
            // Fails if the nomenclature's menu items have no entry named Borscht.
            assertNotNull("the dish was not exported", exported);
            assertEquals(0, new BigDecimal("250").compareTo(exported.getPrice()));
        }
    }

    @Test
    public void aMappingElementIsSavedAndReadBack() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // No measure unit is needed here, since only the dish's id is used for the mapping.
            Guid dish = a.transacted(() -> Product.createDish("Vareniki", null, "103", new BigDecimal("180"), null)).getId();
            String transferType = MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName();
            // Maps the dish to external key 4711 under the coffee-house transfer type, with the
            // entity type named "Dish".
            MappingElement element = new MappingElement(Guid.next(), transferType, "Dish", dish, "4711");
            a.rpc(rpc -> rpc.call("import", "importMappingElements", Collections.singletonList(ByValue.wrap(element))));

            @SuppressWarnings("unchecked")
            List<MappingElement>[] read = new List[1];
            // Reads back every element of the same transfer type and entity type, which can
            // include more than the one just saved.
            a.rpc(rpc -> read[0] = (List<MappingElement>) rpc.call("import", "getMappingElementsAll", transferType, "Dish"));
            MappingElement found = null;
            for (MappingElement candidate : read[0]) {
                // The saved element is picked out by its own id among everything read back.
                if (candidate.getId().equals(element.getId())) {
                    found = candidate;
                }
            }
            assertNotNull("the element was not read back: " + read[0], found);
            assertEquals("4711", found.getExternalElementId());
            // Both sides of the match have to survive the round trip: the external key and the
            // dish's guid.
            assertEquals(dish, found.getNativeElementId());
        }
    }

    @Test
    public void theGroupsOfAnImportedMenuAreSavedParentsFirst() {
        ProductGroup soups = new ProductGroup(Guid.next(), "Soups", null);
        ProductGroup coldSoups = new ProductGroup(Guid.next(), "Cold soups", soups);
        ProductGroup drinks = new ProductGroup(Guid.next(), "Drinks", null);
        // The child group is put before its parent so the sort has something to reorder. Drinks
        // has no parent.
        List<ProductGroup> groups = new ArrayList<>(Arrays.asList(coldSoups, drinks, soups));
        // Sorts the list in place.
        ExternalMenuGroup.sortBeforeSave(groups);
        // Checks only the parent-before-child order. The position of drinks is not checked.
        assertTrue(groups.toString(), groups.indexOf(soups) < groups.indexOf(coldSoups));
    }

    /**
     * Finds a menu item by its exact name, and fails the test if there is none.
     */
    private static ExternalMenuItem item(ExternalMenu menu, String name) {
        for (ExternalMenuItem item : menu.getMenuItems()) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        throw new AssertionError(name + " is not in the menu");
    }
}
