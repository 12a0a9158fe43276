package resto.iikonet.iikoCard5Settings;

import java.math.BigDecimal;

/**
 * Incoming settings for face authorization; fields are filled by deserialization and have no
 * setters, so their names must match the response body.
 */
public class OrganizationSettingsResponse {
    /**
     * Включение/выключение встроенной авторизации по лицу.
     */
    private boolean findFaceAuthorizationEnabled;

    /**
     * Токен авторизации для вызова методов FindFace.
     */
    private String findFaceAuthorizationToken;

    /**
     * Папка в FindFace, в которую необходимо добавлять персоны организации.
     */
    private String findFaceOrganizationFolder;

    /**
     * Минимальная вероятность распознавания лица при встроенной авторизации.
     */
    private BigDecimal findFaceIdentificationThreshold;

    /**
     * Требовать верификации лица при вызове команд.
     */
    private boolean requireGuestVerification;

    /**
     * Требовать верификации лица при регистрации новых корзин.
     */
    private boolean requireCreateGuestVerification;

    /**
     * Запрещать авторизацию при неудачной верификации.
     */
    private boolean denyAuthorizationOnVerificationFail;

    /**
     * Время последнего обновления настроек в rms (мс)
     */
    private long whenSettingsUpdated;

    public boolean isFindFaceAuthorizationEnabled() {
        return findFaceAuthorizationEnabled;
    }

    public String getFindFaceAuthorizationToken() {
        return findFaceAuthorizationToken;
    }

    public String getFindFaceOrganizationFolder() {
        return findFaceOrganizationFolder;
    }

    /**
     * May be null when the response lacks a threshold, unlike the boolean flags, which default to
     * false.
     */
    public BigDecimal getFindFaceIdentificationThreshold() {
        return findFaceIdentificationThreshold;
    }

    public boolean isRequireGuestVerification() {
        return requireGuestVerification;
    }

    public boolean isRequireCreateGuestVerification() {
        return requireCreateGuestVerification;
    }

    public boolean isDenyAuthorizationOnVerificationFail() {
        return denyAuthorizationOnVerificationFail;
    }

    /**
     * Update time in milliseconds, as the field comment states; zero when the response omits it,
     * since the field is a primitive long.
     */
    public long getWhenSettingsUpdated() {
        return whenSettingsUpdated;
    }
}
