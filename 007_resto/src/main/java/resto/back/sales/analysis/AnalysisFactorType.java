package resto.back.sales.analysis;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/**
 * Показатели для отчета ABC/XYZ
 */
@DataClass
public enum AnalysisFactorType implements LocalizableName {

    /** средняя цена * */
    AVERAGE_PRICE("Средняя цена", true),

    /** Выручка */
    SUM("Выручка"),
    /** Количество продаж */
    AMOUNT("Количество продаж"),
    /** Количество чеков */
    CHEQUE_AMOUNT("Количество чеков"),
    /** Себестоимость */
    COST("Себестоимость"),

    /** Себестоимость за единицу */
    COST_PER_ONE("Себестоимость за ед."),

    /** Изменение количества продаж */
    DELTA_AMOUNT("Изменение количества продаж"),
    /** Изменение средней цены за единицу */
    DELTA_AVERAGE_PRICE("Изменение средней цены"),
    /** Изменение себестоимости за единицу */
    DELTA_COST_PER_ONE("Изменение себестоимости за ед."),
    /** Изменение прибыли */
    DELTA_PROFIT("Изменение прибыли"),
    /** Изменение выручки */
    DELTA_SUM("Изменение выручки"),

    /** Прибыль от основных блюд */
    MAIN_DISHES_PROFIT("Прибыль от основных блюд"),

    /** Наценка */
    MARKUP("Наценка"),
    /** Прибыль */
    PROFIT("Прибыль"),
    /** Количество вхождений товара в блюдо */
    REENTRANCE("Количество вхождений товара в блюдо"),
    /** Себестоимость продаж */
    SALES_COST("Себестоимость продаж"),
    /** Значимость */
    SIGNIFICANCE("Значимость"),

    /** Себестоимость % */
    COST_PERCENT("Себестоимость, %"),

    /**
     * Percentage change in sales count between the compared periods.
     */
    DELTA_AMOUNT_PERCENT("Изменение количества продаж, %"),

    /** Изменение средней цены % */
    DELTA_AVERAGE_PRICE_PERCENT("Изменение средней цены, %"),

    /** Изменение себестоимости за единицу % */
    DELTA_COST_PER_ONE_PERCENT("Изменение себестоимости за ед., %"),

    /** Изменение фудкоста % */
    DELTA_FOODCOST_PERCENT("Изменение фудкоста, %"),

    /** Изменение прибыли % */
    DELTA_PROFIT_PERCENT("Изменение прибыли, %"),

    /** Изменение выручки % */
    DELTA_SUM_PERCENT("Изменение выручки, %"),

    /** Фудкост * */
    FOODCOST_PERCENT("Фудкост, %"),

    /** Прибыль * */
    PROFIT_PERCENT("Прибыль, %"),

    /** Себестоимость продаж % */
    SALES_COST_PERCENT("Себестоимость продаж, %"),

    /** Выручка * */
    SUM_PERCENT("Выручка, %"),

    /** Коэффициент вариации количества продаж */
    AMOUNT_DEVIATION("Коэффициент вариации количества продаж, %");

    /**
     * Only AVERAGE_PRICE sets this to true; every other factor keeps false through the
     * one-argument constructor.
     */
    private boolean averageAggregation = false;

    AnalysisFactorType(String name) {
        this(name, false);
    }

    /**
     * The display name is accepted here but not stored in any field of this enum.
     */
    AnalysisFactorType(String name, boolean averageAggregation) {
        this.averageAggregation = averageAggregation;
    }

    /**
     * Returns true when values of this factor are averaged rather than combined some other way
     * during aggregation.
     */
    public boolean isAverageAggregation() {
        return averageAggregation;
    }

}
