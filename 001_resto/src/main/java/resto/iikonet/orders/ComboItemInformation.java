/*
 * Value holder for an item that is part of a combo, with three non-null ids for the combo, its
 * source and the group. There are no setters, so the ids stay as the constructor set them.
 */
package resto.iikonet.orders;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ComboItemInformation {
    @NotNull
    private UUID comboId;
    @NotNull
    private UUID comboSourceId;
    @NotNull
    private UUID groupId;

    public ComboItemInformation(
        @NotNull UUID comboId,
        @NotNull UUID comboSourceId,
        @NotNull UUID groupId
    ) {
        this.comboId = comboId;
        this.comboSourceId = comboSourceId;
        this.groupId = groupId;
    }

    @NotNull
    public UUID getComboId() {
        return comboId;
    }

    @NotNull
    public UUID getComboSourceId() {
        return comboSourceId;
    }

    @NotNull
    public UUID getGroupId() {
        return groupId;
    }
}
