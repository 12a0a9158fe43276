package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.Updatable;

/**
 * Значение параметра кастомного перечисления.
 */
@DataClassEntityField
public class CustomEnumReportParameterValue {

    /**
     * Фиксированное название, передаваемое в отчет.
     */
    @Updatable
    private String name;

    /**
     * Отображаемое пользователю значение.
     */
    @Updatable
    private String label;

    /**
     * По умолчанию параметр будет равен этому значению.
     */
    @Updatable @DefaultBool(false)
    private boolean isDefault;
}
