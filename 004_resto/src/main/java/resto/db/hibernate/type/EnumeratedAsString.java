/*
 * Marker interface with no members; implementing types carry only the tag.
 */
package resto.db.hibernate.type;

public interface EnumeratedAsString {}
