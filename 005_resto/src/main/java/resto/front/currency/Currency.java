/*
 * Describes the corporation's currency as a value embedded in an entity: ISO name, short names for
 * display and print, minor-unit name, numeric ISO code and smallest denomination. It provides
 * CurrencyInfo through getIsoName. Its setters are plain assignments, without the
 * updating()/update() calls that the persisted entities here make.
 */
package resto.front.currency;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Валюта корпорации.
 */
@DataClassEntityField
public class Currency implements CurrencyInfo {

    /** Код валюты по ISO 4217, например RUB. */
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private String isoName = "";

    /**
     * Leaves every name as an empty string, and leaves the numeric code and minimum denomination
     * null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected Currency() {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getIsoName() {
        return isoName;
    }

    /** Короткое название для интерфейса, например «р.». */
    @org.jetbrains.annotations.NotNull
    private String shortNameForGui = "";

    /** Короткое название, например «руб.». */
    @org.jetbrains.annotations.NotNull
    private String shortName = "";

    /** Название разменной единицы, например «коп.». */
    @org.jetbrains.annotations.NotNull
    private String centName = "";

    /** Цифровой код валюты по ISO 4217, например 643. */
    @resto.db.DefaultNull
    @org.jetbrains.annotations.Nullable
    private String isoCode;

    /** The smallest coin or note of the currency, such as 0.01; null if not set. */
    @resto.db.DefaultNull
    @org.jetbrains.annotations.Nullable
    private java.math.BigDecimal minimumDenomination;

    /**
     * No constructor or setter here sets the minimum denomination, so instances made by these
     * constructors return null.
     */
    @org.jetbrains.annotations.Nullable
    public java.math.BigDecimal getMinimumDenomination() {
        return minimumDenomination;
    }

    /**
     * Leaves the numeric ISO code null.
     */
    public Currency(@org.jetbrains.annotations.NotNull String isoName, @org.jetbrains.annotations.NotNull String shortNameForGui,
                    @org.jetbrains.annotations.NotNull String shortName, @org.jetbrains.annotations.NotNull String centName) {
        this.isoName = isoName;
        this.shortNameForGui = shortNameForGui;
        this.shortName = shortName;
        this.centName = centName;
    }

    public Currency(@org.jetbrains.annotations.NotNull String isoName, @org.jetbrains.annotations.NotNull String shortNameForGui,
                    @org.jetbrains.annotations.NotNull String shortName, @org.jetbrains.annotations.NotNull String centName,
                    @org.jetbrains.annotations.Nullable String isoCode) {
        // Reuses the four-name constructor, then adds the numeric code, which may be null.
        this(isoName, shortNameForGui, shortName, centName);
        this.isoCode = isoCode;
    }

    /**
     * A plain assignment; nothing here marks the owner as changed.
     */
    public void setIsoName(@org.jetbrains.annotations.NotNull String isoName) {
        this.isoName = isoName;
    }

    @org.jetbrains.annotations.NotNull
    public String getShortNameForGui() {
        return shortNameForGui;
    }

    public void setShortNameForGui(@org.jetbrains.annotations.NotNull String shortNameForGui) {
        this.shortNameForGui = shortNameForGui;
    }

    @org.jetbrains.annotations.NotNull
    public String getShortName() {
        return shortName;
    }

    public void setShortName(@org.jetbrains.annotations.NotNull String shortName) {
        this.shortName = shortName;
    }

    @org.jetbrains.annotations.NotNull
    public String getCentName() {
        return centName;
    }

    public void setCentName(@org.jetbrains.annotations.NotNull String centName) {
        this.centName = centName;
    }

    /**
     * Null unless the five-argument constructor was given a code.
     */
    @org.jetbrains.annotations.Nullable
    public String getIsoCode() {
        return isoCode;
    }
}
