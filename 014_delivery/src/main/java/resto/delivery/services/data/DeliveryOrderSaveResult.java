/*
 * Reports a save outcome: setConflict stores a message and raises the flag that isInConflict
 * returns.
 */
package resto.delivery.services.data;

import resto.db.DataClass;

@DataClass
public class DeliveryOrderSaveResult
{
    /**
     * Starts false, and nothing shown here clears it once set.
     */
    private boolean hasConflict;

    private String conflictMessage;

    public void setConflict( String conflictMessage )
    {
        this.conflictMessage = conflictMessage;
        hasConflict = true;
    }

    public boolean isInConflict()
    {
        return hasConflict;
    }
}
