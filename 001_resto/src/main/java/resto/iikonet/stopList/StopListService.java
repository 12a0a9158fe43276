/*
 * Builds the delivery stop list for iikoBiz. getDeliveryStopList runs the work inside a Hibernate
 * session and loads the external product hierarchy. It then reads all non-deleted stop-list
 * entries through the DAO and turns each into a flat DeliveryStopListItem tagged with its
 * department's CRM id. Entries for deleted or unregistered terminals, and for products outside the
 * external hierarchy, are skipped, while missing configuration makes the whole request fail.
 */
package resto.iikonet.stopList;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.store.Product;
import resto.back.store.api.ExternalHierarchy;
import resto.chain.corporation.DepartmentEntity;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.delivery.stopList.dao.DeliveryStopListItemDao;
import resto.delivery.terminal.DeliveryTerminal;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.rpc.UsesDB;

/**
 * Сервис умеющий, возваращать стоп листы
 * {@link StopListService#getDeliveryStopList()}
 * 
 */

public class StopListService {

	@NotNull
	private final DeliveryStopListItemDao stopListItemDao;

	@NotNull
	private final EntityManager entityManager;

	/**
	 * Конструктор
	 * 
	 * @param stopListItemDao
	 *            Объект доступа к базе
	 */
	public StopListService(@NotNull DeliveryStopListItemDao stopListItemDao, @NotNull EntityManager entityManager) {
		this.stopListItemDao = stopListItemDao;
		this.entityManager = entityManager;
	}

	/**
	 * Возвращает актуальный стоп лист.
	 * 
	 * 
	 * @return стоп лист
	 */
	@UsesDB(requiresSync = false, write = false)
	@NotNull
    public DeliveryStopListResponse getDeliveryStopList() {

        // HibernateSession.exec wraps the internal method, so the entity manager and DAO lookups
        // below run within the session it provides.
        return HibernateSession.exec(this::getDeliveryStopListInternal);
	}

	private DeliveryStopListResponse getDeliveryStopListInternal() {

	    // Without the external hierarchy nothing can be exported, so the request fails instead of
	    // returning an empty list.
	    final ExternalHierarchy externalHierarchy = this.entityManager.get(ExternalHierarchy.class, ExternalHierarchy.EXTERNAL_HIERARCHY_ID);
	    if (externalHierarchy == null) {
            throw new IikoBizRequestProcessException("External products list is empty. Restaurant should create product for external export");
        }

        final Collection<resto.delivery.stopList.DeliveryStopListItem> stopListItems = this.stopListItemDao.getAllNotDeletedDeliveryStopListItems(-1);
        final DeliveryStopListResponse result = new DeliveryStopListResponse();

        Set<Product> products = externalHierarchy.getAllProducts();

        for (resto.delivery.stopList.DeliveryStopListItem stopListItem : stopListItems) {
            final DeliveryTerminal deliveryTerminal = stopListItem.getDeliveryTerminal();

            // This skip comes before the department checks, so a deleted or unregistered terminal
            // with broken department data does not fail the request.
            if (deliveryTerminal.isDeleted() || !deliveryTerminal.isRegistered()) {
                continue;
            }

            // A registered terminal without a department aborts the whole response instead of
            // dropping just that entry.
            if (deliveryTerminal.getDepartmentEntityId() == null) {
                throw RestoException.format("Delivery Terminal %s have null department", deliveryTerminal.getName());
            }

            final DepartmentEntity department =
                    this.entityManager.getStrict(resto.chain.corporation.DepartmentEntity.class, deliveryTerminal.getDepartmentEntityId());

            // A CRM id that is null, empty or whitespace also aborts the request, because every
            // exported item carries it.
            if (StringUtils.isBlank(department.getCrmId())) {
                throw new IikoBizRequestProcessException(String.format(
                        "CrmId is not set for department %s (%s), which delivery terminal '%s' (%s) belongs to.",
                        department.getName(),
                        department.getId(),
                        deliveryTerminal.getName(),
                        deliveryTerminal.getId()));
            }

            // A null product set turns this filter off and keeps every entry. The department
            // checks run earlier, so an entry for a product outside the hierarchy can still fail
            // the request.
            if(products != null && !products.contains(stopListItem.getProduct())) {
                continue;
            }

            // Product and terminal ids are converted to java UUIDs, and the terminal id is taken
            // from the stop-list entry itself.
            result.getItems().add(new DeliveryStopListItem(
                    department.getCrmId(),
                    stopListItem.getBalance(),
                    stopListItem.getProduct().getId().toUUID(),
                    stopListItem.getDeliveryTerminalId().toUUID()));
        }

        return result;
	}

}
