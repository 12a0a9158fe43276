package resto.back.store;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;

/**
 * A barcode of a product, with the container it is printed on (none: a unit of the main measure
 * unit of the product).
 */
@DataClass
public class BarcodeContainer {

    @NotNull
    private String barcode;
    @DefaultNull
    @Nullable
    private Container container;

    /**
     * Keeps the not-null barcode set when the object is made without arguments.
     */
    protected BarcodeContainer() {
        barcode = "";
    }

    public BarcodeContainer(@NotNull String barcode) {
        this(barcode, null);
    }

    public BarcodeContainer(@NotNull String barcode, @Nullable Container container) {
        this.barcode = barcode;
        this.container = container;
    }

    @NotNull
    public String getBarcode() {
        return barcode;
    }

    @Nullable
    public Container getContainer() {
        return container;
    }

    /**
     * Only the container can change; the barcode has no setter and stays as it was made.
     */
    public void setContainer(@Nullable Container container) {
        this.container = container;
    }
}
