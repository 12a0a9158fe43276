package resto.licensing;

import java.util.Date;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.utils.DateUtils;

/**
 * Информация о лицензии из БД.
 */
@DataClass
public class LicenseInfoResult {
    /**
     * The greedy .* spans from the first opening tag to the last closing tag on one line; without
     * DOTALL a value broken across lines is left unmatched.
     */
    private static final Pattern IIKO_USER_MASK_XML_PATTERN = Pattern.compile("<iikoUserPasswordHash>.*</iikoUserPasswordHash>");
    private static final String IIKO_USER_MASK_REPLACEMENT = "<iikoUserPasswordHash null=\"1\"></iikoUserPasswordHash>";

    private int licenseHash;
    private String licenseData;
    private int stateHash;
    private String stateData;
    private Date validTill;

    /**
     * Re-masks the current licenseData, so calling it more than once gives the same result.
     */
    public void maskFields() {
        this.licenseData = maskFieldsLicenseXml(licenseData);
    }

    /**
     * Заменить пароль от службы лицензирования на пустой (в значении null). Если в строке отсутствует упоминание
     * про пароль, она возвращается как есть. Если на вход подан null, на выход тоже вернется null. В остальных
     * случаях результатом будет новая строка.
     *
     * @param xml исходная строка с XML
     * @return XML с замаскированным паролем от службы лицензирования
     */
    @Contract(pure = true, value = "null -> null; !null -> !null")
    @Nullable
    public static String maskFieldsLicenseXml(@Nullable String xml) {
        if (xml == null) {
            return null;
        }
        // Every match is replaced, so several password elements in one document are all blanked.
        return IIKO_USER_MASK_XML_PATTERN.matcher(xml).replaceAll(IIKO_USER_MASK_REPLACEMENT);
    }

    public void setLicenseHash(int licenseHash) {
        this.licenseHash = licenseHash;
    }

    public void setLicenseData(String licenseData) {
        // Stored data is always masked on set, so getLicenseData never returns the raw password
        // element.
        this.licenseData = maskFieldsLicenseXml(licenseData);
    }

    public void setStateHash(int stateHash) {
        this.stateHash = stateHash;
    }

    public void setStateData(String stateData) {
        this.stateData = stateData;
    }

    public void setValidTill(Date validTill) {
        // Stores a copy, so later changes to the caller's Date do not alter validTill.
        this.validTill = DateUtils.copyDate(validTill);
    }

    public int getLicenseHash() {
        return licenseHash;
    }

    public String getLicenseData() {
        return licenseData;
    }

    public int getStateHash() {
        return stateHash;
    }

    public String getStateData() {
        return stateData;
    }

    public Date getValidTill() {
        return validTill;
    }

}
