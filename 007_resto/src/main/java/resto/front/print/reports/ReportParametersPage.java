package resto.front.print.reports;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Updatable;

/**
 * Страница параметров отчета.
 */
@DataClassEntityField
public class ReportParametersPage {

    /**
     * Название страницы, используемое в качестве служебной информации.
     */
    @Updatable @NotNull
    private String name;

    /**
     * Рекомендации к полям, которые будут показаны при заполнении параметров
     */
    @Updatable
    private String prompt;

    /**
     * Список параметров отчета.
     */
    @Updatable
    private List<ReportParameter> parameters = new ArrayList<>();

    // для поддержки оберток в Sharp
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ReportParametersPage() {
        // An object made through this constructor starts with no name, so the name must be
        // assigned before it is read as @NotNull.
        name = null;
    }
}
