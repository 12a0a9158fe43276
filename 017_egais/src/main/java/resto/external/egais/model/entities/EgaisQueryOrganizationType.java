package resto.external.egais.model.entities;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Тип запроса информации об организации
 */
@DataClassEntityField
public enum EgaisQueryOrganizationType implements EnumeratedAsString {
    /**
     * Запрос информации о контрагенте
     */
    QUERY_CLIENT,
    /**
     * Установка версии формата ТТН
     */
    SET_TTN_VERSION;

    /**
     * Column length for the stored constant name; every constant name must fit in 20 characters.
     */
    public static final int MAX_LENGTH = 20;
}
