package resto.front.print;

import resto.db.DataClass;

/**
 * Драйвер принтера: модель, которой агент печатает, и её возможности.
 */
@DataClass
public abstract class PrinterDriver {

    protected PrinterDriver() {
    }

    /** Модель устройства для агента. */
    public abstract String getAgentModel();

    /**
     * Name of the driver.
     */
    public abstract String getDriverName();

    /** Название модели для пользователя. */
    public abstract String getFriendlyModel();

    /** Ширина строки (в символах) для шрифтов 0, 1 и 2. */
    public abstract int getFont0Width();

    /**
     * Width in characters of font 1; getFont2Width gives the width for font 2.
     */
    public abstract int getFont1Width();

    public abstract int getFont2Width();

    /**
     * Whether the printer can print a logo; canPrintBarCode, whether it can print a bar code.
     */
    public abstract boolean canPrintLogo();

    public abstract boolean canPrintBarCode();
}
