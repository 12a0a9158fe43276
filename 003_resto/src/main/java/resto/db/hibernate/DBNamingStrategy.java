package resto.db.hibernate;

import org.hibernate.AssertionFailure;
import org.hibernate.cfg.EJB3NamingStrategy;
import org.hibernate.util.StringHelper;

/**
 * Имена таблиц и столбцов по умолчанию: как в JPA, но столбцы вложенных (embedded) объектов
 * получают полный путь свойства, в котором точки заменены подчёркиваниями, с сохранением регистра:
 * "problem.hasProblem" gives "problem_hasProblem", and an element of the collection "phones"
 * gives "phones_element_phoneNumber".
 */
public class DBNamingStrategy extends EJB3NamingStrategy {

    /**
     * Hibernate's path segment for the element of an element collection.
     */
    private static final String COLLECTION_ELEMENT = "collection&&element";

    private static String addUnderscores(String propertyPath) {
        // The element segment is replaced before the dots:
        // "phones.collection&&element.phoneNumber" becomes "phones.element.phoneNumber", then
        // "phones_element_phoneNumber".
        return propertyPath.replace(COLLECTION_ELEMENT, "element").replace('.', '_');
    }

    @Override
    public String propertyToColumnName(String propertyName) {
        return addUnderscores(propertyName);
    }

    @Override
    public String collectionTableName(String ownerEntity, String ownerEntityTable, String associatedEntity,
                                      String associatedEntityTable, String propertyName) {
        // Owner table plus either the associated table or, for an element collection, the property
        // path. Owner "Customer" with property "phones" gives "Customer_phones".
        return tableName(ownerEntityTable + '_'
                + (associatedEntityTable != null ? associatedEntityTable : addUnderscores(propertyName)));
    }

    @Override
    public String foreignKeyColumnName(String propertyName, String propertyEntityName, String propertyTableName,
                                       String referencedColumnName) {
        // The property path wins over the table name; having neither means the mapping is
        // incomplete.
        String header = propertyName != null ? addUnderscores(propertyName) : propertyTableName;
        if (header == null) {
            throw new AssertionFailure("NamingStrategy not properly filled");
        }
        // For example, "owner.address" and "id" give "owner_address_id".
        return columnName(header + '_' + referencedColumnName);
    }

    /**
     * The full property path, so columns of two embedded objects of one class stay apart.
     */
    @Override
    public String logicalColumnName(String columnName, String propertyName) {
        return StringHelper.isNotEmpty(columnName) ? columnName : propertyName;
    }

    @Override
    public String logicalCollectionTableName(String tableName, String ownerEntityTable, String associatedEntityTable,
                                             String propertyName) {
        if (tableName != null) {
            return tableName;
        }
        // Unlike the physical name, the logical name keeps the dots of the property path.
        return ownerEntityTable + '_' + (associatedEntityTable != null ? associatedEntityTable : propertyName);
    }

    @Override
    public String logicalCollectionColumnName(String columnName, String propertyName, String referencedColumn) {
        // For example, property "items" and column "id" give "items_id".
        return StringHelper.isNotEmpty(columnName) ? columnName : propertyName + '_' + referencedColumn;
    }
}
