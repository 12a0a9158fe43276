/*
 * Mutable holder for one product size being uploaded: an optional id and name, a deletion flag, a
 * required scale id and short name, and an integer priority. The constructor fills every field,
 * and each field has a plain getter and setter with no checks or derived values. The NotNull marks
 * on the scale id and short name are therefore promises that callers must keep; nothing here
 * enforces them.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductSizeUpload {

    @Nullable
    private UUID id;
    @Nullable
    private String name;
    private boolean isDeleted;
    @NotNull
    private UUID productScaleId;
    @NotNull
    private String shortName;
    private int priority;

    public ProductSizeUpload(@Nullable final UUID id,
                             @Nullable final String name,
                             final boolean isDeleted,
                             final UUID productScaleId,
                             final String shortName,
                             final int priority) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
        this.productScaleId = productScaleId;
        this.shortName = shortName;
        this.priority = priority;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public UUID getId() {
        return id;
    }

    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    /**
     * Boolean accessors use the is/set prefix pair, so JavaBean-style tools see this property as
     * deleted rather than isDeleted.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    @NotNull
    public UUID getProductScaleId() {
        return productScaleId;
    }

    public void setProductScaleId(UUID productScaleId) {
        this.productScaleId = productScaleId;
    }

    @NotNull
    public String getShortName() {
        return shortName;
    }

    public void setShortName(@NotNull String shortName) {
        this.shortName = shortName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
