package resto.front.print;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.devices.IPrinterDevice;

/**
 * Составной принтер: основной (верхний) принтер и принтеры, на которые печать идёт вместе с ним
 * (например, фискальный регистратор и обычный принтер).
 */
public class PrinterChain implements IPrinterDevice {

    @NotNull
    private final IPrinterDevice mainPrinter;

    @NotNull
    private final List<IPrinterDevice> chainedPrinters;

    public PrinterChain(@NotNull IPrinterDevice mainPrinter, @NotNull List<? extends IPrinterDevice> chainedPrinters) {
        this.mainPrinter = mainPrinter;
        // The list is copied and made unmodifiable, so later changes to the caller's list don't
        // reach the chain.
        this.chainedPrinters = Collections.unmodifiableList(new ArrayList<>(chainedPrinters));
    }

    @NotNull
    public IPrinterDevice getMainPrinter() {
        return mainPrinter;
    }

    /**
     * Для составного принтера возвращает его основной принтер (для вложенных цепочек — самый
     * верхний), для обычного — его самого.
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static IPrinterDevice getMainPrinter(@Nullable IPrinterDevice printer) {
        IPrinterDevice result = printer;
        // This walks down nested chains until it reaches a printer that is not a chain. It always
        // ends: a chain's main printer exists before the chain and is final, so no chain can lead
        // back to itself.
        while (result instanceof PrinterChain) {
            result = ((PrinterChain) result).getMainPrinter();
        }
        return result;
    }
}
