/*
 * Persists the customer exchange state for iikoBiz as the concrete subtype of
 * CustomersExchangeEvent, stored under discriminator IBCEE. It adds no fields of its own, so all
 * state is inherited.
 */
package resto.iikonet.customers;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;

import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Сущность, хранящая информацию о параметрах последней выгрузки/загрузки
 * гостей при обмене с iikoBiz.
 */

@Entity
@AccessType("field")
@Inheritance
@DiscriminatorValue("IBCEE")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class IikoBizCustomersExchangeEvent extends CustomersExchangeEvent {

	/**
	 * Конструктор для Hibernate.
	 */
	@SuppressWarnings("unused")
	private IikoBizCustomersExchangeEvent() {
		// The parent no-arg constructor sets the imported revision to -1, which marks that no
		// import has happened yet.
		super();	
	}

	public IikoBizCustomersExchangeEvent(int lastExportedRevision, long lastImportedRevision,
			Date lastExchangeDate, Guid serverId) {
		// All four values pass unchanged to the parent.
		super(lastExportedRevision, lastImportedRevision, lastExchangeDate, serverId);
	}

}
