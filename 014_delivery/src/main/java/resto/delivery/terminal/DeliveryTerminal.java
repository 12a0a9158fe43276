package resto.delivery.terminal;

import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.pricing.ClientPriceCategory;
import resto.chain.corporation.Department;
import resto.chain.menu.DepartmentService;
import resto.config.Conception;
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

    // These strings must match the field names below, because criteria refer to the fields by
    // these names.
    public static final Property<Terminal> TERMINAL = new Property<>("terminal");
    public static final Property<Boolean> REGISTERED = new Property<>("registered");
    public static final Property<Boolean> DELETED = new Property<>("deleted");

    /** The front terminal; null for a delivery terminal known only by its id (an external one). */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Terminal terminal;

    // Both this flag and deleted decide allowExchange. Registration alone is not enough.
    @DefaultBool(false)
    private boolean registered;

    @DefaultBool(false)
    private boolean deleted;

    // The name is required. Hibernate Validator checks it on save, and getFullName falls back to
    // it.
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

    /** The concept of the orders the terminal takes; null for any. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Conception conception;

    /** Version of the exchange protocol of the terminal's delivery plugin; null for the first one. */
    @DefaultNull
    @Nullable
    private Integer protocolVersion;

    // The initializer is the only place a new terminal gets its settings. The constructors never
    // set this field.
    @Embedded
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryTerminalSettings terminalSettings = new DeliveryTerminalSettings();

    /** The time zone the terminal reported; null when it reported none. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "DeliveryTerminal"),
            @Parameter(name = "fieldName", value = "timeZoneInfo")
    })
    @Nullable
    private DeliveryTerminalTimeZoneInfo timeZoneInfo;

    // This is the no-argument constructor Hibernate uses to create the entity before setting its
    // fields.
    @ConstructorWithoutArgs
    protected DeliveryTerminal() {
        this.name = null;
    }

    // This leaves clientPriceCategory, conception, protocolVersion and timeZoneInfo null. A new
    // terminal therefore sells at base prices, takes any concept and supports no protocol feature
    // until a version is set.
    private DeliveryTerminal(@Nullable Terminal terminal, @Nullable Guid departmentEntityId, boolean registered, boolean deleted,
                             @org.jetbrains.annotations.NotNull String name, @Nullable String customName, @Nullable Guid groupId,
                             @Nullable String fullRMSVersion, @Nullable String address, @Nullable String technicalInformation) {
        // Every call draws a fresh id. Creating twice for the same front terminal gives two
        // separate entities.
        super(Guid.next());
        this.terminal = terminal;
        this.departmentEntityId = departmentEntityId;
        this.registered = registered;
        this.deleted = deleted;
        this.name = name;
        this.customName = customName;
        this.groupId = groupId;
        this.fullRMSVersion = fullRMSVersion;
        this.address = address;
        this.technicalInformation = technicalInformation;
    }

    /** A new delivery terminal of the front terminal, with the default settings of the plugin. */
    @org.jetbrains.annotations.NotNull
    public static DeliveryTerminal createDeliveryTerminalWithDefaultSettings(@Nullable Terminal terminal, @Nullable Guid departmentEntityId,
                                                                            boolean registered, boolean deleted,
                                                                            @org.jetbrains.annotations.NotNull String name,
                                                                            @Nullable String customName, @Nullable Guid groupId,
                                                                            @Nullable String fullRMSVersion, @Nullable String address,
                                                                            @Nullable String technicalInformation) {
        // The name is required. All other arguments may be null.
        return new DeliveryTerminal(terminal, departmentEntityId, registered, deleted, name, customName, groupId,
                fullRMSVersion, address, technicalInformation);
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    /**
     * Whether the terminal is in this server's own department; false on a server without one.
     */
    public boolean belongsToCurrentDepartment() {
        // This returns null on a server with no current department, and the method then answers
        // false.
        Department current = DepartmentService.getCurrentDepartmentUnsafe();
        // A terminal with no department never belongs to the current one.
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
            // Callers that may meet an external delivery terminal must use getTerminal and handle
            // null instead.
            throw RestoException.format("%s has no terminal", this);
        }
        return terminal;
    }

    /** Whether the terminal may exchange orders: it is registered and not deleted. */
    public boolean allowExchange() {
        // A registered terminal that is later deleted loses the exchange, and so does an
        // unregistered one.
        return registered && !deleted;
    }

    @Nullable
    public ClientPriceCategory getClientPriceCategory() {
        return clientPriceCategory;
    }

    public void setClientPriceCategory(@Nullable ClientPriceCategory clientPriceCategory) {
        this.clientPriceCategory = clientPriceCategory;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        this.conception = conception;
    }

    @Nullable
    public Integer getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(@Nullable Integer protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /** Whether the terminal's plugin knows the feature: its protocol version is the feature's or later. */
    public boolean isProtocolSupported(@org.jetbrains.annotations.NotNull DeliveryPluginProtocol protocol) {
        // The null check comes first because unboxing a null protocolVersion would throw. A
        // terminal with no stored version supports no feature at all, not even BASIC (1). Version
        // 20 supports IIKO_CARD_51 (20) but not PDP_NEW_CONSENTS (21).
        return protocolVersion != null && protocolVersion >= protocol.getVersion();
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryTerminalSettings getTerminalSettings() {
        return terminalSettings;
    }

    @Nullable
    public DeliveryTerminalTimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(@Nullable DeliveryTerminalTimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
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

    /** The name users see: the custom name when one is given, else the terminal's own. */
    @org.jetbrains.annotations.NotNull
    public String getFullName() {
        // Both null and "" count as no custom name. A custom name of spaces only is still shown as
        // given.
        return StringUtils.isEmpty(customName) ? name : customName;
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
