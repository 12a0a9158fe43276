package resto.front.print;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.devices.IPrinterDevice;

/**
 * A virtual cash register: it registers no fiscal cheques and prints the cheques on a printer, if
 * it is given one.
 */
@DataClass
public class ChequePrinterStub extends CashRegisterDriver {

    /**
     * Null means the stub has no printer to print the cheques on.
     */
    @DefaultNull
    @Nullable
    private IPrinterDevice printer;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ChequePrinterStub() {
    }

    /**
     * The printer may be null, the same as the no-argument constructor leaves it.
     */
    public ChequePrinterStub(@Nullable IPrinterDevice printer) {
        this.printer = printer;
    }

    @Nullable
    public IPrinterDevice getPrinter() {
        return printer;
    }
}
