package resto.back.reports.alcohol;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Отчет об алкогольной продукции.
 * Содержит все возможные информации об обороте,
 * приходе и расходе алкогольной продукции.
 */
@DataClass
public class AlcoholReport {

    /** Отчет об обороте алкогольной продукции. */
    @NotNull
    private final AlcoholTurnoverReport turnoverReport;

    /** Отчет о приходе алкогольной продукции. */
    @NotNull
    private final AlcoholIncomeReport incomeReport;

    /** Отчет о расходе алкогольной продукции. */
    @NotNull
    private final AlcoholReturnReport returnReport;


    /**
     * Fills every part with an empty report, so the getters never return null when nothing was
     * built.
     */
    public AlcoholReport() {
        this(new AlcoholTurnoverReport(), new AlcoholIncomeReport(), new AlcoholReturnReport());
    }

    public AlcoholReport(
            @NotNull AlcoholTurnoverReport turnoverReport,
            @NotNull AlcoholIncomeReport incomeReport,
            @NotNull AlcoholReturnReport returnReport
    ) {
        this.turnoverReport = turnoverReport;
        this.incomeReport = incomeReport;
        this.returnReport = returnReport;
    }

    @NotNull
    public AlcoholTurnoverReport getTurnoverReport() {
        return turnoverReport;
    }

    @NotNull
    public AlcoholIncomeReport getAlcoholIncomeReport() {
        return incomeReport;
    }

    @NotNull
    public AlcoholReturnReport getReturnReport() {
        return returnReport;
    }
}
