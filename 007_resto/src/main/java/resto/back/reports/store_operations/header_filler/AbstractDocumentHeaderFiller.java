/*
 * Fills document-level header fields into store operations report items by loading them from the
 * database and matching each result row back to its items by document id. fillItemsHeaderFields
 * asks two overridable hooks for the entity class to query and for the projection list, runs the
 * query, then calls setFieldsValues for every item of each returned document. Subclasses extend
 * the projection list and the setter together and call super, so the comment and id projections
 * are always present. The id projection is what links a row to its items.
 */
package resto.back.reports.store_operations.header_filler;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;

import resto.back.documents.AbstractDocument;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.store.AbstractInvoiceDocument;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.db.hibernate.TypedProjection;

public class AbstractDocumentHeaderFiller {
    private final static TypedProjection<String> COMMENT_PROJECTION = AbstractDocument.COMMENT.typedGroupValue();
    /**
     * fillItemsHeaderFields reads this projection to find each row's items, so it must stay in
     * every subclass's projection list.
     */
    private final static TypedProjection<Guid> ID_PROJECTION = AbstractDocument.ID.typedGroupValue();

    /**
     * Заполнение полей в результирующей таблице отчета для документа
     *
     * @param items таблица "документ" - "позиция отчета"
     */
    protected void fillItemsHeaderFields(Multimap<Guid, StoreOperationsReportItem> items) {
        List<TypedProjection<?>> projections = initiateProjections();
        // Only documents whose ids are keys of items are queried; an id with no returned row
        // leaves its items unchanged.
        List<CriteriaResult> outgoingResult = getDocsInfo(getDocumentClassClass(), items.keySet(), projections);

        for (CriteriaResult criteriaResult : outgoingResult) {
            Guid docId = criteriaResult.get(ID_PROJECTION);
            // One document id can map to several items, and each of them receives the same values
            // from that row.
            for (StoreOperationsReportItem item : items.get(docId)) {
                setFieldsValues(item, criteriaResult);
            }
        }
    }

    /**
     * Entity class passed to createCriteria; subclasses narrow it so the query can project the
     * properties they add.
     */
    protected Class getDocumentClassClass() {
        return AbstractDocument.class;
    }

    /**
     * A new mutable list is built on each call, so subclasses can append to what super returns.
     */
    protected List<TypedProjection<?>> initiateProjections() {
        List<TypedProjection<?>> projections = new ArrayList<>();
        projections.add(COMMENT_PROJECTION);
        projections.add(ID_PROJECTION);

        return projections;
    }

    /**
     * Overrides call this first so the comment is filled along with their own fields.
     */
    protected void setFieldsValues(StoreOperationsReportItem item, CriteriaResult criteriaResult) {
        item.setDocumentComment(criteriaResult.get(COMMENT_PROJECTION));
    }

    /**
     * Получить проекции для документов
     */
    private static List<CriteriaResult> getDocsInfo(final Class<?> documentClass, @NotNull final Collection<Guid> docIds, final List<TypedProjection<?>> projections) {
        // PropertyUtil.split1 receives the ids and a callback that gets a PropertyValues part of
        // them; each callback call builds one query restricted to that part with isIn.
        List<CriteriaResult> result = PropertyUtil.split1(docIds, (PropertyValues docIdsPart) -> {
            final Criteria criteria = HibernateSession.get()
                    .createCriteria(documentClass)
                    .add(AbstractInvoiceDocument.ID.isIn(docIdsPart));
                    ProjectionBuilder projectionBuilder = new ProjectionBuilder();
                    // Every projection in the list, the id included, becomes a selected column;
                    // buildAndList runs the criteria and returns its rows.
                    projectionBuilder.appendAll(projections);
                    return projectionBuilder.buildAndList(criteria);
                }
        );

        return result;
    }

}
