/*
 * Models a persisted, root-cached sales document whose lines are EgaisSalesDocumentItem entries,
 * with a clustered index on its incoming date. Both reprocessing methods fetch their service from
 * RestoServiceLocator on each call and test the same condition: an accountable status on a
 * document that is not deleted. reprocessLocal passes that condition to EgaisInventoryCalculator,
 * and reprocessMarks rebuilds mark processing item by item.
 */
package resto.external.egais.model.sales;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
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

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = "dateIncoming", clustered = true))
public class EgaisSalesDocument extends EgaisAbstractInternalDocument<EgaisSalesDocumentItem> {
    /**
     * No-argument constructor needed by JPA; fields stay unset until the persistence layer fills
     * them.
     */
    @ConstructorWithoutArgs
    protected EgaisSalesDocument() {
    }

    public EgaisSalesDocument(@NotNull Guid id, @NotNull EgaisInternalDocumentStatus status, boolean automatic, @NotNull String sourceRarId, @Nullable DepartmentEntity department, @NotNull Date dateIncoming) {
        super(id, automatic, department, status, sourceRarId);
        // dateIncoming is inherited, not declared here, and is the column of the clustered index
        // declared above.
        this.dateIncoming = dateIncoming;
    }

    @Override
    public void reprocessLocal() {
        EgaisInventoryCalculator calculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        // The flag is true only for an accountable, non-deleted document, and the calculator
        // receives the document in both cases.
        calculator.reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        final EgaisMarkTableProcessing processing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // Unprocessing happens in both branches, so a deleted or non-accountable document ends
        // with only that step applied.
        if (getStatus().isAccountable() && !isDeleted()) {
            processing.unprocessMarks(this);
            for (EgaisSalesDocumentItem item : getItems()) {
                // Items without a form B record id are skipped; every other item sends its single
                // mark as a one-element list.
                if (item.getBRegId() != null) {
                    processing.processMarks(false, item.getBRegId(), Collections.singletonList(item.getMark()), this, item);
                }
            }
        } else {
            processing.unprocessMarks(this);
        }
    }

    @Override
    public @NotNull EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_SALES_DOCUMENT;
    }

    @Override
    public @NotNull List<Enum<?>> getStatusesUntyped() {
        return Collections.singletonList(getStatus());
    }
}
