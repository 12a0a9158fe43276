/*
 * Tests the CSV importers against a fresh test server. A one-row price list file is written with
 * the importer's own field names as its header, imported with a start date of today, and then read
 * back as the price list in force on that date. A row with an empty product code must make the
 * import fail with a message naming row 1. Barcodes are imported without clearing the existing
 * ones, and the dish must keep its modifier. Each test commits its products in a transaction
 * before importing, so the importers see them.
 */
package resto.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import resto.DisplayableException;
import resto.back.store.BarcodeContainer;
import resto.back.store.Product;
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.back.store.pricelist.IndependentPriceListTable;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.ChoiceBinding;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.CsvDataSource;
import resto.transfer.csv.nomenclature.BarcodesFormat;
import resto.transfer.csv.nomenclature.BarcodesImporter;
import resto.transfer.csv.pricelists.IndependentPriceListFormat;
import resto.transfer.csv.pricelists.IndependentPriceListImporter;
import resto.utils.DateUtils;

/**
 * A price list (of incoming prices, not tied to a supplier) is imported from a CSV file: a row per
 * product and container; a row that can't be read stops the import and names the row. Barcodes
 * of the products come from another CSV file and are added to those the products have.
 */
public class CsvPriceListTest {

    /**
     * The product's article "301" is the value the row's product column refers to.
     */
    @Test
    public void aCsvPriceListIsImported() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // Created and flushed in its own transaction before the import runs, so the importer
            // can find it by article.
            Product tea = a.transacted(() -> Product.createAccountable("Tea", null, "301"));
            // Truncated to midnight so that the date given to the import and the date queried
            // afterwards are the same day.
            Date today = DateUtils.truncateToDay(new Date());

            // One row: product 301, container "box", container count 10, price 125.00.
            a.run(() -> importCsv(row("301", "box", "10", "125.00"), today));

            a.run(() -> {
                // Looks up the price list with the empty key that is in force on today's date.
                // Null would mean the import created nothing for that date.
                IndependentPriceList priceList = RestoServiceLocator.get(IndependentPriceListTable.class)
                        .getByDate(IndependentPriceList.KEY_EMPTY, today);
                assertNotNull("no price list in force", priceList);
                // The file has a single data row, so the price list is expected to hold that one
                // item first.
                IndependentPriceListItem item = priceList.getItems().get(0);
                assertEquals(tea.getId(), item.getNativeProduct().getId());
                // compareTo ignores scale, so a stored 125 or 125.0000 still equals 125.00.
                assertEquals(0, new BigDecimal("125.00").compareTo(item.getCostPrice()));
            });
        }
    }

    @Test
    public void aMalformedLineStopsTheImport() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // Coffee's article "302" is deliberately not used in the row, which has an empty
            // product code.
            a.transacted(() -> Product.createAccountable("Coffee", null, "302"));
            Date today = DateUtils.truncateToDay(new Date());
            a.run(() -> {
                try {
                    // the product code of the row is missing
                    importCsv(row("", "box", "10", "90"), today);
                    // Reached only if the import accepts the row, and it turns that into a test
                    // failure.
                    fail("a row without its product was imported");
                } catch (DisplayableException e) {
                    // The message has to contain the localized row error for row 1, the first and
                    // only data row under the header.
                    assertTrue(e.getMessage(), e.getMessage().contains(
                            LocalizationUtil.getMessage(RestoServerResources.Import_error_on_row, 1)));
                }
            });
        }
    }

    @Test
    public void importedBarcodesAreAddedAndTheModifiersOfTheDishStay() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // The dish starts with barcode "1111" and the sour cream modifier, both committed
            // before the barcode import.
            Product soup = a.transacted(() -> {
                Product dish = Product.createDish("Soup", null, "303", new BigDecimal("150"), null);
                Product sourCream = Product.createDish("Sour cream", null, "304", new BigDecimal("20"), null);
                // The modifier is attached to check that importing barcodes leaves the dish's
                // other data alone.
                dish.addModifiers(Collections.singletonList(new ChoiceBinding(sourCream, false)));
                Map<String, BarcodeContainer> barcodes = new HashMap<>();
                barcodes.put("1111", new BarcodeContainer("1111", null));
                dish.setBarcodes(barcodes);
                return dish;
            });
            // Header uses the importer's own names for the product and barcode columns. The single
            // row gives article 303 the barcode 2222.
            String csv = BarcodesFormat.PRODUCT.getName() + ";" + BarcodesFormat.BARCODE.getName() + "\n303;2222\n";
            a.run(() -> {
                try {
                    // With clearExisting false the imported barcode is added to the product's
                    // existing ones instead of replacing them.
                    new BarcodesImporter().importData(new CsvDataSource(new StringReader(csv), ";", false),
                            Collections.singletonMap("clearExisting", false));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            // Writes the import's changes to the database before the dish is read again.
            a.flush();
            a.run(() -> {
                // Reads the dish again by id rather than trusting the instance returned by the
                // earlier transaction.
                Product dish = RestoServiceLocator.get(EntityManager.class).get(Product.class, soup.getId());
                assertEquals("Sour cream", dish.getModifiers().get(0).getModifier().getName());
                // Sorting the keys makes the expected string independent of map order: the old
                // 1111 and the new 2222.
                assertEquals("[1111, 2222]", new TreeSet<>(dish.getBarcodes().keySet()).toString());
            });
        }
    }

    /** The header of the file (the names of the fields as the server calls them) and one row. */
    private static String[] row(String product, String container, String count, String price) {
        // Only the data values, in the order of the fields importCsv writes into the header.
        return new String[]{product, container, count, price};
    }

    private static void importCsv(String[] row, Date dateFrom) {
        // This order sets the header columns and must match the order of the values that row()
        // returns.
        IndependentPriceListFormat[] fields = {IndependentPriceListFormat.PRODUCT, IndependentPriceListFormat.CONTAINER,
                IndependentPriceListFormat.CONTAINER_COUNT, IndependentPriceListFormat.PRICE};
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // Joined with ";" and no leading separator, giving the header line for the four
            // columns.
            csv.append(i == 0 ? "" : ";").append(fields[i].getName());
        }
        csv.append('\n').append(String.join(";", row)).append('\n');
        Map<String, Object> choices = new HashMap<>();
        // Imports take effect from the given date, and the existing price lists are not cleared.
        choices.put("priceListDateFrom", dateFrom);
        choices.put("clearExisting", false);
        try {
            // Parsed with ";" as the separator. An IOException here fails the test.
            new IndependentPriceListImporter().importData(new CsvDataSource(new StringReader(csv.toString()), ";", false), choices);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
