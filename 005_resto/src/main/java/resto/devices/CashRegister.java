package resto.devices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.Group;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.print.CashRegisterDriver;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * Фискальный регистратор (касса), на которой закрываются заказы.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CashRegister extends PersistedEntity {

    /** Агент, к которому подключена касса; null для кассы без агента. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid agentId;

    @Updatable
    @DefaultNull
    @Nullable
    private String friendlyName;

    @Updatable
    @DefaultNull
    @Nullable
    private CashRegisterDriver driver;

    /** Номер кассы. */
    @Updatable
    private int number;

    /** Сколько секунд ждать ответа кассы. */
    @Updatable
    private int timeoutSeconds;

    @Updatable
    @DefaultBool(true)
    private boolean active = true;

    /** Печатает ли касса фискальные чеки. */
    @Updatable
    @DefaultBool(false)
    private boolean fiscal;

    /** Группы, которые обслуживает касса. */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private List<Group> groups = new ArrayList<>();

    /** Работает ли касса для нескольких терминалов. */
    @Updatable
    @DefaultBool(false)
    private boolean shared;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CashRegister() {
    }

    /**
     * Makes the cash register and saves it.
     */
    public CashRegister(@Nullable Guid agentId, @NotNull LocalizedMessages name, @NotNull Guid id, @NotNull CashRegisterDriver driver,
                        int number, int timeoutSeconds, boolean active, boolean fiscal, @NotNull List<Group> groups,
                        boolean shared) {
        // The localized name is resolved to a string once, here; later language changes do not
        // alter the stored name.
        super(id);
        this.agentId = agentId;
        this.friendlyName = LocalizationUtil.getMessage(name);
        this.driver = driver;
        this.number = number;
        this.timeoutSeconds = timeoutSeconds;
        this.active = active;
        this.fiscal = fiscal;
        // The list is stored as given, not copied, so later changes by the caller reach this
        // entity.
        this.groups = groups;
        this.shared = shared;
        // Saved last, after every field is set. The other constructors do not save.
        save();
    }

    /**
     * Sets only the id; other fields keep their defaults and nothing is saved.
     */
    protected CashRegister(Guid id) {
        super(id);
    }

    @Nullable
    public CashRegisterDriver getDriver() {
        return driver;
    }

    public int getNumber() {
        return number;
    }

    /** The number of the cash register as printed: three digits with leading zeros ("007"). */
    @NotNull
    public String getNumberFormatted() {
        // At least three digits: 7 gives "007", 1234 gives "1234" with no cutting, and -5 gives
        // "-05".
        return String.format("%03d", number);
    }
}
