package resto.front.print.reports;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Updatable;

/**
 * Параметр отчета, который представляет из себя выбор типов контрагентов (сотрудник/гость/поставщик/...)
 */
@DataClass
public class CounteragentsReportParameter extends ReportParameter {

    /**
     * Тип контрагентов.
     */
    @Updatable @NotNull
    private CounteragentsReportParameterKind counteragentType = CounteragentsReportParameterKind.EMPLOYEE;

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CounteragentsReportParameter() {}
}
