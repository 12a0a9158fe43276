/*
 * Database event for a nomenclature export, stored under the discriminator value INNEE alongside
 * the other IikoNetExchangeEvent types. It adds no state of its own.
 */
package resto.iikonet.nomenclature;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;

import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.iikonet.IikoNetExchangeEvent;

@Entity
@AccessType("field")
@DiscriminatorValue(value = "INNEE")
@Inheritance
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class IikoNetNomenclatureExportEvent extends IikoNetExchangeEvent {

    /**
     * No-argument constructor used when the entity is loaded.
     */
    public IikoNetNomenclatureExportEvent() {
    }

    public IikoNetNomenclatureExportEvent(int lastExportedRevision, Date importDate, Guid serverId) {
        // Passes the last exported revision, date and server id to the superclass.
        super(lastExportedRevision, importDate, serverId);
    }
}
