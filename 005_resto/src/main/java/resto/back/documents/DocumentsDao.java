package resto.back.documents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.Departmentable;
import resto.chain.corporation.DepartmentEntity;

import resto.chain.production.ProductionOrderDocument;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.index.IntervalCriteria;

/**
 * Доступ к документам открытого периода, загруженным в память.
 */
public class DocumentsDao {

    @NotNull
    private final EntityManager entityManager;

    public DocumentsDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /** Документ заданного класса, или null, если его нет. */
    @Nullable
    public <T extends AbstractDocument<?>> T getDocument(@NotNull Class<T> documentClass, @NotNull Guid id) {
        return entityManager.get(documentClass, id);
    }

    /**
     * Документы заданного класса, учётная дата которых попадает в интервал, - сами загруженные
     * документы, только для чтения.
     */
    @NotNull
    public <T extends AbstractDocument<?>> List<T> getDocumentsReadOnly(@NotNull Class<T> documentClass,
                                                                        @NotNull IntervalCriteria<Date> dateIncoming) {
        // The list is new, but its elements are the loaded documents, so changing one changes what
        // the entity manager holds.
        return entityManager.getAll(documentClass).stream()
                .filter(document -> IntervalCriteria.asPredicate(dateIncoming).apply(document.getDateIncoming()))
                .collect(Collectors.toList());
    }

    /**
     * Документы заданного класса в статусах из списка, учётная дата которых попадает в интервал,
     * подразделения которых среди заданных.
     */
    @NotNull
    public <T extends AbstractDocument<?> & Departmentable> List<T> getDocumentsByDepartmentsAndStatus(
            @NotNull Class<T> documentClass, @NotNull IntervalCriteria<Date> dateIncoming,
            @NotNull Collection<DepartmentEntity> departments, @NotNull Set<DocumentStatus> statuses) {
        return getDocumentsReadOnly(documentClass, dateIncoming).stream()
                .filter(document -> statuses.contains(document.getStatus()) && departments.contains(document.getDepartment()))
                .collect(Collectors.toList());
    }

    /**
     * Копии документов заданного класса, учётная дата которых попадает в интервал.
     */
    @NotNull
    public <T extends AbstractDocument<?>> List<T> getDocumentsCopy(@NotNull Class<T> documentClass,
                                                                    @NotNull IntervalCriteria<Date> dateIncoming) {
        // Filtering first means only the documents in the interval are cloned.
        Collection<T> documents = entityManager.getAll(documentClass).stream()
                .filter(document -> IntervalCriteria.asPredicate(dateIncoming).apply(document.getDateIncoming()))
                .collect(Collectors.toList());
        return documents.stream()
                .map(document -> XMLConverter.INSTANCE.deepClone(document, false))
                .collect(Collectors.toList());
    }

    /**
     * Заказы производства, полученные от франшизы, с заданным исходным (франшизным) id.
     */
    @NotNull
    public List<ProductionOrderDocument> getAllProductionOrderDocumentsByOriginalId(@NotNull Guid originalId) {
        return entityManager.getAll(ProductionOrderDocument.class).stream()
                .filter(document -> originalId.equals(document.getFranchiseOriginalId()))
                .collect(Collectors.toList());
    }

    /** Документы типа с номером (в открытом периоде). */
    @NotNull
    public Collection<AbstractDocument> getDocumentByNumber(@NotNull DocumentType type, @NotNull String number) {
        List<AbstractDocument> result = new ArrayList<>();
        // The class may be shared by several types or be AbstractDocument itself, hence the type
        // check.
        for (AbstractDocument<?> document : entityManager.getAll(type.getDocumentClass())) {
            // The number must match exactly, with no trimming; several documents may share it,
            // hence a collection.
            if (document.getType() == type && number.equals(document.getDocumentNumber())) {
                result.add(document);
            }
        }
        return result;
    }
}
