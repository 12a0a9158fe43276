package resto.devices;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.Group;
import resto.config.RestaurantSection;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Клиентский терминал (компьютер, на котором запущен клиент), зарегистрированный на сервере.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Terminal extends PersistedEntity {

    /** Идентификатор установки клиента, которым терминал представляется серверу. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String launcherId;

    /** Имя компьютера, на котором работает терминал. */
    @Updatable
    @DefaultNull
    @Nullable
    private String computerName;

    /** Агент, работающий на терминале. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid agentId;

    @Updatable
    @DefaultBool(true)
    private boolean allowedAccess = true;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<RestaurantSection> restaurantSections = new HashSet<>();

    /** Cash register of the terminal; null for a terminal without one. */
    @Updatable
    @DefaultNull
    @Nullable
    private CashRegister cashRegister;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Terminal() {
        launcherId = "";
    }

    public Terminal(Guid id, @org.jetbrains.annotations.NotNull String launcherId, @Nullable Guid agentId) {
        super(id);
        this.launcherId = launcherId;
        this.agentId = agentId;
        // The terminal is saved on construction, before any computer name is set.
        save();
    }

    /**
     * Терминал с заданным идентификатором установки; удалённый терминал при этом восстанавливается.
     * Null, если такого терминала нет.
     */
    @Nullable
    public static Terminal getByLauncherIdAndRestoreIfDeleted(@org.jetbrains.annotations.NotNull String launcherId) {
        // Scans all terminals, deleted ones included, and returns the first with a matching
        // launcher id. The cost grows with the number of terminals.
        for (Terminal terminal : RestoServiceLocator.get(EntityManager.class).getAll(Terminal.class)) {
            if (Objects.equals(terminal.launcherId, launcherId)) {
                if (terminal.isDeleted()) {
                    // Looking up a deleted terminal restores it as a side effect, including
                    // lookups made only to check a token.
                    terminal.setDeleted(false);
                }
                return terminal;
            }
        }
        return null;
    }

    /**
     * Терминал с заданным идентификатором установки (удалённый восстанавливается). Если такого
     * нет и create = true, терминал регистрируется с заданным именем компьютера; иначе null.
     * Работает в контексте исполнителя.
     */
    @Nullable
    public static Terminal getTerminal(@org.jetbrains.annotations.NotNull String computerName,
                                       @org.jetbrains.annotations.NotNull String launcherId, boolean create) {
        // Lookup and creation run inside one execNow call on the executor.
        return RestoServiceLocator.get(RestoExecutor.class).execNow(() -> {
            Terminal terminal = getByLauncherIdAndRestoreIfDeleted(launcherId);
            if (terminal == null && create) {
                terminal = new Terminal(Guid.next(), launcherId, null);
                // The computer name is set as an update after the initial save, inside
                // updating/update so the change is recorded.
                terminal.updating();
                terminal.computerName = computerName;
                terminal.update();
            }
            return terminal;
        });
    }

    @Nullable
    public String getComputerName() {
        return computerName;
    }

    /** Группа, в которой терминал работает сейчас: группа первого из его отделений, у которого она есть; null, если такой нет. */
    @Nullable
    public Group getActualGroup() {
        // Sections are a HashSet, so when several have a live group, the one returned follows set
        // iteration order. Deleted groups are skipped.
        for (RestaurantSection section : restaurantSections) {
            if (section.getGroup() != null && !section.getGroup().isDeleted()) {
                return section.getGroup();
            }
        }
        return null;
    }

    /** Имя терминала: имя компьютера, на котором он работает. */
    @Nullable
    public String getName() {
        return computerName;
    }

    @Nullable
    public Guid getAgentId() {
        return agentId;
    }

    /** Разрешён ли доступ к серверу с этого терминала. */
    public boolean isAllowedAccess() {
        return allowedAccess;
    }

    /** Обратная связь для {@link RestaurantSection#addTerminal}. */
    public void addRestaurantSection(@org.jetbrains.annotations.NotNull RestaurantSection section) {
        // The contains check avoids recording an update when nothing changes.
        if (!restaurantSections.contains(section)) {
            updating();
            restaurantSections.add(section);
            update();
        }
    }

    /** Обратная связь для {@link RestaurantSection#removeTerminal}. */
    public void removeRestaurantSection(@org.jetbrains.annotations.NotNull RestaurantSection section) {
        // Removing a section the terminal lacks records no update.
        if (restaurantSections.contains(section)) {
            updating();
            restaurantSections.remove(section);
            update();
        }
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {launcherId='%s'}", defaultToString(this), launcherId);
    }

    @Nullable
    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public void setCashRegister(@Nullable CashRegister cashRegister) {
        // Records an update even when the same register is set again.
        updating();
        this.cashRegister = cashRegister;
        update();
    }
}
