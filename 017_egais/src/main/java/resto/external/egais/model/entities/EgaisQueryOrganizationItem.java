/*
 * Details of one organization returned by an EGAIS organization query. The required orgInfo and
 * the optional address list are stored through XMLSerializableType, and each of them names this
 * class and its own field as type parameters. The organization state and waybill format version
 * are optional strings that default to null. Like other query rows it carries the stub product.
 */
package resto.external.egais.model.entities;

import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultNull;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAddress;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;

/**
 * Информация о запрошенной организации.
 */
@Entity
@AccessType("field")
public class EgaisQueryOrganizationItem extends EgaisAbstractDocumentItem {
    // Реквизиты организации
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisQueryOrganizationItem"),
            @Parameter(name = "fieldName", value = "orgInfo")})
    @org.jetbrains.annotations.NotNull
    private EgaisOrganizationInfo orgInfo;

    // Состояние организации
    @DefaultNull
    @Nullable
    private String orgState;

    // Текущая версия формата ТТН
    @DefaultNull
    @Nullable
    private String versionWb;

    /**
     * May be null, and the default column value is null, so readers must check for it before
     * iterating.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisQueryOrganizationItem"),
            @Parameter(name = "fieldName", value = "flAddressList")})
    @Nullable
    private List<EgaisAddress> flAddressList;

    /**
     * Only orgInfo is set to null explicitly, while the other fields begin as null through the
     * Java defaults and are then filled by Hibernate.
     */
    protected EgaisQueryOrganizationItem() {
        orgInfo = null;
    }

    public EgaisQueryOrganizationItem(Guid id,
                                      int num,
                                      @org.jetbrains.annotations.NotNull EgaisOrganizationInfo orgInfo,
                                      @Nullable String orgState,
                                      @Nullable String versionWb,
                                      @Nullable List<EgaisAddress> flAddressList) {
        // This row describes an organization, not a product, so it passes the shared stub product
        // and null instead.
        super(id, num, EgaisProductInfo.STUB, null);
        this.orgInfo = orgInfo;
        this.orgState = orgState;
        this.versionWb = versionWb;
        // The list is kept by reference, so changes the caller makes afterwards show up in the
        // entity and are returned by getFlAddressList.
        this.flAddressList = flAddressList;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisOrganizationInfo getOrgInfo() {
        // Non-null once the entity is built through the public constructor or loaded from the
        // database.
        return orgInfo;
    }

    public void setOrgInfo(@org.jetbrains.annotations.NotNull EgaisOrganizationInfo orgInfo) {
        this.orgInfo = orgInfo;
    }

    @Nullable
    public String getOrgState() {
        return orgState;
    }

    public void setOrgState(@Nullable String orgState) {
        this.orgState = orgState;
    }

    @Nullable
    public String getVersionWb() {
        return versionWb;
    }

    public void setVersionWb(@Nullable String versionWb) {
        this.versionWb = versionWb;
    }

    @Nullable
    public List<EgaisAddress> getFlAddressList() {
        return flAddressList;
    }

    public void setFlAddressList(@Nullable List<EgaisAddress> flAddressList) {
        this.flAddressList = flAddressList;
    }
}
