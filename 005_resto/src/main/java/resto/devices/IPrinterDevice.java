package resto.devices;

/**
 * Устройство, на котором можно печатать: принтер или составной принтер
 * ({@link resto.front.print.PrinterChain}).
 */
public interface IPrinterDevice {
}
