package resto.caller;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object that records when and by whom it was created and last changed.
 */
public interface WithOperationInfo {

    /**
     * Never null, while the modification record may be absent.
     */
    @NotNull
    OperationInfo getCreatedInfo();

    void setCreatedInfo(@NotNull OperationInfo createdInfo);

    @Nullable
    OperationInfo getModifiedInfo();

    void setModifiedInfo(@Nullable OperationInfo modifiedInfo);
}
