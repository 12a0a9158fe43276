/*
 * Reads, rewinds and saves the stored exchange-state rows for cities export, nomenclature export
 * and customer exchange. resetExchangeEvent loads the row for the given exchange type, rewinds it
 * in memory and saves it through saveIikoNetExchangeEvent in the current Hibernate session. The
 * three reset*Event methods instead run bulk HQL statements on the tables directly.
 */
package resto.iikonet.dao;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.iikonet.IikoNetExchangeEvent;
import resto.iikonet.cities.IikoNetCitiesExportEvent;
import resto.iikonet.customers.CustomersExchangeEvent;
import resto.iikonet.customers.IikoBizCustomersExchangeEvent;
import resto.iikonet.nomenclature.IikoNetNomenclatureExportEvent;
import resto.iikonet.protocol.IikoBizExchangeType;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class IikoNetDao {

    @NotNull
    private final static RestoLogger LOG = RestoLogger.getLogger();

    public IikoNetDao() {
    }

    @UsesDB
    @Nullable
    public IikoNetCitiesExportEvent getIikoNetCitiesExportEvent() {
        return TypedCriteria.forClass(IikoNetCitiesExportEvent.class).uniqueResult();
    }

    @UsesDB
    @Nullable
    public CustomersExchangeEvent getIikoNetCustomersExchangeEvent() {
        // Queries the concrete iikoBiz subclass rather than the abstract CustomersExchangeEvent;
        // null means no customer exchange state is stored.
        return TypedCriteria.forClass(IikoBizCustomersExchangeEvent.class).uniqueResult();
    }

    @UsesDB(write = true)
    public void resetExchangeEvent(@NotNull IikoBizExchangeType exchangeType) {

        IikoNetExchangeEvent exchangeEvent = null;

        // Only customers, cities and nomenclature have a stored event; every other listed type
        // leaves exchangeEvent null, so the method does nothing for them.
        switch (exchangeType) {
            case CUSTOMERS_EXCHANGE:
                exchangeEvent = getIikoNetCustomersExchangeEvent();
                break;
            case CITY_EXPORT:
                exchangeEvent = getIikoNetCitiesExportEvent();
                break;
            case NOMENCLATURE_EXPORT:
                exchangeEvent = getIikoNetNomenclatureExportEvent();
                break;
            case DELIVERY_ORDERS:
                break;
            case ORGANIZATION_USERS:
                break;
            case PAYMENT_TYPES:
                break;
            case STOP_LISTS:
                break;
            case RMS_SETTINGS:
                break;
            case DELIVERY_SETTINGS:
                break;
            case MOBILE_DELIVERY:
                break;
            case OLAPS:
                break;
            case RABBIT_MQ:
                break;
            case EMPLOYEES_DATA:
                break;
            case EVENTS:
                break;
            case NOTICES:
                break;
            default:
                // Reached only for an enum constant not listed above; the method still returns
                // without saving anything.
                LOG.warn.format("Unknown exchangeType = %s", exchangeType.name());
                break;
        }

        // Also null when the matching row has not been created yet; in that case nothing is
        // inserted.
        if (exchangeEvent != null) {
            // Сбрасываем дату обмена и ревизии, чтобы обмен выполнился заново
            exchangeEvent.setLastExchangeDate(DateUtils.MIN_DATE);
            exchangeEvent.setLastExportedRevision(-1);
            // Unlike resetServer, this keeps the server id and only rewinds the date and
            // revisions; only customer events have an imported revision.
            if (exchangeEvent instanceof CustomersExchangeEvent) {
                ((CustomersExchangeEvent) exchangeEvent).setLastImportedRevision(-1);
            }
            saveIikoNetExchangeEvent(exchangeEvent);
        }
    }

    @UsesDB
    @Nullable
    public IikoNetNomenclatureExportEvent getIikoNetNomenclatureExportEvent() {
        return TypedCriteria.forClass(IikoNetNomenclatureExportEvent.class)
                .uniqueResult();
    }

    @UsesDB(write = true)
    public void saveIikoNetExchangeEvent(@NotNull IikoNetExchangeEvent exchangeEvent) {
        HibernateSession.get().saveOrUpdate(exchangeEvent);
    }

    /**
     * Чистит ревизию номенклатуры в iikoNetExchangeEvent. Чтоб точно
     * инициировать новую выгрузку.
     */
    @UsesDB(write = true)
    public void resetIikoNetNomenclatureExportEvent() {
        // Bulk update of every row that bypasses objects already loaded in the session; unlike
        // resetExchangeEvent, it leaves the exchange date untouched.
        HibernateSession.get().createQuery("update IikoNetNomenclatureExportEvent set lastExportedRevision = -1").executeUpdate();
    }

    @UsesDB(write = true)
    public void resetIikoNetCitiesExportEvent() {
        HibernateSession.get().createQuery("update IikoNetCitiesExportEvent set lastExportedRevision = -1").executeUpdate();
    }

    @UsesDB(write = true)
    public void resetIikoNetCustomersExchangeEvent() {
        // Deletes the customer state rather than rewinding it, so getIikoNetCustomersExchangeEvent
        // returns null until a new event is saved.
        HibernateSession.get().createQuery("delete from IikoBizCustomersExchangeEvent").executeUpdate();
    }

}
