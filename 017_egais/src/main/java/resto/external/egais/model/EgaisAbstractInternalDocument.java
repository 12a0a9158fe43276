/*
 * Base for EGAIS documents created on this side rather than received. It adds a required source
 * RAR id and status, two optional ticket results and a registration id. getIdentityId uses the
 * document's own id, and changing the status triggers the subclass's reprocessLocal hook.
 */
package resto.external.egais.model;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.external.egais.model.ticketinfo.EgaisResultData;

@AccessType("field")
@MappedSuperclass
public abstract class EgaisAbstractInternalDocument<TItem extends EgaisAbstractDocumentItem> extends EgaisAbstractDocument<TItem> {
    protected EgaisAbstractInternalDocument() {}

    /**
     * The department entity is reduced to its id; a null department leaves departmentId null.
     */
    protected EgaisAbstractInternalDocument(@org.jetbrains.annotations.NotNull Guid id, boolean isAutomatic,
                                            @Nullable DepartmentEntity department,
                                            @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
                                            @org.jetbrains.annotations.NotNull String sourceRarId
    ) {
        super(id, isAutomatic, department == null ? null : department.getId());
        this.sourceRarId = sourceRarId;
        this.status = status;
    }

    @Override
    @Nullable
    public String getIdentityId() {
        // Internal documents have their own Guid, so the identity id is always that id as text,
        // even though the override is declared nullable.
        return getId().toString();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@org.jetbrains.annotations.NotNull String sourceRarId) {
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisInternalDocumentStatus getStatus() {
        return status;
    }

    /**
     * reprocessLocal runs only after the new status is stored and update() returns, so the
     * reprocessing sees the new status.
     */
    public void setStatus(@org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status) {
        updating();
        this.status = status;
        update();
        this.reprocessLocal();
    }

    @Nullable
    public EgaisResultData getTicketReceiveData() {
        return ticketReceiveData;
    }

    /**
     * Ticket data setters store the object as given; the field is serialized to XML when
     * persisted.
     */
    public void setTicketReceiveData(@Nullable EgaisResultData ticketReceiveData) {
        updating();
        this.ticketReceiveData = ticketReceiveData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketProcessData() {
        return ticketProcessData;
    }

    public void setTicketProcessData(@Nullable EgaisResultData ticketProcessData) {
        updating();
        this.ticketProcessData = ticketProcessData;
        update();
    }

    /**
     * The registration id stays null until setDocumentRegId is called.
     */
    @Override
    public @Nullable String getDocumentRegId() {
        return documentRegId;
    }

    public void setDocumentRegId(@Nullable String documentRegId) {
        updating();
        this.documentRegId = documentRegId;
        update();
    }

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    /**
     * The status is stored by enum constant name in a 40-character column, so constant names must
     * fit within 40 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 40)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EgaisInternalDocumentStatus status;

    /**
     * ticketReceiveData and ticketProcessData are separate serialized columns, distinguished by
     * their fieldName parameter.
     */
    @Nullable
    @DefaultNull
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisAbstractInternalDocument"),
                    @Parameter(name = "fieldName", value = "ticketReceiveData")
            }
    )
    private EgaisResultData ticketReceiveData;

    @Nullable
    @DefaultNull
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisAbstractInternalDocument"),
                    @Parameter(name = "fieldName", value = "ticketProcessData")
            }
    )
    private EgaisResultData ticketProcessData;

    @DefaultNull
    @Nullable
    private String documentRegId;
}
