/*
 * Defines the CSV columns for importing product barcodes, each constant applying one cell of a row
 * to the product. BARCODE finds or creates the barcode entry for the cell value and stores it in
 * the BarcodesImporter assistant as the current container. MU and OPERATION then work on that
 * stored entry, so they rely on BARCODE having run for the same row. PRODUCT and BARCODE are the
 * required columns.
 */
package resto.transfer.csv.nomenclature;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.store.BarcodeContainer;
import resto.back.store.Container;
import resto.back.store.Product;
import resto.db.Guid;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.utils.log4j.RestoLogger;

/**
 * Формат импорта штрихкодов продуктов
 **/
public enum BarcodesFormat implements FieldImporter<Product, BarcodesImporter> {
    PRODUCT("Артикул элемента номенклатуры", true) {
        @Override
        public void updateObject(@NotNull Product product, String value, BarcodesImporter assistant, Map<Field, String> row) {
            // Only marks the product as being updated; the later columns call update() after their
            // changes.
            product.updating();
        }
    },
    BARCODE("Штрихкод", true) {
        @Override
        public void updateObject(@NotNull Product product, String value, BarcodesImporter assistant, Map<Field, String> row) {
            Map<String, BarcodeContainer> barcodes = product.getBarcodes();
            // A product without a barcode map gets a new empty HashMap before the lookup.
            if (barcodes == null) {
                barcodes = new HashMap<>();
                product.setBarcodes(barcodes);
            }

            // Barcodes are keyed by their text, so a repeated barcode reuses its existing entry
            // rather than adding a second one.
            BarcodeContainer container = barcodes.get(value);
            if (container == null) {
                container = new BarcodeContainer(value, null);
                barcodes.put(value, container);
            }
            assistant.setCurrentBarcodeContainer(container);
            product.update();
        }
    },
    MU("Фасовка. Если отсутствует - будет создана (с коэффициентом 1). Для привязки к базовой единице измерения - оставить пустым.") {
        @Override
        public void updateObject(@NotNull Product product, String value, BarcodesImporter assistant, Map<Field, String> row) {
            BarcodeContainer barcodeContainer = assistant.getCurrentBarcodeContainer();
            final Container container;
            // Empty text, or a name equal (ignoring case) to the main unit's system name or name,
            // binds the barcode to the base unit by setting a null container.
            if (!StringUtils.hasText(value)
                    || product.getMainUnit().getSystemName().equalsIgnoreCase(value)
                    || product.getMainUnit().getName().equalsIgnoreCase(value) ) {
                container = null;
            } else {
                List<Container> containers = product.getContainersByNameSorted(value);
                final Container containerByName;
                // An unknown name creates a new container with the next container number and that
                // name, then adds it to the product.
                if(containers.isEmpty()) {
                    containerByName = new Container(Guid.next(),
                            String.format("%s", product.nextContainerNum()), value, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ONE);
                    product.addContainer(containerByName);
                } else {
                    // When several containers share the name, the first one from
                    // getContainersByNameSorted is used and a warning lists them all.
                    if (containers.size() > 1) {
                        containerByName = containers.iterator().next();
                        LOG.warn.format("Using first container with same name for product %s: %s", product, containers);
                    } else {
                        containerByName = containers.iterator().next();
                    }
                }
                container = containerByName;
            }
            barcodeContainer.setContainer(container);
            product.update();
        }
    },
    OPERATION("Действие (R - удалить штрихкод)") {
        @Override
        public void updateObject(@NotNull Product product, String value, BarcodesImporter assistant, Map<Field, String> row) {
            // Only R, in either case, removes the current barcode from the product's map; any
            // other value, including an empty one, leaves the barcode in place.
            if ("R".equalsIgnoreCase(value)) {
                BarcodeContainer barcodeContainer = assistant.getCurrentBarcodeContainer();
                product.getBarcodes().remove(barcodeContainer.getBarcode());
                product.update();
            }
        }
    };

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final boolean required;

    BarcodesFormat(String description, boolean required) {
        this.required = required;
    }

    /**
     * Columns built with only a description are optional.
     */
    BarcodesFormat(String description) {
        this(description, false);
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }
}
