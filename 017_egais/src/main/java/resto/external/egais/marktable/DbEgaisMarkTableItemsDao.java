/*
 * Persists mark table items through the generic time-table item DAO, handing it the item class and
 * a criteria builder for the item key.
 */
package resto.external.egais.marktable;

import resto.back.timetable.DbTimeTableItemDao;

public class DbEgaisMarkTableItemsDao extends DbTimeTableItemDao<EgaisMarkTableItemKey, EgaisMarkTableItem> {

    public DbEgaisMarkTableItemsDao() {
        super(EgaisMarkTableItem.class, new EgaisMarkTableItemCriteriaBuilder());
    }
}
