package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.back.images.SavedImageInfo;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.front.currency.Currency;
import resto.localization.LocalizedMessages;
import resto.utils.Pair;

/**
 * Корпорация: корень дерева корпорации, над юрлицами и подразделениями. Она одна.
 */
@XmlRootElement
@DataClass
public class Corporation extends CorporatedEntity {

    /** Валюта, в которой ведётся учёт. */
    @Updatable
    @DefaultNull
    @Nullable
    private Currency currency;

    /** Whether processed production orders drop their items of zero amount. */
    @Updatable
    @DefaultBool(false)
    private boolean deleteZeroProductionOrderItems;

    /** Настройки календаря корпорации. */
    @Updatable
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private DateFormatSettings dateFormatSettings = new DateFormatSettings();

    /** Id of the chain in the cloud CRM; null until the chain is registered there. */
    @Updatable
    @DefaultNull
    @Nullable
    private String crmId;

    /**
     * Field initializers run for every constructor, including the no-argument one, so these
     * settings never start as null.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private PersonalDataProcessingSettings personalDataProcessingSettings = new PersonalDataProcessingSettings();

    @Updatable
    @DefaultNull
    @Nullable
    private SavedImageInfo iconImage;

    @Updatable
    @DefaultNull
    @Nullable
    private SavedImageInfo backgroundImage;

    /** The icon as older versions kept it, in Base64 in the corporation itself. */
    @DefaultNull
    @Nullable
    private String icon;

    /** The background image as older versions kept it, in Base64 in the corporation itself. */
    @DefaultNull
    @Nullable
    private String background;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Corporation() {
    }

    /**
     * Makes the corporation and saves it.
     */
    public Corporation(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable Currency currency,
                       @org.jetbrains.annotations.NotNull DateFormatSettings dateFormatSettings) {
        // Null parent makes this the root. save() runs last, after every field is set.
        super(id, name, null);
        this.currency = currency;
        // Replaces the default settings made by the field initializer.
        this.dateFormatSettings = dateFormatSettings;
        save();
    }

    @Nullable
    public String getCrmId() {
        return crmId;
    }

    @org.jetbrains.annotations.NotNull
    public DateFormatSettings getDateFormatSettings() {
        return dateFormatSettings;
    }

    @org.jetbrains.annotations.NotNull
    public Currency getCurrency() {
        return currency;
    }

    public boolean isDeleteZeroProductionOrderItems() {
        return deleteZeroProductionOrderItems;
    }

    /**
     * Use this where no currency may be set yet.
     */
    @Nullable
    public Currency getCurrencyNullable() {
        return currency;
    }

    public void setCurrencyNullable(@Nullable Currency currency) {
        // Same as setCurrency, including the updating()/update() bracket.
        setCurrency(currency);
    }

    public void setCurrency(@Nullable Currency currency) {
        updating();
        this.currency = currency;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public PersonalDataProcessingSettings getPersonalDataProcessingSettings() {
        return personalDataProcessingSettings;
    }

    @Nullable
    public SavedImageInfo getIconImage() {
        return iconImage;
    }

    public void setIconImage(@Nullable SavedImageInfo iconImage) {
        updating();
        this.iconImage = iconImage;
        update();
    }

    @Nullable
    public SavedImageInfo getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(@Nullable SavedImageInfo backgroundImage) {
        updating();
        this.backgroundImage = backgroundImage;
        update();
    }

    /**
     * Takes the icon and the background image out of the fields where older versions kept them.
     *
     * @return the icon and the background image in Base64, null where there was none
     */
    @org.jetbrains.annotations.NotNull
    public Pair<String, String> repairImages() {
        // The pair is taken before the fields are cleared, so it holds the old values. An update
        // happens only when either field is set, so a second call returns two nulls and changes
        // nothing.
        Pair<String, String> oldImages = Pair.create(icon, background);
        if (icon != null || background != null) {
            updating();
            icon = null;
            background = null;
            update();
        }
        return oldImages;
    }
}
