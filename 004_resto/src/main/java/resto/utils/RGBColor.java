/*
 * Holds a color as three ints with value equality, a packed hash code and two hex text forms.
 */
package resto.utils;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Color given by its red, green and blue components, each 0..255. Compared by value.
 */
@DataClassEntityField
public class RGBColor {

    private int red;

    private int green;

    private int blue;

    @ConstructorWithoutArgs
    protected RGBColor() {
    }

    /**
     * The components are stored as given, with no range check.
     */
    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RGBColor that = (RGBColor) o;
        return red == that.red && green == that.green && blue == that.blue;
    }

    @Override
    public int hashCode() {
        // Packs the components as 0xRRGGBB, so distinct colors within 0..255 get distinct hash
        // codes: (255, 128, 0) gives 0xFF8000.
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public String toString() {
        // Upper-case hex after "#": (255, 128, 0) gives "#FF8000", while toWebString gives
        // "#ff8000".
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    /** The color as in HTML: "#rrggbb". */
    public String toWebString() {
        return String.format("#%02x%02x%02x", getRed(), getGreen(), getBlue());
    }
}
