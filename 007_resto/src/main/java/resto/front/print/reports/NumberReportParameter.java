package resto.front.print.reports;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.db.Updatable;

/**
 * Параметр отчета, который представляет число нужного типа.
 */
@DataClass
public class NumberReportParameter extends ReportParameter {

    /**
     * Вид параметра.
     * @see NumberReportParameterKind
     */
    @Updatable @NotNull
    private NumberReportParameterKind parameterKind;

    /**
     * Значение по умолчанию.
     */
    @Updatable @DefaultNumber(0)
    private BigDecimal defaultValue = BigDecimal.ZERO;

    /**
     * Минимальное значение.
     */
    @Updatable @DefaultNumber(0)
    private BigDecimal minValue = BigDecimal.ZERO;

    /**
     * Максимальное значение.
     */
    @Updatable
    private BigDecimal maxValue;

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected NumberReportParameter() {}
}
