/*
 * Mutable holder pairing a removal type with a free-text comment, built empty and then filled
 * through its setters.
 */
package resto.frontDelivery.dto.order;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.frontDelivery.dto.removalType.RemovalTypeDto;

@DataClass
public class DeletionMethodDto {

    /**
     * Starts null, so getRemovalType returns null until setRemovalType has been called.
     */
    @NotNull
    private RemovalTypeDto removalType = null;

    /**
     * Carries no nullness annotation and may stay null.
     */
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    public DeletionMethodDto() {
    }

    @NotNull
    public RemovalTypeDto getRemovalType() {
        return removalType;
    }

    public void setRemovalType(@NotNull RemovalTypeDto removalType) {
        this.removalType = removalType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
