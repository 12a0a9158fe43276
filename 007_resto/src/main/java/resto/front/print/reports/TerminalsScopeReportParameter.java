package resto.front.print.reports;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Updatable;

/**
 * Предопределённый параметр отчёта, определяющий, на каких терминалах надо учитывать данные отчёта.
 */
@DataClass
public class TerminalsScopeReportParameter extends ReportParameter {

    /**
     * Значение по умолчанию, по-умолчанию {@link TerminalsScopeReportParameterValue#ALL_TERMINALS}
     */
    @Updatable
    @NotNull
    private TerminalsScopeReportParameterValue defaultValue = TerminalsScopeReportParameterValue.ALL_TERMINALS;

    /**
     * Framework no-arg constructor; the field initializer still sets the default to all terminals,
     * so it is never null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected TerminalsScopeReportParameter() {}
}
