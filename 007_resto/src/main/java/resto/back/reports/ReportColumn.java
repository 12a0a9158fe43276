/*
 * A data set column extended with display, layout, sorting, grouping and summary settings for a
 * report. Each setting is a plain field with a getter, a setter and a default set at declaration.
 * ReportToHTML reads displayable, code and the inherited type and name when it renders a table.
 */
package resto.back.reports;

import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNumber;
import resto.utils.ColumnType;
import resto.utils.DataSetColumn;

@DataClass
public class ReportColumn extends DataSetColumn {

    /**
     * ReportToHTML skips columns with this set to false, both in the header and in every row.
     */
    private boolean displayable = true;
    private boolean resizable  = true;
    private boolean moveable   = true;
    private boolean sortable   = false;
    private TextAligment aligment = null;
    /**
     * The two-argument constructor sets this to an empty string. ReportToHTML appends it to the
     * CSS class prefix reportColumn_, so an empty code still yields the class reportColumn_; only
     * a null code adds no class.
     */
    private String code;
    private boolean autoWidth = false;
    private ReportColumnOrder sortOrder = ReportColumnOrder.DEFAULT;
    /**
     * Both indexes start at -1, the same value the groupIndex annotation gives as its default.
     */
    private int sortIndex = -1;
    @DefaultNumber(-1)
    private int groupIndex = -1;
    private boolean showHeader = true;
    @DefaultBool(false)
    private boolean showTotalSum = false;
    @DefaultBool(false)
    private boolean showGroupSum = false;
    @DefaultBool(false)
    private boolean summaryCustom = false;

    /**
     * The no-argument constructor leaves code null.
     */
    protected ReportColumn() {
    }

    public ReportColumn(String name, ColumnType type) {
        this(name, type, "");
    }

    public ReportColumn(String name, ColumnType type, String code) {
        super(name, type);
        this.code = code;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    /**
     * The parameter is named visibleColumn but sets the displayable flag.
     */
    public void setDisplayable(boolean visibleColumn) {
        this.displayable = visibleColumn;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public TextAligment getAligment() {
        return aligment;
    }

    public void setAligment(TextAligment aligment) {
        this.aligment = aligment;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public boolean isAutoWidth() {
        return autoWidth;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public ReportColumnOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(ReportColumnOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean isShowTotalSum() {
        return showTotalSum;
    }

    public void setShowTotalSum(boolean showTotalSum) {
        this.showTotalSum = showTotalSum;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public boolean isShowGroupSum() {
        return showGroupSum;
    }

    public void setShowGroupSum(boolean showGroupSum) {
        this.showGroupSum = showGroupSum;
    }

    public boolean isSummaryCustom() {
        return summaryCustom;
    }

    public void setSummaryCustom(boolean summaryCustom) {
        this.summaryCustom = summaryCustom;
    }
}
