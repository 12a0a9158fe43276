package resto.back.reports;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoReportResources;

/**
 * A node of a tree report (balance, profit and loss): its name, parent, sort key among its
 * siblings, how it is shown, whether its rows link to an account and whether its value is
 * subtracted from the parent. Nodes are equal by id; a node made from a resource key has the id
 * named after that key.
 */
public class TreeReportNode implements Comparable<TreeReportNode> {

    /**
     * Not final: equals, hashCode and compareTo all use it, so changing it while the node sits in
     * a hash or sorted collection loses the node there.
     */
    @NotNull
    private Guid id;
    @NotNull
    private final LocalizableValue name;
    @Nullable
    private final TreeReportNode parent;
    @Nullable
    private final Comparable<?> sortKey;
    @NotNull
    private final NodeExpandMode expandMode;
    /** Rows of the node link to an account; nodes without a link are groups. */
    private final boolean hyperlink;
    private final boolean negate;

    public TreeReportNode(@NotNull Guid id, @NotNull String name, @Nullable TreeReportNode parent,
                          @Nullable Comparable<?> sortKey, @NotNull NodeExpandMode expandMode,
                          boolean hyperlink, boolean negate) {
        this(id, new LocalizableValue(name), parent, sortKey, expandMode, hyperlink, negate);
    }

    public TreeReportNode(@NotNull LocalizedMessages resource, @NotNull String name, @Nullable TreeReportNode parent,
                          @Nullable Comparable<?> sortKey, @NotNull NodeExpandMode expandMode,
                          boolean hyperlink, boolean negate) {
        // Only the id comes from the resource; two nodes made from the same resource key are equal
        // whatever their names.
        this(Guid.named(resource.getResId()), new LocalizableValue(name), parent, sortKey, expandMode, hyperlink, negate);
    }

    private TreeReportNode(@NotNull Guid id, @NotNull LocalizableValue name, @Nullable TreeReportNode parent,
                           @Nullable Comparable<?> sortKey, @NotNull NodeExpandMode expandMode,
                           boolean hyperlink, boolean negate) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.sortKey = sortKey;
        this.expandMode = expandMode;
        this.hyperlink = hyperlink;
        this.negate = negate;
    }

    @NotNull
    public Guid getId() {
        return id;
    }

    public void setId(@NotNull Guid id) {
        this.id = id;
    }

    @NotNull
    public LocalizableValue getName() {
        return name;
    }

    /** Name of the row that shows the node's own value beside its children. */
    public String getNameOther() {
        return LocalizationUtil.getMessage(RestoReportResources.TreeReport_others, name.getValue());
    }

    /** Name of the total row of the node's group. */
    public String getNameTotal() {
        return LocalizationUtil.getMessage(RestoReportResources.TreeReport_total, name.getValue());
    }

    @Nullable
    public TreeReportNode getParent() {
        return parent;
    }

    @NotNull
    public NodeExpandMode getExpandMode() {
        return expandMode;
    }

    /** Children of a node shown without its own header row are not shifted right. */
    public boolean isAligmentIncreased() {
        return expandMode.isAppendSelf();
    }

    public boolean isGroup() {
        return !hyperlink;
    }

    public boolean isNegate() {
        return negate;
    }

    /**
     * Siblings are ordered by sort key (nulls first, keys of different types by type name), then by
     * id, so that distinct nodes never compare equal.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public int compareTo(@NotNull TreeReportNode o) {
        int result;
        if (sortKey == null || o.sortKey == null) {
            // Two null keys are equal; a null key sorts before any non-null one.
            result = sortKey == o.sortKey ? 0 : sortKey == null ? -1 : 1;
        } else if (sortKey.getClass() == o.sortKey.getClass()) {
            result = ((Comparable) sortKey).compareTo(o.sortKey);
        } else {
            // Keys of different classes are ordered by class name, so an Integer key sorts before
            // a String key ("java.lang.Integer" < "java.lang.String").
            result = sortKey.getClass().getName().compareTo(o.sortKey.getClass().getName());
        }
        // Ties are broken by id, so different nodes in a sorted set do not replace each other.
        return result != 0 ? result : id.compareTo(o.id);
    }

    @Override
    public boolean equals(Object o) {
        // Name, parent, sort key and flags take no part.
        return o instanceof TreeReportNode && id.equals(((TreeReportNode) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, matching equals.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return name.getValue();
    }
}
