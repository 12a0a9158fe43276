package resto.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.back.store.pricelist.IndependentPriceListTable;
import resto.core.RestoServiceLocator;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.CsvDataSource;
import resto.transfer.csv.pricelists.IndependentPriceListFormat;
import resto.transfer.csv.pricelists.IndependentPriceListImporter;
import resto.utils.DateUtils;

/**
 * A price list (of incoming prices, not tied to a supplier) is imported from a CSV file: a row per
 * product and container; a row that can't be read stops the import and names the row.
 */
public class CsvPriceListTest {

    @Test
    public void aCsvPriceListIsImported() throws Exception {
        try (TransferServer a = new TransferServer()) {
            Product tea = a.transacted(() -> Product.createAccountable("Tea", null, "301"));
            Date today = DateUtils.truncateToDay(new Date());

            a.run(() -> importCsv(row("301", "box", "10", "125.00"), today));

            a.run(() -> {
                IndependentPriceList priceList = RestoServiceLocator.get(IndependentPriceListTable.class)
                        .getByDate(IndependentPriceList.KEY_EMPTY, today);
                assertNotNull("no price list in force", priceList);
                IndependentPriceListItem item = priceList.getItems().get(0);
                assertEquals(tea.getId(), item.getNativeProduct().getId());
                assertEquals(0, new BigDecimal("125.00").compareTo(item.getCostPrice()));
            });
        }
    }

    @Test
    public void aMalformedLineStopsTheImport() throws Exception {
        try (TransferServer a = new TransferServer()) {
            a.transacted(() -> Product.createAccountable("Coffee", null, "302"));
            Date today = DateUtils.truncateToDay(new Date());
            a.run(() -> {
                try {
                    // the product code of the row is missing
                    importCsv(row("", "box", "10", "90"), today);
                    fail("a row without its product was imported");
                } catch (DisplayableException e) {
                    assertTrue(e.getMessage(), e.getMessage().contains(
                            LocalizationUtil.getMessage(RestoServerResources.Import_error_on_row, 1)));
                }
            });
        }
    }

    /** The header of the file (the names of the fields as the server calls them) and one row. */
    private static String[] row(String product, String container, String count, String price) {
        return new String[]{product, container, count, price};
    }

    private static void importCsv(String[] row, Date dateFrom) {
        IndependentPriceListFormat[] fields = {IndependentPriceListFormat.PRODUCT, IndependentPriceListFormat.CONTAINER,
                IndependentPriceListFormat.CONTAINER_COUNT, IndependentPriceListFormat.PRICE};
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            csv.append(i == 0 ? "" : ";").append(fields[i].getName());
        }
        csv.append('\n').append(String.join(";", row)).append('\n');
        Map<String, Object> choices = new HashMap<>();
        choices.put("priceListDateFrom", dateFrom);
        choices.put("clearExisting", false);
        try {
            new IndependentPriceListImporter().importData(new CsvDataSource(new StringReader(csv.toString()), ";", false), choices);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
