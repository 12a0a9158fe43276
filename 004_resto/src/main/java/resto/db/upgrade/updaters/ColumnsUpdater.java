package resto.db.upgrade.updaters;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

/**
 * Changes a column of a table for an upgrade script: first fills its values, then sets its type
 * and nullability.
 * <pre>
 * new ColumnsUpdater(this).updateTable("T").column("c").makeNotNull().setType(type).fillWith("0").whereColumnIsNull().run();
 * </pre>
 */
public class ColumnsUpdater {

    @NotNull
    private final UpgradeScript script;
    private String table;
    private String column;
    private String type;
    private boolean notNull;
    private String fillExpression;
    private boolean onlyWhereColumnIsNull;

    public ColumnsUpdater(@NotNull UpgradeScript script) {
        this.script = script;
    }

    public ColumnsUpdater updateTable(@NotNull String table) {
        this.table = table;
        return this;
    }

    public ColumnsUpdater column(@NotNull String column) {
        this.column = column;
        return this;
    }

    public ColumnsUpdater makeNotNull() {
        this.notNull = true;
        return this;
    }

    public ColumnsUpdater setType(@NotNull String type) {
        this.type = type;
        return this;
    }

    /**
     * SQL expression the column is set to, such as "0".
     */
    public ColumnsUpdater fillWith(@NotNull String expression) {
        this.fillExpression = expression;
        return this;
    }

    /**
     * Only rows where the column is null are filled.
     */
    public ColumnsUpdater whereColumnIsNull() {
        this.onlyWhereColumnIsNull = true;
        return this;
    }

    public void run() {
        // The fill runs before the type change, so a column made NOT NULL has no null rows left
        // when the fill covers them.
        if (fillExpression != null) {
            // The table, column and expression go into the SQL text as they are. The expression is
            // SQL, so a text value needs its own quotes, as in "'none'".
            String sql = "UPDATE " + table + " SET " + column + " = " + fillExpression
                    + (onlyWhereColumnIsNull ? " WHERE " + column + " IS NULL" : "");
            int rows = script.executeUpdate(sql);
            script.log().info.format("%s.%s: %d rows filled with %s", table, column, rows, fillExpression);
        }
        // Without setType the column's type and nullability are not touched, so makeNotNull alone
        // changes nothing.
        if (type != null) {
            // The last argument is nullability: the column is nullable unless makeNotNull was
            // called.
            DBUtil.createOrAlterColumn(script.getConnection(), table, column, type, !notNull);
        }
    }
}
