package resto.external.egais.model.entities;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/**
 * Один параметр, по которому можно производить запрос контрагентов в ИС ЕГАИС.
 *
 */
@DataClass
public enum EgaisQueryParameter implements LocalizableName {
    /**
     * По коду
     */
    BY_CODE("КОД"),
    /**
     * По СИО (ФСРАР-ID)
     */
    BY_FSRAR_ID("СИО"),
    /**
     * По ИНН
     */
    BY_INN("ИНН"),
    /**
     * По параметру ФОРМА2
     */
    BY_FORM2("ФОРМА2"),
    /**
     * По признаку общественного питания
     */
    BY_CATERING("ОБЩЕПИТ"),
    /**
     * По WbRegId ТТН
     */
    BY_WB_REG_ID("WBREGID");

    /**
     * The code must be exactly the string the server expects, Cyrillic letters included.
     */
    private EgaisQueryParameter(@NotNull String code) {
        this.code = code;
    }

    /**
     * @return строковое представление параметра, как его видит сервер ЕГАИС.
     */
    @NotNull
    public String getCode() {
        return code;
    }

    /**
     * An enum constant is shared across the whole JVM, so a new code applies to every use of this
     * constant.
     */
    public void setCode(@NotNull String code) {
        this.code = code;
    }

    /**
     * Код параметра, как его видит сервер ЕГАИС.
     */
    @NotNull
    private String code;

}
