/*
 * Picks the courier name for a delivery report cell from a map of field values. It prefers the
 * value under the courierName key, falls back to the ecsCourierName value, and returns the
 * localized pickup label when both are null.
 */
package resto.back.reports.olap.custom.delivery;

import com.google.common.base.Function;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoOlapResources;

public class CourierNameFunction implements Function<Map<String, String>, String> {
    /**
     * These are the map keys read by apply, and the setters can point them at other keys.
     */
    private String courierNameKey = "courierName";
    private String ecsCourierNameKey = "ecsCourierName";

    @NotNull
    @Override
    public String apply(Map<String, String> field) {
        String courierName = field.get(courierNameKey);
        String ecsCourierName = field.get(ecsCourierNameKey);
        if (courierName == null && ecsCourierName == null) {
            // оба поля = null
            return LocalizationUtil.getMessage(RestoOlapResources.OlapReportValue_delivery_pickup);
        }
        // Only null counts as missing here, so an empty courierName string still wins over
        // ecsCourierName.
        return courierName == null ? ecsCourierName : courierName;
    }

    public String getCourierNameKey() {
        return courierNameKey;
    }

    public void setCourierNameKey(String courierNameKey) {
        this.courierNameKey = courierNameKey;
    }

    public String getEcsCourierNameKey() {
        return ecsCourierNameKey;
    }

    public void setEcsCourierNameKey(String ecsCourierNameKey) {
        this.ecsCourierNameKey = ecsCourierNameKey;
    }
}
