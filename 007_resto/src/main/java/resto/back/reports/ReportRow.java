/*
 * A data set row carrying a report's layout data: nesting level, alignment code, row type, week
 * and month separator flags, anchor and divider.
 */
package resto.back.reports;

import resto.db.DataClass;
import resto.db.Guid;
import resto.utils.DataSetRow;

@DataClass
public class ReportRow extends DataSetRow {
    /**
     * ReportToHTML indents the first visible cell by three non-breaking spaces per level, so level
     * 2 gives six.
     */
    private int level;
    private int aligment;
    private ReportRowType type;
    private boolean weekSeparator = false;
    private boolean monthSeparator = false;
    /**
     * Anchor and divider default to NONE rather than null.
     */
    private RowAnchor anchor = RowAnchor.NONE;
    private Divider divider = Divider.NONE;

    protected ReportRow() {
    }

    /**
     * Each row built this way gets a new Guid as its data set row id.
     */
    public ReportRow(int level, int aligment, ReportRowType type) {
        super(Guid.next());
        this.level = level;
        this.aligment = aligment;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public int getAligment() {
        return aligment;
    }

    public ReportRowType getType() {
        return type;
    }

    public boolean getWeekSeparator() { return weekSeparator; };
    public void setWeekSeparator(boolean weeekSeparator) { this.weekSeparator = weeekSeparator;}

    public boolean getMonthSeparator() { return monthSeparator; };
    public void setMonthSeparator(boolean monthSeparator) { this.monthSeparator = monthSeparator;}

    public RowAnchor getAnchor() { return anchor; }
    public void setAnchor(RowAnchor anchor) { this.anchor = anchor;}

    public Divider getDivider() {
        return divider;
    }
    public void setDivider(Divider divider) {
        this.divider = divider;
    }
}
