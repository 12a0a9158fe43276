package resto.devices;

import resto.db.DataClass;

/**
 * Устройство, на котором можно печатать: принтер или составной принтер
 * ({@link resto.front.print.PrinterChain}).
 */
@DataClass
public interface IPrinterDevice {
}
