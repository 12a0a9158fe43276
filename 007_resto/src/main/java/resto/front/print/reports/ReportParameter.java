package resto.front.print.reports;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.Updatable;

/**
 * Базовый параметр для отчетов.
 */
@DataClassEntityField
public abstract class ReportParameter {
    /**
     * Название, связанное с параметром.
     */
    @Updatable @NotNull
    private String name;

    /**
     * Подпись к полю, показываемая пользователю.
     */
    @Updatable @NotNull
    private String label;

    /**
     * Флаг, указывающий на то, что введенное значение нужно сохранить.
     */
    @Updatable @DefaultBool(false)
    private boolean persistent;
}
