/*
 * Persistent EGAIS balance document whose items carry product amounts with optional A and B
 * registration ids. A new document starts in TO_SEND with the given type and source RAR id, and
 * each setter wraps its assignment in updating() and update(). Changing the status also calls
 * reprocessLocal, which asks the inventory calculator to reprocess the document. reprocessMarks
 * touches the mark table only for STORE documents. Ticket rejection details are kept as an
 * XML-serialized value that may be null.
 */
package resto.external.egais.model.balance;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.ticketinfo.EgaisResultData;

/**
 * Instances are loaded through the caching Hibernate loader, and the table is clustered on
 * dateIncoming.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({
    @TableIndex(columnNames={"dateIncoming"}, clustered=true)
})
public class EgaisBalanceDocument extends EgaisAbstractDocument<EgaisBalanceDocumentItem> {
    // Both enums are stored by constant name, so renaming a constant would no longer match values
    // already in existing rows.
    @NotNull @Enumerated(EnumType.STRING)
    private EgaisBalanceDocumentType balanceType;

    @NotNull @Enumerated(EnumType.STRING)
    private EgaisBalanceDocumentStatus balanceStatus;

    @NotNull
    private String sourceRarId;

    // Stored as XML through the custom type, whose parameters name this class and field; it stays
    // null until setTicketRejectData assigns a value.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisBalanceDocument"),
        @Parameter(name = "fieldName", value = "ticketRejectData")
    })
    @Nullable
    private EgaisResultData ticketRejectData;

    @Override
    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_BALANCE;
    }

    // Balance documents have neither an identity id nor a registration id, so both getters always
    // return null.
    @Nullable
    @Override
    public String getIdentityId() {
        return null;
    }

    @Nullable
    @Override
    public String getDocumentRegId() {
        return null;
    }

    @Override
    public void reprocessLocal() {
        EgaisInventoryCalculator calculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        // The flag is true only when the status is not editable and the document is not deleted.
        // For example, TO_SEND, SENT or REPLY_RECEIVED on an undeleted document give true, while
        // NO_ACK or ERROR_TO_SEND give false.
        calculator.reprocessDocument(!getBalanceStatus().isEditable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        EgaisMarkTableProcessing processing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // SHOP documents never touch the mark table. For STORE, marks are always unprocessed
        // first, and the B reg id boundary is processed again only for a non-editable, undeleted
        // document, so an editable or deleted one is left with its marks removed.
        if (balanceType == EgaisBalanceDocumentType.STORE) {
            if (!getBalanceStatus().isEditable() && !isDeleted()) {
                processing.unprocessMarks(this);
                processing.processbRegIdsBoundary(this);
            } else {
                processing.unprocessMarks(this);
            }
        }
    }

    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisBalanceDocument() {
    }

    public EgaisBalanceDocument(@org.jetbrains.annotations.NotNull Guid id,
                                @org.jetbrains.annotations.NotNull EgaisBalanceDocumentType balanceType, boolean isAutomatic,
                                @org.jetbrains.annotations.NotNull String sourceRarId, @Nullable DepartmentEntity department) {
        // A null department is passed up as a null department id.
        super(id, isAutomatic, department == null ? null : department.getId());
        this.balanceType = balanceType;
        // Every new document starts as TO_SEND, which is not editable, so reprocessLocal would
        // pass true for it while it is not deleted.
        this.balanceStatus = EgaisBalanceDocumentStatus.TO_SEND;
        this.sourceRarId = sourceRarId;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        return Collections.<Enum<?>>singletonList(getBalanceStatus());
    }

    @org.jetbrains.annotations.NotNull
    public EgaisBalanceDocumentType getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(@org.jetbrains.annotations.NotNull EgaisBalanceDocumentType balanceType) {
        updating();
        this.balanceType = balanceType;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisBalanceDocumentStatus getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(@org.jetbrains.annotations.NotNull EgaisBalanceDocumentStatus balanceStatus) {
        updating();
        this.balanceStatus = balanceStatus;
        update();
        // reprocessLocal runs after update(), so the calculator sees the new status when it
        // evaluates the editable and deleted flags.
        reprocessLocal();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@org.jetbrains.annotations.NotNull String sourceRarId) {
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @Nullable
    public EgaisResultData getTicketRejectData() {
        return ticketRejectData;
    }

    public void setTicketRejectData(@Nullable EgaisResultData ticketRejectData) {
        updating();
        this.ticketRejectData = ticketRejectData;
        update();
    }

    @Override
    public String toStringOverride() {
        // Appends the type to the base text, for example "<base> (balanceType = STORE)".
        return String.format("%s (balanceType = %s)", super.toStringOverride(), balanceType);
    }
}
