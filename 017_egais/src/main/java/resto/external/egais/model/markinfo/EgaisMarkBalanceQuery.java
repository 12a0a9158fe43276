/*
 * Represents a mark balance query document whose items list the marks currently present for each
 * bRegId. When its status counts toward accounting and it is not deleted, reprocessLocal passes
 * true to the inventory calculator, and reprocessMarks clears the earlier mark processing, records
 * each item's marks as present and then recalculates the FIFO boundary for that bRegId. In any
 * other state, only the clearing step runs. Request parameters are kept as a sorted string map,
 * persisted through XMLSerializableType.
 */
package resto.external.egais.model.markinfo;

import java.util.TreeMap;

import javax.persistence.Entity;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableItem;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.utils.log4j.RestoLogger;

/**
 * Запрос остатков марок
 */

@SuppressWarnings("JpaAttributeMemberSignatureInspection")

@Entity
@AccessType("field")
@RootCachedEntity (loader = CachingHibernateEntityLoader.class)
@TableIndexes({
        // A clustered index on dateIncoming keeps the rows physically ordered by arrival date.
        @TableIndex(columnNames = "dateIncoming", clustered = true),
})
public class EgaisMarkBalanceQuery extends EgaisAbstractMarkDocument<EgaisMarkBalanceQueryItem> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    // Protected no-argument form for Hibernate; parameters stays null until it is loaded.
    protected EgaisMarkBalanceQuery() {
        parameters = null;
    }

    public EgaisMarkBalanceQuery(
            @org.jetbrains.annotations.NotNull Guid id,
            @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
            boolean isAutomatic,
            @org.jetbrains.annotations.NotNull String sourceRarId,
            @Nullable DepartmentEntity department,
            @org.jetbrains.annotations.NotNull TreeMap<String, String> parameters) {
        // The parent constructor takes its arguments in a different order (id, isAutomatic,
        // department, status, sourceRarId) than this constructor declares them.
        super(id, isAutomatic, department, status, sourceRarId);
        this.parameters = parameters;
    }

    @Override
    public void reprocessLocal() {
        final EgaisInventoryCalculator inventoryCalculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        // The first argument is true only when the status is accountable and the document is not
        // deleted; the calculator also receives the document itself.
        inventoryCalculator.reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        final EgaisMarkTableProcessing processor = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        if (getStatus().isAccountable() && !isDeleted()) {
            // Сперва убрать предыдущую обработку
            processor.unprocessMarks(this);

            // Each item is handled in two steps: its marks are inserted as present, then the FIFO
            // split for its bRegId is recalculated using this document's RAR id, FIFO date, type,
            // ids, item number and registration id; a null document number is passed as "".
            for (EgaisMarkBalanceQueryItem item : getItems()) {
                // Вставить новые марки как статус ЕСТЬ
                processor.processMarks( true, item.getbRegId(), item.getMarks(), this, item);

                // Пересчитать FIFO-распределение
                final EgaisMarkTableItem insertedItem = processor.reprocessMarksBoundary(
                        item.getbRegId(),
                        getSourceRarId(),
                        getDateEffectiveForFifo(),
                        getType(),
                        getId(),
                        item.getId(),
                        StringUtils.trimToEmpty(getDocumentNumber()),
                        item.getNum(),
                        getDocumentRegId());

                // The check skips building the formatted message when trace logging is off; the
                // returned table item is used only for this log line.
                if (LOG.isTraceEnabled())
                    LOG.trace(String.format("Mark balance received for bRegId %s (%d present): %s", item.getbRegId(), item.getMarks().size(), insertedItem));
            }

        } else {
            // Убрать обработку
            processor.unprocessMarks(this);
        }
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisDocumentTypes getType() {
        // Every instance reports the same fixed type, and that type is also passed into the FIFO
        // recalculation.
        return EgaisDocumentTypes.EGAIS_MARK_BALANCE_QUERY;
    }

    @org.jetbrains.annotations.NotNull
    public TreeMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(@org.jetbrains.annotations.NotNull TreeMap<String, String> parameters) {
        // The assignment sits between updating() and update(); changing the map returned by
        // getParameters in place does not pass through these two calls.
        updating();
        this.parameters = parameters;
        update();
    }

    // A TreeMap keeps its keys sorted, so the stored parameters always come out in the same key
    // order.
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisMarkBalanceQuery"),
                    @Parameter(name = "fieldName", value = "parameters")
            }
    )
    @org.jetbrains.annotations.NotNull
    private TreeMap<String, String> parameters;
}
