package resto.back.reports.olap.custom.transactions;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.dao.AccountingTransactionQueryType;

/**
 * Описывает свойство(strategy), которое может быть оптимизировано при реализации фильтра для подотчета.
 * Предполагается что при использовании данного свойства в построении результатов в шлейфе подотчета будет
 * использоваться определенный тип свойства (strategy) вмсето оригинального.
 */
public interface WithSubReportOptimizableStrategy {

    /**
     * Создает новое свойство, анлогичное текущему свойтву, но более оптимизированное для использования в качестве
     * проекции в критерии построения проводок для расчета вышестоящего подотчета.
     * @param type тип проводок, для расчета которого предназначено свойство.
     * @return более легкое свойство, которое можно использовать как поле проекции для построения проводок
     * дла расчета сальдо в вышестоящем отчете.
     */
    @NotNull
    ATransactionPropertyStrategy createSubReportOptimizableStrategy(AccountingTransactionQueryType type);
}
