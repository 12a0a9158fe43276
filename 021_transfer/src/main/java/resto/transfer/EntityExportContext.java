/*
 * Base ExportContext that derives integer keys from the string keys its subclasses provide, always
 * exports write-off orders, and returns the non-cash payment type given at construction.
 */
package resto.transfer;

import resto.db.PersistedEntity;
import resto.front.payment.NonCashPaymentType;

public abstract class EntityExportContext implements ExportContext {
    private NonCashPaymentType iikoNetPaymentType;

    protected EntityExportContext(NonCashPaymentType iikoNetPaymentType) {
        this.iikoNetPaymentType = iikoNetPaymentType;
    }

    @Override
    public Integer getIntegerExternalKey(PersistedEntity entity) {
        String val = getExternalKey(entity);
        if (val == null) {
            return null;
        } else {
            // Integer.valueOf throws NumberFormatException for a non-numeric key such as "A1".
            return Integer.valueOf(val);
        }
    }

    @Override
    public Integer getIntegerExternalKey(PersistedEntity entity, ExportNotFoundBehavior behavior) {
        String val = getExternalKey(entity, behavior);
        // Same conversion for the overload that takes an ExportNotFoundBehavior; a null key stays
        // null.
        return val != null ? Integer.valueOf(val) : null;
    }

    @Override
    public boolean exportWriteoffOrders() {
        return true;
    }

    @Override
    public NonCashPaymentType getIikoNetPaymentType() {
        return this.iikoNetPaymentType;
    }
}
