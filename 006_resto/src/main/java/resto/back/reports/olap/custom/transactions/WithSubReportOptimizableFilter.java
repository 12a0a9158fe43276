package resto.back.reports.olap.custom.transactions;

import resto.back.accounting.dao.AccountingTransactionQueryType;

/**
 * Описывает стратегию фильтрации, которая может быть оптимизирована при реализации фильтра для подотчета.
 * Предполагается что при использовании такого фильтра в построении результатов в шлейфе подотчета будет
 * использоваться определенный тип фильтрации(стратегии) вмсето оригинального.
 */
public interface WithSubReportOptimizableFilter {

    /**
     * Создает стратегию фильтрации, которая может быть использована для построения некоторого подмножества проводок
     * для расчета сальдо в вышестоящем отчете.
     *
     * @param type тип проводок, для расчета которого предназначен фильтр
     * @return стратегия фильтрации которая может быть использована для построения некоторого подмножества проводок
     * дла расчета сальдо в вышестоящем отчете.
     */
    ATransactionPropertyFilterStrategy createSubReportOptimizableFilter(AccountingTransactionQueryType type);
}
