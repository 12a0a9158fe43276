/*
 * Persistent document for moving products between the retail point and the store. Its direction is
 * stored as the enum name and also gives the EGAIS register through getEgaisRegister. Reprocessing
 * follows the same rule as the shop incoming. Inventory is recalculated with an accountable flag
 * that is true only for an accountable, non-deleted document, and marks are unprocessed only in
 * the opposite case. Changing direction is bracketed by the base class's updating() and update().
 */
package resto.external.egais.model.shop;

import java.util.Collections;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.WithEgaisRegister;

/**
 * Перемещение между розничной точкой и складом
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "dateIncoming", clustered = true)})
public class EgaisShopTransfer extends EgaisAbstractInternalDocument<EgaisShopTransferItem> implements WithEgaisRegister {
    // Stored by enum name in a column of EgaisShopTransferDirection.MAX_LENGTH (10) characters;
    // the enum constructor makes sure every name fits.
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(length = EgaisShopTransferDirection.MAX_LENGTH)
    @org.jetbrains.annotations.NotNull
    private EgaisShopTransferDirection direction;

    // No-argument constructor for persistence; direction stays null until loading sets it.
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisShopTransfer() {
    }

    public EgaisShopTransfer(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull EgaisShopTransferDirection direction, @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status, boolean isAutomatic,
        @org.jetbrains.annotations.NotNull String sourceRarId, @Nullable DepartmentEntity department) {
        super(id, isAutomatic, department, status, sourceRarId);
        this.direction = direction;
    }

    @Override
    public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_SHOP_TRANSFER;
    }

    @Override
    public @org.jetbrains.annotations.NotNull List<Enum<?>> getStatusesUntyped() {
        return Collections.<Enum<?>>singletonList(getStatus());
    }

    @Override
    public @org.jetbrains.annotations.NotNull EgaisRegister getEgaisRegister() {
        // Derived rather than stored: FROM_SHOP gives STORE and TO_SHOP gives SHOP, so a
        // setDirection call changes the register too.
        return direction.toRegister();
    }

    @Override
    public void reprocessLocal() {
        EgaisInventoryCalculator inventoryCalculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        // Passes true only when the status is accountable and the document is not deleted; any
        // other case passes false.
        inventoryCalculator.reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        EgaisMarkTableProcessing markProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // Accountable, non-deleted transfers leave marks untouched here; only the other cases
        // unprocess them.
        if(!getStatus().isAccountable() || isDeleted())
            markProcessing.unprocessMarks(this);
    }

    public @org.jetbrains.annotations.NotNull EgaisShopTransferDirection getDirection() {
        return direction;
    }

    public void setDirection(@org.jetbrains.annotations.NotNull EgaisShopTransferDirection direction) {
        // The change sits between updating() and update() so the base class sees both sides of it.
        updating();
        this.direction = direction;
        update();
    }
}
