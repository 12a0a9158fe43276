/*
 * Persistent, cached record of a ticket for one waybill: the waybill's registration id, number and
 * date, the shipper and recipient, an optional supplier and a list of items. The public
 * constructor fixes the waybill fields and both parties. Identity, the EGAIS fix number and date,
 * and the supplier are filled in later through setters, each of which places its assignment
 * between updating() and update() inherited from CachedEntity. Organization infos and items are
 * mapped with the custom Hibernate type XMLSerializableType, and the table's only declared index
 * is clustered on waybill date, then number.
 */
package resto.external.egais.model;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.utils.DateUtils;

/**
 * The index column order puts wbDate first, so rows sit in date order and a search by wbNumber
 * alone does not follow the clustered order.
 */
@Entity
@AccessType("field")
@RootCachedEntity(
        loader = CachingHibernateEntityLoader.class)
@TableIndexes(
        inheritIndexes = false,
        value = @TableIndex(
                columnNames = { "wbDate", "wbNumber" },
                clustered = true))
public class EgaisBTicket extends CachedEntity {

    @NotNull
    private String sourceRarId;
    @NotNull
    private String senderRarId;

    // Identity, egaisFixNumber and egaisFixDate are never set by a constructor and stay null until
    // their setters are called.
    @Nullable
    private String identity;

    @Nullable
    private String egaisFixNumber;
    @Nullable
    private Date egaisFixDate;

    // wbRegId, wbNumber and wbDate have no setters and are assigned only in the constructors.
    @NotNull
    private String wbRegId;
    @NotNull
    private String wbNumber;
    @NotNull
    private Date wbDate;

    // Each XML-typed field passes this class name and its own field name as parameters; a new
    // field of this kind follows the same pattern with its own fieldName.
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisBTicket"),
                    @Parameter(name = "fieldName", value = "shipperInfo")
            })
    @NotNull
    private EgaisOrganizationInfo shipperInfo;

    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisBTicket"),
                    @Parameter(name = "fieldName", value = "recipientInfo")
            })
    @NotNull
    private EgaisOrganizationInfo recipientInfo;

    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisBTicket"),
                    @Parameter(name = "fieldName", value = "supplierInfo")
            })
    @Nullable
    private EgaisOrganizationInfo supplierInfo;

    // Starts as an empty list, so a new ticket has zero items rather than null.
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisBTicket"),
                    @Parameter(name = "fieldName", value = "items")
            })
    @NotNull
    private List<EgaisBTicketItem> items = Lists.newArrayList();

    // JPA needs a no-argument constructor to build instances when loading; here the @NotNull
    // fields stay null until loaded values are set.
    protected EgaisBTicket() {
        sourceRarId = null;
        senderRarId = null;
        wbRegId = null;
        wbNumber = null;
        wbDate = null;
        shipperInfo = null;
        recipientInfo = null;
    }

    public EgaisBTicket(@NotNull String sourceRarId, @NotNull String senderRarId, @NotNull String wbRegId, @NotNull String wbNumber,
            @NotNull Date wbDate, @NotNull EgaisOrganizationInfo shipperInfo, @NotNull EgaisOrganizationInfo recipientInfo) {
        // Guid.next() supplies the id of a brand-new ticket; wbDate goes through
        // DateUtils.copyDate, while the organization infos are stored as given.
        super(Guid.next());
        this.sourceRarId = sourceRarId;
        this.senderRarId = senderRarId;
        this.wbRegId = wbRegId;
        this.wbNumber = wbNumber;
        this.wbDate = DateUtils.copyDate(wbDate);
        this.shipperInfo = shipperInfo;
        this.recipientInfo = recipientInfo;
    }

    public int getItemsCount() {
        return 0;
    }

    @Override
    public void delete() {
        super.delete();
    }

    @NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@NotNull String sourceRarId) {
        // Every setter in this class keeps this order: updating() before the assignment and
        // update() after it.
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    public void setSenderRarId(@NotNull String senderRarId) {
        updating();
        this.senderRarId = senderRarId;
        update();
    }

    @Nullable
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(@Nullable String identity) {
        updating();
        this.identity = identity;
        update();
    }

    @Nullable
    public String getEgaisFixNumber() {
        return egaisFixNumber;
    }

    public void setEgaisFixNumber(@Nullable String egaisFixNumber) {
        updating();
        this.egaisFixNumber = egaisFixNumber;
        update();
    }

    @Nullable
    public Date getEgaisFixDate() {
        return egaisFixDate;
    }

    public void setEgaisFixDate(@Nullable Date egaisFixDate) {
        updating();
        this.egaisFixDate = DateUtils.copyDate(egaisFixDate);
        update();
    }

    @NotNull
    public String getWbRegId() {
        return wbRegId;
    }

    // Returns the stored Date object itself, so changing it changes this entity's wbDate without
    // the updating()/update() calls.
    @NotNull
    public Date getWbDate() {
        return wbDate;
    }

    @NotNull
    public String getWbNumber() {
        return wbNumber;
    }

    @NotNull
    public EgaisOrganizationInfo getShipperInfo() {
        return shipperInfo;
    }

    @NotNull
    public EgaisOrganizationInfo getRecipientInfo() {
        return recipientInfo;
    }

    @Nullable
    public EgaisOrganizationInfo getSupplierInfo() {
        return supplierInfo;
    }

    public void setSupplierInfo(@Nullable EgaisOrganizationInfo supplierInfo) {
        updating();
        this.supplierInfo = supplierInfo;
        update();
    }

    // Returns the live list: adding or removing items changes this entity directly, without the
    // updating()/update() calls the setters make.
    @NotNull
    public List<EgaisBTicketItem> getItems() {
        return items;
    }

    @Override
    protected String toStringOverride() {
        // %tF prints wbDate as year-month-day; a null wbDate, as left by the no-arg constructor,
        // prints as null.
        return String.format("%s{source %s, sender %s, wbRegId %s, wbNumber %s, wbDate %tF}", super.toStringOverride(), sourceRarId, senderRarId,
                wbRegId, wbNumber, wbDate);
    }
}
