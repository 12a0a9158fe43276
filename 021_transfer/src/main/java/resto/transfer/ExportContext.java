/*
 * Defines what an exporter queries to turn entities into external keys, mapping descriptions and
 * external types. It also reads export settings such as the conception, the non-cash payment type
 * and whether write-off orders are exported.
 */
package resto.transfer;

import org.jetbrains.annotations.Nullable;

import resto.config.Conception;
import resto.db.PersistedEntity;
import resto.front.payment.NonCashPaymentType;

public interface ExportContext {
    @Nullable
    String getExternalKey(PersistedEntity entity);

    @Nullable
    Integer getIntegerExternalKey(PersistedEntity entity);

    /**
     * behavior chooses what happens when no key is found: return null, throw, or return a default
     * value.
     */
    @Nullable
    String getExternalKey(PersistedEntity entity, ExportNotFoundBehavior behavior);

    @Nullable
    Integer getIntegerExternalKey(PersistedEntity entity, ExportNotFoundBehavior behavior);

    @Nullable
    String getMappingDescription(PersistedEntity entity);

    @Nullable
    String getMappingExternalType(PersistedEntity entity);

    <T extends PersistedEntity> boolean existExternalKey(Class<T> entityClass, String externalKey);

    boolean exportWriteoffOrders();

    @Nullable
    Conception getConception();

    @Nullable
    NonCashPaymentType getIikoNetPaymentType();

    boolean isRKeeper();
}
