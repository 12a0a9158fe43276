/*
 * Stores, per exchange record, the revision of the last exported package, the time of the last
 * exchange and the Guid of the remote server. Subclasses share one table and are told apart by a
 * string dtype column at most five characters long. Hibernate reads and writes the fields
 * directly. A revision of -1 means nothing has been exported to the current server yet.
 */
package resto.iikonet;

import java.util.Date;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.utils.DateUtils;

@Entity
@AccessType("field")
@Inheritance
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
public abstract class IikoNetExchangeEvent extends CachedEntity{

    /**
     * Номер пакета, который был экспортирован в ходе последнего обмена данными
     */
    protected int lastExportedRevision;

    /**
     * Дата последнего обмена данными
     */
    protected Date lastExchangeDate;

    /**
     * Guid удаленного сервера
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    protected Guid serverId;

    /**
     * No-argument constructor used when an entity is rebuilt. It starts at revision -1 with no
     * date and no server, and assigns no new Guid.
     */
    protected IikoNetExchangeEvent(){
        this.lastExportedRevision = -1;
        this.lastExchangeDate = null;
        this.serverId = null;
    }

    protected IikoNetExchangeEvent(
            int lastExportedRevision,
            Date lastExchangeDate,
            Guid serverId) {
        // Unlike the no-argument form, this passes a freshly generated Guid to CachedEntity.
        super(Guid.next());
        this.lastExportedRevision = lastExportedRevision;
        this.lastExchangeDate = DateUtils.copyDate(lastExchangeDate);
        this.serverId = serverId;
    }

    /**
     * The base class reports zero items.
     */
    public int getItemsCount(){
        return 0;
    }

    public int getLastExportedRevision() {
        return lastExportedRevision;
    }

    public void setLastExportedRevision(int lastExportedRevision) {
        this.lastExportedRevision = lastExportedRevision;
    }

    @Nullable
    public Date getLastExchangeDate() {
        return lastExchangeDate;
    }

    public void setLastExchangeDate(@NotNull Date lastExchangeDate) {
        this.lastExchangeDate = DateUtils.copyDateNotNull(lastExchangeDate);
    }

    public Guid getServerId() {
        return serverId;
    }

    /**
     * Changing server also resets the revision to -1, so the next export to the new server starts
     * from nothing. The last exchange date is kept.
     */
    public void resetServer(@NotNull Guid newServerId) {
        this.serverId = newServerId;
        this.lastExportedRevision = -1;
    }
}
