package resto.front.print.reports;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Updatable;

/**
 * Параметр отчета, который представляет из себя выбор периода.
 */
@DataClass
public class DateTimePeriodReportParameter extends ReportParameter {

    /**
     * Значение по умолчанию.
     */
    @Updatable @NotNull
    private DateTimePeriodReportParameterValue defaultValue = DateTimePeriodReportParameterValue.CAFE_SESSION;

    /**
     * Выводить ли кроме даты выбор времени.
     */
    @Updatable @DefaultBool(false)
    private boolean showTimeEditor;

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DateTimePeriodReportParameter() {}
}
