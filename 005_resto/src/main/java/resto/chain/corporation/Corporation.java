package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Updatable;
import resto.front.currency.Currency;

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

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Corporation() {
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
}
