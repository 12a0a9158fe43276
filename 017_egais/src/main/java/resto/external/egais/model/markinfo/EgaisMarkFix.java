/*
 * A mark fix document whose two reprocess hooks bring the inventory calculator and the mark table
 * in line with its current state. The document counts only while its status is accountable and it
 * is not deleted. In that case its items' marks are processed with the flag true; otherwise its
 * marks are only unprocessed.
 */
package resto.external.egais.model.markinfo;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
    {
        @TableIndex(columnNames = {"dateIncoming"}, clustered = true)
    }
)
public class EgaisMarkFix extends EgaisAbstractMarkDocument<EgaisMarkFixItem>
{
    @Override
    public void reprocessLocal()
    {
        // The flag is true only for an accountable, undeleted document, and the calculator
        // receives the document in either case.
        RestoServiceLocator.get(EgaisInventoryCalculator.class).reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks()
    {
        EgaisMarkTableProcessing service = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        if (getStatus().isAccountable() && !isDeleted())
        {
            // Unprocessing runs before the loop on every call, so a document that stays
            // accountable has all its items processed again from scratch.
            service.unprocessMarks(this);
            for (EgaisMarkFixItem item : getItems())
            {
                // Each item passes its own bRegId and marks, with the document and the item as
                // context; the flag is true here, where the unfix document passes false.
                service.processMarks(true, item.getbRegId(), item.getMarks(), this, item);
            }
        }
        else
        {
            service.unprocessMarks(this);
        }
    }

    @Override
    @NotNull
    public EgaisDocumentTypes getType()
    {
        return EgaisDocumentTypes.EGAIS_MARK_FIX;
    }
}
