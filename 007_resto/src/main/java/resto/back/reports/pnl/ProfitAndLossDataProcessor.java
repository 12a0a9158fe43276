package resto.back.reports.pnl;

import java.math.BigDecimal;
import java.util.Map;

import resto.back.accounting.Account;
import resto.db.ResultProcessor;
import resto.utils.collect.AmountMap;

/**
 * Обработчик результатов агрегации данных ОПИУ
 */
public interface ProfitAndLossDataProcessor<TKey> extends ResultProcessor<Map<TKey, AmountMap<Account, BigDecimal>>> {
}
