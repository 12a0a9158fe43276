/*
 * Formats a map of address parts into one localized line for report output. Nine fields are read
 * by fixed keys, and each becomes either a labelled piece ending in the localized delimiter or
 * nothing when it is blank. The pieces fill the AddressFormat message, and the delimiter
 * characters left at the ends are then stripped. The UAE addressing regional feature is read from
 * the license on every call and swaps the labels used for the street and house fields.
 */
package resto.back.reports.olap.custom.delivery;

import com.google.common.base.Function;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoReportResources;

public class AddressFunction implements Function<Map<String, String>, String> {
    @NotNull
    @Override
    public String apply(Map<String, String> field) {
        final boolean isUseUaeAddressingSystem = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM);
        final String addressInStringView = LocalizationUtil.getMessage(RestoReportResources.AddressFormat,
                getFormatedFieldWithDelimiter(
                        isUseUaeAddressingSystem ? RestoReportResources.Address_uaeStreet : RestoReportResources.Address_street,
                        field.get("street")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_index, field.get("index")),
                getFormatedFieldWithDelimiter(
                        isUseUaeAddressingSystem ? RestoReportResources.Address_uaeAddressDetails : RestoReportResources.Address_house,
                        field.get("house")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_building, field.get("building")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_flat, field.get("flat")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_entrance, field.get("entrance")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_floor, field.get("floor")),
                getFormatedFieldWithDelimiter(RestoReportResources.Address_doorphone, field.get("doorphone")),
                getFormatedFieldWithDelimiter(null, field.get("additional"))
        );
        // StringUtils.strip treats the delimiter as a set of characters, not a sequence. With a
        // delimiter of ", " it removes every comma and space at both ends, such as the delimiter
        // after the last present part, or the leftovers when leading parts are empty.
        return StringUtils.strip(addressInStringView, getAddressPartsDelimiterWithSpace());
    }

    /**
     * Здесь мы получаем строку вида "prefixKey: value, " - названия поля с разделителем
     * Если value пустое, то ничего не делаем. Если prefixKey == null, то не добавляем к строке её сокращённое название, а просто перечисляем результат через запятую
     *
     * @param prefixKey сокращенное название поля адреса, может быть пустым
     * @param value     значение поля адреса
     */
    @NotNull
    private static String getFormatedFieldWithDelimiter(@Nullable LocalizedMessages prefixKey, @Nullable String value) {
        // hasText rejects null, empty and whitespace-only values, so such a field adds neither a
        // label nor a delimiter to the result.
        if (org.springframework.util.StringUtils.hasText(value)) {
            String trimmedValue = value.trim();
            return String.format("%s%s",
                    prefixKey == null ? trimmedValue : LocalizationUtil.getMessage(prefixKey, trimmedValue),
                    getAddressPartsDelimiterWithSpace());
        } else {
            return StringUtils.EMPTY;
        }
    }

    private static String getAddressPartsDelimiterWithSpace() {
        // The delimiter message carries its space as a {space} placeholder, so ",{space}" becomes
        // a comma followed by a real space.
        return LocalizationUtil.getMessage(RestoReportResources.AddressPartsDelimiter)
                .replace("{space}", " ");
    }
}
