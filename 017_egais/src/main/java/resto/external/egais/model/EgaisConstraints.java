package resto.external.egais.model;

import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Набор ограничений для полей текстовых документов ЕГАИС.
 */
@DataClass
public enum EgaisConstraints {

    /** Любая строка. */
    ANY_STRING_2000(0, 2000, ".*"),
    /** Любая строка. */
    ANY_STRING_255(0, 255, ".*"),
    /** Любая строка. */
    ANY_STRING_64(0, 64, ".*"),
    /** Любая строка. */
    ANY_STRING_50(0, 50, ".*"),
    /** Любая строка. */
    ANY_STRING_UNLIMITED(0, Integer.MAX_VALUE, ".*"),
    /** Код страны, три цифры. */
    COUNTRY(3, 3, "[0-9][0-9][0-9]"),
    /** Идентификатор ФСРАР, только цифры. */
    FSRAR_ID(0, 50, "[0-9]+"),
    /** ИНН 10 или 12 цифр. */
    INN(10, 12, "(\\d{10}|\\d{12})"),
    /** ИНН всегда 10 цифр. */
    INN10(10, 10, "[0-9]{10}"),
    /** ИНН всегда 12 цифр. */
    INN12(12, 12, "[0-9]{12}"),
    /** КПП всегда 9 цифр. */
    KPP(9, 9, "[0-9]{9}"),
    /** Непустая строка. */
    NOT_EMPTY_STRING_5(1, 5, "\\S+(.*\\S+)*"),
    /** Непустая строка. */
    NOT_EMPTY_STRING_50(1, 50, "\\S+(.*\\S+)*"),
    /** Непустая строка. */
    NOT_EMPTY_STRING_64(1, 64, "\\S+(.*\\S+)*"),
    /** Непустая строка. */
    NOT_EMPTY_STRING_UNLIMITED(1, Integer.MAX_VALUE, "\\S+(.*\\S+)*"),
    /** Строка для штрихкода PDF417, латинские буквы и цифры. */
    PDF417_STRING(0, 255, "[A-Za-z0-9]+"),
    /** Код региона, две цифры. */
    REGION_CODE(2, 2, "[0-9][0-9]"),

    /**
     * Every constant ends with a comma, so new ones go above this line without editing the
     * previous one.
     */
    ;

    /**
     * Максимальная длина кода.
     */
    public static final int MAX_CODE_LENGTH = 64;

    private final int minLength;
    /**
     * Integer.MAX_VALUE means the length is effectively unbounded.
     */
    private final int maxLength;
    @NotNull
    @RegExp
    private final String pattern;

    /**
     * Length bounds and pattern are separate checks. INN allows lengths 10 to 12, yet its pattern
     * rejects 11 digits. FSRAR_ID allows length 0, yet "[0-9]+" needs at least one digit.
     * NOT_EMPTY patterns also reject a leading or trailing space: "a" matches, " a" does not.
     */
    EgaisConstraints(int minLength, int maxLength, @RegExp @NotNull String pattern) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.pattern = pattern;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @NotNull
    @RegExp
    public String getPattern() {
        return pattern;
    }
}
