/*
 * Lists the interval lengths offered for splitting an analysis period (day, week and month), each
 * declared with a display label.
 */
package resto.back.sales.analysis;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum XyzAnalysisInterval implements LocalizableName {

    DAY("День"),

    WEEK("Неделя"),

    MONTH("Месяц");

    XyzAnalysisInterval(String name) {

    }
}
