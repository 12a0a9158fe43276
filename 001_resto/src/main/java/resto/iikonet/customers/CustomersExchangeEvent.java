package resto.iikonet.customers;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.iikonet.IikoNetExchangeEvent;

/**
 * Сущность, хранящая информацию о параметрах последнего обмена
 * гостями с IikoNet.
 */

@Entity
@AccessType("field")
@Inheritance
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public abstract class CustomersExchangeEvent extends IikoNetExchangeEvent {

	/**
	 * номер последней импортированной ревизии гостей, -1 если импорта ещё не было
	 */
	private long lastImportedRevision;

	/**
	 * A new event starts with the import revision at -1, the marker for "no import has happened
	 * yet".
	 */
	protected CustomersExchangeEvent() {
		super();		
		lastImportedRevision = -1;
	}

	/**
	 * The caller's revisions are stored as given, so -1 still means "nothing imported yet" here,
	 * as in the no-argument constructor.
	 */
	protected CustomersExchangeEvent(int lastExportedRevision, long lastImportedRevision,
			Date lastExchangeDate, Guid serverId) {
		super(lastExportedRevision, lastExchangeDate, serverId);
		this.lastImportedRevision = lastImportedRevision;
	}
	
	/**
	 * Сбрасывает текущее состояние обмена.
	 * @param newServerId новый идентификатор сервера
	 */
	@Override
	public void resetServer(@NotNull Guid newServerId) {
		// The parent reset runs first, then the import revision goes back to -1, so the next
		// exchange with the new server imports from the start.
		super.resetServer(newServerId);
		this.lastImportedRevision = -1;
	}
	
		
	/**
	 * @return номер последней импортированной ревизии гостей
	 */
	public long getLastImportedRevision() {
		return lastImportedRevision;
	}	
	
	public void setLastImportedRevision(long newRevision) {
		this.lastImportedRevision = newRevision;
	}	
}
