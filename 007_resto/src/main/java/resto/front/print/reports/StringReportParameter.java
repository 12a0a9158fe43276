package resto.front.print.reports;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.db.Updatable;

/**
 * Параметр отчёта с типом значения {@link java.lang.String}
 */
@DataClass
public class StringReportParameter extends ReportParameter {

    /**
     * Значение по умолчанию для параметра, опциональный атрибут
     */
    @Updatable
    private String defaultValue;

    /**
     * Максимальная длина строки
     */
    @Updatable
    @DefaultNumber(255)
    private int maxLength = 255;

    /**
     * Framework no-arg constructor; maxLength defaults to 255 here and in the stored default, so
     * both paths agree.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected StringReportParameter() {
    }
}
