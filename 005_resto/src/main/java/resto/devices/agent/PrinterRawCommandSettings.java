/*
 * Value object holding optional raw printer command strings for text, barcode, QR code, logo, bell
 * and pulse, plus a list of code page to command mappings. Each string defaults to null and the
 * list starts empty. equals and hashCode use all seven fields, so two settings match only when
 * every command and the whole mapping list agree.
 */
package resto.devices.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Updatable;

@DataClassEntityField
public class PrinterRawCommandSettings {
    @DefaultNull
    @Nullable
    private String text;
    @DefaultNull
    @Nullable
    private String barcode;
    @DefaultNull
    @Nullable
    private String qrcode;
    @DefaultNull
    @Nullable
    private String logo;
    @DefaultNull
    @Nullable
    private String bell;
    @DefaultNull
    @Nullable
    private String pulse;

    @Updatable
    @NotNull
    private List<CodePageCommandMapping> codePageCommandMapping = new ArrayList<>();

    protected PrinterRawCommandSettings() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // List equality compares mappings element by element and in order, so the same mappings in
        // another order make two settings unequal.
        PrinterRawCommandSettings that = (PrinterRawCommandSettings) o;
        return Objects.equals(text, that.text) &&
                Objects.equals(barcode, that.barcode) &&
                Objects.equals(qrcode, that.qrcode) &&
                Objects.equals(logo, that.logo) &&
                Objects.equals(bell, that.bell) &&
                Objects.equals(pulse, that.pulse) &&
                Objects.equals(codePageCommandMapping, that.codePageCommandMapping);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, barcode, qrcode, logo, bell, pulse, codePageCommandMapping);
    }
}
