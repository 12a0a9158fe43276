package resto.delivery.terminal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.pricing.ClientPriceCategory;
import resto.chain.corporation.Department;
import resto.chain.menu.DepartmentService;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.devices.Terminal;

/**
 * A front terminal that takes delivery orders (table DeliveryTerminal), in a department and a
 * terminal group. Kept in the database only and read through
 * {@link resto.delivery.terminal.dao.DeliveryTerminalDao}.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "terminal")})
public class DeliveryTerminal extends CachedEntity {

    public static final Property<Terminal> TERMINAL = new Property<>("terminal");
    public static final Property<Boolean> REGISTERED = new Property<>("registered");
    public static final Property<Boolean> DELETED = new Property<>("deleted");

    /** The front terminal; null for a delivery terminal known only by its id (an external one). */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Terminal terminal;

    @DefaultBool(false)
    private boolean registered;

    @DefaultBool(false)
    private boolean deleted;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name;

    /** Name given by a user in place of the terminal's own; empty when none. */
    @DefaultNull
    @Nullable
    private String customName;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid departmentEntityId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid groupId;

    /** Price category of the prices the terminal sells at; null for the base prices. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ClientPriceCategory clientPriceCategory;

    @DefaultNull
    @Nullable
    private String fullRMSVersion;

    @DefaultNull
    @Nullable
    private String address;

    @DefaultNull
    @Nullable
    private String technicalInformation;

    @ConstructorWithoutArgs
    protected DeliveryTerminal() {
        this.name = null;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    /**
     * Whether the terminal is in this server's own department; false on a server without one.
     */
    public boolean belongsToCurrentDepartment() {
        Department current = DepartmentService.getCurrentDepartmentUnsafe();
        return current != null && departmentEntityId != null && departmentEntityId.equals(current.getId());
    }

    @Nullable
    public Terminal getTerminal() {
        return terminal;
    }

    /** The front terminal; fails for a delivery terminal without one. */
    @org.jetbrains.annotations.NotNull
    public Terminal getTerminalStrict() {
        if (terminal == null) {
            throw RestoException.format("%s has no terminal", this);
        }
        return terminal;
    }

    /** Whether the terminal may exchange orders: it is registered and not deleted. */
    public boolean allowExchange() {
        return registered && !deleted;
    }

    @Nullable
    public ClientPriceCategory getClientPriceCategory() {
        return clientPriceCategory;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    public void setName(@org.jetbrains.annotations.NotNull String name) {
        this.name = name;
    }

    @Nullable
    public String getCustomName() {
        return customName;
    }

    @Nullable
    public Guid getDepartmentEntityId() {
        return departmentEntityId;
    }

    public void setDepartmentEntityId(@Nullable Guid departmentEntityId) {
        this.departmentEntityId = departmentEntityId;
    }

    @Nullable
    public Guid getGroupId() {
        return groupId;
    }

    public void setGroupId(@Nullable Guid groupId) {
        this.groupId = groupId;
    }

    @Nullable
    public String getFullRMSVersion() {
        return fullRMSVersion;
    }

    public void setFullRMSVersion(@Nullable String fullRMSVersion) {
        this.fullRMSVersion = fullRMSVersion;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getTechnicalInformation() {
        return technicalInformation;
    }
}
