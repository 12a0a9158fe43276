/*
 * Describes one column of a data set as an entity with its own Guid, a name and a ColumnType. The
 * name and type are serialised to JSON under the keys "name" and "type".
 */
package resto.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

import resto.db.DataClass;
import resto.db.Entity;
import resto.db.Guid;

@DataClass
public class DataSetColumn extends Entity implements Named {

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private ColumnType type;

    protected DataSetColumn() {
    }

    public DataSetColumn(String name, ColumnType type) {
        // Each column created through this constructor gets a new identifier from Guid.next(),
        // independent of its name or type.
        super(Guid.next());
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    @Override
    protected String toStringOverride() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setType(ColumnType type) {
        this.type = type;
    }
}
