/*
 * Creates the FieldConverter an XMLConverter uses for one field type.
 */
package resto.db;

import java.lang.reflect.Type;

public interface FieldConverterFactory {
    public <TEntity extends Entity, SId> FieldConverter<TEntity, SId> createConverter(XMLConverter<TEntity, SId> converter, Type type);
}
