package resto.db.cleaning.events;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNumber;
import resto.db.EntityManager;
import resto.db.XMLConverter;
import resto.front.CafeSetup;

/**
 * Настройки очистки журнала событий: события старше заданного числа дней удаляются.
 */
@DataClassEntityField
public class CleanEventsSettings {

    /** Очищать ли журнал автоматически (раз в сутки). */
    @DefaultBool(false)
    private boolean enabled;

    /** Сколько дней хранить события. */
    @DefaultNumber(365)
    private int storePeriodDays = 365;

    /**
     * Defaults: cleaning off, events kept 365 days; the initializers match the stored defaults.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public CleanEventsSettings() {
    }

    /** Копия текущих настроек заведения (настройки по умолчанию, если их нет), прочитанная в транзакции. */
    @NotNull
    public static CleanEventsSettings getCopyTransacted() {
        // Reading and copying both happen inside the transaction; with no stored settings,
        // defaults are returned.
        return RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
            CleanEventsSettings settings = CafeSetup.getCafe().getCleanEventsSettings();
            return settings == null ? new CleanEventsSettings() : XMLConverter.INSTANCE.deepClone(settings, false);
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStorePeriodDays() {
        return storePeriodDays;
    }
}
