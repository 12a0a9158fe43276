/*
 * Attaches barcodes from an import file to existing nomenclature products, then checks that no
 * barcode belongs to two products. getKey uses the product column as the row key, and
 * createNewEntity refuses to create products. importData runs the base import first and only then
 * calls validateBarcodes, so a conflict ends the import with one error that lists every clash.
 * clearExisting removes barcodes from non-deleted products that have them.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.BarcodeContainer;
import resto.back.store.Product;
import resto.back.store.ProductTreeEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/**
 * Импортер штрихкодов для блюд номенклатуры.
 */
public class BarcodesImporter extends AbstractImporter<Product, String, BarcodesImporter> {

    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Корзина, из которой берутся все штрихкоды.
     */
    private BarcodeContainer currentBarcodeContainer;

    public BarcodesImporter() {
        this(RestoServiceLocator.get(EntityManager.class));
    }

    protected BarcodesImporter(@NotNull EntityManager entityManager) {
        super(Product.class, ImmutableList.copyOf(BarcodesFormat.values()),
                ProductTreeEntity.FUNCTION_NUM,
                LocalizationUtil.getMessage(RestoServerResources.BarcodesNomenclature),
                LocalizationUtil.getMessage(RestoServerResources.ImportBarcodeToDishes),
                "barcodes", entityManager);
    }


    @NotNull
    @Override
    public Collection importData(DataSource dataSource, Map choiceMap) {
        // The import runs first so that validation sees the barcodes just written. If
        // validateBarcodes throws, the caller gets the IllegalStateException instead of the
        // imported collection.
        Collection<Product> result = super.importData(dataSource, choiceMap);
        validateBarcodes();
        return result;
    }

    @Override
    protected String getKey(Map<Field, String> fieldValues) {
        // Rows are keyed by the PRODUCT column value; a row without it yields a null key.
        return fieldValues.get(BarcodesFormat.PRODUCT);
    }

    @Override
    protected Product createNewEntity(String key, Map<Field, String> fieldValues) {
        // No product is ever created from a barcode row. This always throws an illegal-argument
        // error carrying the unmatched key.
        throw Exceptions.illegalArgument(
                LocalizationUtil.getMessage(RestoServerErrors.ElementWasNotFoundWithPartNumberNomenclature),
                key);
    }

    @NotNull
    @Override
    protected Iterable<Product> getExistingEntities() {
        return getEntityManager().getAllNotDeletedCopy(Product.class);
    }

    @Override
    protected BarcodesImporter getAssistant() {
        return this;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    @Override
    public void clearExisting() {
        Iterable<Product> products = getExistingEntities();
        // Only products that had a barcode map are updated and counted.
        int count = 0;
        for (Product product : products) {
            if (product.getBarcodes() != null) {
                product.updating();
                // Barcodes are set to null rather than emptied, which matches the null checks in
                // validateBarcodes.
                product.setBarcodes(null);
                product.update();
                ++count;
            }
        }
        LOG.info(String.format("Cleared barcodes for %d nomenclature elements.", count));
    }

    /**
     * Возвращает корзину, из которой берутся все штрихкоды.
     */
    protected BarcodeContainer getCurrentBarcodeContainer() {
        return currentBarcodeContainer;
    }

    /**
     * Устанавливает значение корзины, из которой берутся все штрихкоды.
     */
    protected void setCurrentBarcodeContainer(BarcodeContainer currentBarcodeContainer) {
        this.currentBarcodeContainer = currentBarcodeContainer;
    }

    /**
     * Проверяет, что все штрихкоды уникальны.
     *
     * @throws IllegalStateException если есть конфликтующие штрихкоды
     */
    private void validateBarcodes() {
        // создаем сборщик всех ошибок
        StringWriter conflictWriter = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(conflictWriter)) {
            // Maps each barcode to the last product seen with it; put returns the previous owner,
            // which signals a clash. Example: if products A, B and C all carry barcode X, two
            // lines are written, first X with A and B, then X with B and C.
            Map<String, Product> barcodeToProduct = Maps.newHashMap();
            // This uses getAll rather than the non-deleted copy used for matching, so every
            // product the entity manager returns takes part in the check.
            for (Product product : getEntityManager().getAll(Product.class)) {
                if (product.getBarcodes() != null) {
                    for (String barcode : product.getBarcodes().keySet()) {
                        Product existed = barcodeToProduct.put(barcode, product);
                        if (existed != null) {
                            printWriter.printf(
                                    LocalizationUtil.getMessage(RestoServerResources.BarcodeCorrespondenceTwoElements),
                                    barcode, existed, product);
                        }
                    }
                }
            }

            String message = conflictWriter.toString();
            // An empty buffer means there were no clashes and the method returns normally.
            // Otherwise the whole text becomes the exception message.
            if (!message.isEmpty()) {
                throw Exceptions.illegalState(message);
            }
        }
    }

}
