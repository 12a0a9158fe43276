/*
 * Data set row entity holding only the Guid passed to its public constructor.
 */
package resto.utils;

import resto.db.DataClass;
import resto.db.Entity;
import resto.db.Guid;

@DataClass
public class DataSetRow extends Entity {

    protected DataSetRow() {
    }

    public DataSetRow(Guid id) {
        super(id);
    }
}
