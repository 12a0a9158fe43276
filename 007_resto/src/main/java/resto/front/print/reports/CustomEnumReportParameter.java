package resto.front.print.reports;

import java.util.ArrayList;
import java.util.List;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Updatable;

/**
 * Параметр отчета, который представляет упорядоченный набор пар.
 */
@DataClass
public class CustomEnumReportParameter extends ReportParameter {

    /**
     * Значения параметра.
     */
    @Updatable
    private List<CustomEnumReportParameterValue> values = new ArrayList<>();

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CustomEnumReportParameter() {}
}
