package resto.external.egais.model.markinfo;

import java.util.Collections;
import java.util.List;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;

/**
 * Internal EGAIS document whose items list marks by form B (fixing and unfixing of marks, mark
 * balance queries). Its only state is the internal document status.
 */
@MappedSuperclass
@AccessType("field")
public abstract class EgaisAbstractMarkDocument<TItem extends EgaisAbstractMarkDocumentItem> extends EgaisAbstractInternalDocument<TItem> {

    /**
     * This no-argument constructor is for persistence of subclasses.
     */
    protected EgaisAbstractMarkDocument() {
    }

    protected EgaisAbstractMarkDocument(@NotNull Guid id, boolean isAutomatic, @Nullable DepartmentEntity department,
                                        @NotNull EgaisInternalDocumentStatus status, @NotNull String sourceRarId) {
        super(id, isAutomatic, department, status, sourceRarId);
    }

    @NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        // The list always has exactly one element and is immutable, so callers cannot add further
        // statuses to it.
        return Collections.singletonList(getStatus());
    }
}
