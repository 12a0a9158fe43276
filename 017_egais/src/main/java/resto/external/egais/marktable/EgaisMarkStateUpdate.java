/*
 * Immutable data holder that carries a list of mark states together with a revision number and a
 * full-update flag, all exposed only through getters. The constructor keeps the list reference
 * exactly as given, so later changes the caller makes to that list show through getMarkStates().
 */
package resto.external.egais.marktable;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.collect.CollectionsUtil;

@DataClass
public class EgaisMarkStateUpdate {
    private final boolean fullUpdate;
    private final int revisionTo;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final List<EgaisMarkState> markStates;

    /**
     * Framework-only constructor. It defaults to a full update at revision 0 with a null list.
     */
    @ConstructorWithoutArgs
    protected EgaisMarkStateUpdate() {
        fullUpdate = true;
        revisionTo = 0;
        markStates = null;
    }

    public EgaisMarkStateUpdate(boolean fullUpdate, int revisionTo,
                                @org.jetbrains.annotations.NotNull List<EgaisMarkState> markStates) {
        this.fullUpdate = fullUpdate;
        this.revisionTo = revisionTo;
        this.markStates = markStates;
    }

    public boolean isFullUpdate() {
        return fullUpdate;
    }

    public int getRevisionTo() {
        return revisionTo;
    }

    @org.jetbrains.annotations.NotNull
    public List<EgaisMarkState> getMarkStates() {
        return markStates;
    }

    /**
     * Logs only the size of the list, via tryGetSize, and not its elements, so large batches do
     * not flood the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fullUpdate", fullUpdate)
                .add("revisionTo", revisionTo)
                .add("markStates.size", CollectionsUtil.tryGetSize(markStates))
                .toString();
    }

}
