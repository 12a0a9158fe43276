/*
 * A named group of report columns with an optional text alignment and a visibility flag; columns
 * are kept in insertion order.
 */
package resto.back.reports;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.utils.Exceptions;

@DataClass
public class ReportBand {

    /**
     * Null means no alignment is set for the band.
     */
    private TextAligment aligment = null;
    private String name;
    @NotNull
    private List<ReportColumn> columns;
    private boolean visible = true;

    protected ReportBand() {
    }

    public ReportBand(String name) {
        columns = new ArrayList<ReportColumn>();
        this.name = name;
    }

    /**
     * Returns the same column, so a caller can add and configure it in one expression.
     */
    public ReportColumn addColumn(@org.jetbrains.annotations.NotNull ReportColumn column) {
        columns.add(column);
        return column;
    }

    public void removeColumn(@org.jetbrains.annotations.NotNull ReportColumn column) {
        // Removes the first column equal to the argument and throws an illegal argument exception
        // when none matches, so removing the same column twice throws.
        if (!columns.remove(column)) {
            throw Exceptions.illegalArgument("Column not found: %s", column);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public TextAligment getAligment() {
        return aligment;
    }

    public void setAligment(TextAligment aligment) {
        this.aligment = aligment;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
