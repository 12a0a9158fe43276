/*
 * Holds a foreign-trade goods code as a cached, named entity, with the marking flags for goods of
 * that code and a system flag. Each setter places its change between updating() and update().
 * toStringOverride adds the code to the superclass text. Both full constructors set every field,
 * and they differ only in whether the name is a plain string or localized messages.
 */
package resto.front.business;

import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Код товарной номенклатуры внешнеэкономической деятельности (ТН ВЭД), например "2402 10 000 0",
 * с названием товаров этого кода.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OuterEconomicActivityNomenclatureCode extends FranchiseReplicatableNamedEntity {

    /**
     * Never null in the shown code: the no-argument constructor sets it to an empty string, and
     * the other constructors and the setter take a non-null value.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String outerEanCode;

    /** Whether the goods of the code carry marks that are scanned when sold. */
    @Updatable
    @DefaultBool(false)
    private boolean isMarked;

    /** Whether the mark scan of such goods may be skipped. */
    @Updatable
    @DefaultBool(false)
    private boolean allowSkipMarkScan;

    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OuterEconomicActivityNomenclatureCode() {
        // Keeps the non-null code field from being null in an instance made without arguments.
        outerEanCode = "";
    }

    /**
     * Sets the name through the superclass and copies the four other arguments unchanged.
     */
    public OuterEconomicActivityNomenclatureCode(Guid id, @org.jetbrains.annotations.NotNull String name,
                                                 @org.jetbrains.annotations.NotNull String outerEanCode,
                                                 boolean isMarked, boolean allowSkipMarkScan, boolean system) {
        super(id, name);
        this.outerEanCode = outerEanCode;
        this.isMarked = isMarked;
        this.allowSkipMarkScan = allowSkipMarkScan;
        this.system = system;
    }

    /**
     * Same as the string-name constructor, except that the name is given as localized messages.
     */
    public OuterEconomicActivityNomenclatureCode(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                                                 @org.jetbrains.annotations.NotNull String outerEanCode,
                                                 boolean isMarked, boolean allowSkipMarkScan, boolean system) {
        super(id, name);
        this.outerEanCode = outerEanCode;
        this.isMarked = isMarked;
        this.allowSkipMarkScan = allowSkipMarkScan;
        this.system = system;
    }

    @org.jetbrains.annotations.NotNull
    public String getOuterEanCode() {
        return outerEanCode;
    }

    public void setOuterEanCode(@org.jetbrains.annotations.NotNull String outerEanCode) {
        updating();
        this.outerEanCode = outerEanCode;
        update();
    }

    public boolean isMarked() {
        return isMarked;
    }

    /**
     * The setter is named setIsMarked after the field, while the getter is isMarked.
     */
    public void setIsMarked(boolean isMarked) {
        updating();
        this.isMarked = isMarked;
        update();
    }

    public boolean isAllowSkipMarkScan() {
        return allowSkipMarkScan;
    }

    /**
     * Named setIsAllowSkipMarkScan, while the getter is isAllowSkipMarkScan.
     */
    public void setIsAllowSkipMarkScan(boolean allowSkipMarkScan) {
        updating();
        this.allowSkipMarkScan = allowSkipMarkScan;
        update();
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }

    @Override
    protected String toStringOverride() {
        // For the code "2402 10 000 0" the result is the superclass text followed by " {code='2402
        // 10 000 0'}".
        return String.format("%s {code='%s'}", super.toStringOverride(), outerEanCode);
    }
}
