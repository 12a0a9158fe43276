/*
 * Persisted exchange event for the cities export, stored in the IikoNetExchangeEvent hierarchy
 * under the discriminator ICIEE. It adds no fields and only forwards its constructor arguments to
 * the base class.
 */
package resto.iikonet.cities;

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
@DiscriminatorValue("ICIEE")
@Inheritance
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class IikoNetCitiesExportEvent extends IikoNetExchangeEvent {

    /**
     * No-argument constructor for the persistence framework, which JPA entities require.
     */
    public IikoNetCitiesExportEvent() {
        super();
    }

    public IikoNetCitiesExportEvent(int lastExportedRevision, Date lastExchangeDate, Guid serverId) {
        super(lastExportedRevision, lastExchangeDate, serverId);
    }
}
