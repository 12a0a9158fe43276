/*
 * A persisted document of type EGAIS_MARK_CONFIRM over EgaisMarkConfirmItem lines. It holds a mark
 * status, a source RAR id, the id of a related EGAIS invoice and an optional locking terminal.
 * Each setter places its assignment between the base class's updating() and update() calls. Its
 * status list holds only the mark status. It reports no identity id and no document reg id.
 */
package resto.external.egais.model.markinfo;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.devices.Terminal;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractDocument;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
    {
        // A clustered index on dateIncoming orders the stored rows by incoming date.
        @TableIndex(columnNames = {"dateIncoming"}, clustered = true)
    }
)
public class EgaisMarkConfirm extends EgaisAbstractDocument<EgaisMarkConfirmItem> implements EgaisTerminalLockable
{
    // Stored by constant name, not by ordinal, so reordering the enum keeps saved rows readable,
    // but renaming a constant does not.
    @NotNull
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisMarkConfirmStatus markStatus;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    // Persisted through the custom GuidType column mapping and required to be non-null at
    // validation.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid egaisInvoiceId;

    // Stored as a reference through ReferenceEntityType, null by default and null until a terminal
    // is set.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Terminal lockedByTerminal;

    /**
     * Конструктор для hibernate.
     */
    protected EgaisMarkConfirm()
    {
    }

    public EgaisMarkConfirm(final @org.jetbrains.annotations.NotNull Guid id,
                            final boolean isAutomatic,
                            final @org.jetbrains.annotations.NotNull EgaisMarkConfirmStatus markStatus,
                            final @org.jetbrains.annotations.NotNull String sourceRarId,
                            final @Nullable DepartmentEntity department,
                            final @org.jetbrains.annotations.NotNull Guid egaisInvoiceId)
    {
        // Only the department's id reaches the base document, and a null department passes a null
        // id instead of failing.
        super(id, isAutomatic, department == null ? null : department.getId());
        this.markStatus = markStatus;
        this.sourceRarId = sourceRarId;
        this.egaisInvoiceId = egaisInvoiceId;
    }

    @Override
    public void reprocessLocal()
    {

    }

    @Override
    public void reprocessMarks()
    {

    }

    @Override
    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getType()
    {
        return EgaisDocumentTypes.EGAIS_MARK_CONFIRM;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public List< Enum<?> > getStatusesUntyped()
    {
        // Always a one-element list holding the current mark status, in the untyped form the base
        // document expects.
        return Collections.singletonList(getMarkStatus());
    }

    @Override
    @Nullable
    public String getIdentityId()
    {
        // This document type carries neither an identity id nor a document reg id, so both getters
        // return null.
        return null;
    }

    @Override
    @Nullable
    public String getDocumentRegId()
    {
        return null;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisMarkConfirmStatus getMarkStatus()
    {
        return markStatus;
    }

    public void setMarkStatus(@org.jetbrains.annotations.NotNull EgaisMarkConfirmStatus internalStatus)
    {
        // updating() runs before the change and update() after it; any new setter should keep its
        // assignment between the two calls, as all four setters here do.
        updating();
        this.markStatus = internalStatus;
        update();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getSourceRarId()
    {
        return sourceRarId;
    }

    public void setSourceRarId(@org.jetbrains.annotations.NotNull String sourceRarId)
    {
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Guid getEgaisInvoiceId()
    {
        return egaisInvoiceId;
    }

    public void setEgaisInvoiceId(@org.jetbrains.annotations.NotNull Guid egaisInvoiceId)
    {
        updating();
        this.egaisInvoiceId = egaisInvoiceId;
        update();
    }

    @Nullable
    public Terminal getLockedByTerminal()
    {
        return lockedByTerminal;
    }

    public void setLockedByTerminal(@Nullable Terminal lockedByTerminal)
    {
        updating();
        this.lockedByTerminal = lockedByTerminal;
        update();
    }
}
