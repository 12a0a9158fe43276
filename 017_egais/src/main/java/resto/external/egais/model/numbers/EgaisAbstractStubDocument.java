package resto.external.egais.model.numbers;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.stub.StubDocument;
import resto.db.Guid;

/**
 * The number history of EGAIS documents: one stub class for each numbering of EGAIS documents.
 */
@MappedSuperclass
@AccessType("field")
public abstract class EgaisAbstractStubDocument extends StubDocument {

    /**
     * Serves the no-argument constructors that JPA needs in each entity subclass.
     */
    protected EgaisAbstractStubDocument() {
    }

    /**
     * A mapped superclass has no table of its own, so each entity subclass keeps a separate number
     * history.
     */
    protected EgaisAbstractStubDocument(@Nullable Guid departmentId) {
        super(departmentId);
    }
}
