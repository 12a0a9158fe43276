package resto.front.print.reports;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Updatable;

/**
 * Параметр отчета, который представляет из себя флаг с типом Boolean.
 */
@DataClass
public class BooleanReportParameter extends ReportParameter {

    /**
     * Значение по умолчанию.
     */
    @Updatable @DefaultBool(false)
    private boolean defaultValue;

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected BooleanReportParameter() {}
}
