/*
 * Flag sets for expanding a report tree node, passed in the order appendSelf, appendOpening,
 * appendChildren, increaseLevel. For example, ONLY_TOTAL appends just the node itself, while
 * ONLY_CHILDREN appends only its children without raising their level.
 */
package resto.back.reports;

public enum NodeExpandMode {
    DEFAULT(true, true, true, true), ONLY_TOTAL(true, false, false, false),
    ONLY_CHILDREN(false, false, true, false),
    NO_ROOT(true,false,true,true),
    ONLY_CHILDREN_LEVEL(false,false,true,true)
    ;

    private boolean appendSelf;
    private boolean appendOpening;
    private boolean appendChildren;
    private boolean increaseLevel;

    /**
     * Assignment order differs from parameter order, but each flag lands in its own field.
     */
    NodeExpandMode(boolean appendSelf, boolean appendOpening, boolean appendChildren, boolean increaseLevel) {
        this.appendOpening = appendOpening;
        this.appendSelf = appendSelf;
        this.appendChildren = appendChildren;
        this.increaseLevel = increaseLevel;
    }

    public boolean isAppendOpening() {
        return appendOpening;
    }

    public boolean isAppendSelf() {
        return appendSelf;
    }

    public boolean isAppendChildren() {
        return appendChildren;
    }

    public boolean isIncreaseLevel() {
        return increaseLevel;
    }
}
