package resto.back.reports.pnl;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;

/**
 * Обработчик данных, разбрасывающий проводки с концепцией AccountingTransaction = null на конкретные концепции по разумению
 */
public class SpreadingProfitAndLossDataProcessor implements ProfitAndLossDataProcessor<DateDepartmentConceptionStructure> {
    @Override
    public void process(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data) {
        // key - ключ значений содержащих концепцию null
        // value - список значений для этой концепции с разными концепциями
        Map<DateDepartmentConceptionStructure, List<DateDepartmentConceptionStructure>> spreadData
            = new HashMap<DateDepartmentConceptionStructure, List<DateDepartmentConceptionStructure>>();

        // Соберем все ключи, которые содержат концепцию = null
        for (DateDepartmentConceptionStructure structure: data.keySet()) {
            if (structure.getConception() == null) {
                spreadData.put(structure, new ArrayList<DateDepartmentConceptionStructure>());
            }
        }

        // Соберем все ключи с концепцией, для даты и отдела которых есть ключ с концепцией null
        for (DateDepartmentConceptionStructure structure: data.keySet()) {
            if (structure.getConception() != null) {
                // Siblings are matched through a key with the same date and department and a null
                // conception, which relies on the key's equals and hashCode.
                List<DateDepartmentConceptionStructure> spreadDataSet = spreadData.get(new DateDepartmentConceptionStructure(structure.getDate(), structure.getDepartment(), null));
                if (spreadDataSet != null) {
                    spreadDataSet.add(structure);
                }
            }
        }

        for (DateDepartmentConceptionStructure nullConceptionKey: spreadData.keySet()) {
            processNullConceptionKey(data, spreadData, nullConceptionKey);
        }
    }

    /**
     * Обрабатывает проводки для конкретного ключа значения
     */
    private void processNullConceptionKey(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data, Map<DateDepartmentConceptionStructure, List<DateDepartmentConceptionStructure>> spreadData, DateDepartmentConceptionStructure nullConceptionKey) {
        // Все проводки, у которых концепция = null

        AmountMap<Account, BigDecimal> nullAmounts = data.get(nullConceptionKey);

        // A null key with no amounts is kept in the data map. Only keys whose amounts were spread
        // are removed.
        if (nullAmounts == null || nullAmounts.isEmpty()) {
            return;
        }

        // Значения для проводок с разными концепциями для этого же отдела и даты
        List<DateDepartmentConceptionStructure> allNotNullKeys = spreadData.get(nullConceptionKey);
        if (allNotNullKeys.isEmpty()) {
            // концепция = null - это единственная концепция. Вбрасывать некуда
            return;
        }

        HashMap<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> notNullDataForThisConception
            = new HashMap<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>>();

        // Соберем данные по ключам с концепциями
        for (DateDepartmentConceptionStructure notNullKey: allNotNullKeys) {
            notNullDataForThisConception.put(notNullKey, data.get(notNullKey));
        }

        // Определим веса каждого ненулевого фрагмента
        Map<DateDepartmentConceptionStructure, BigDecimal> spreadWeightByKey = getSpreadWeights(notNullDataForThisConception);

        int keysNum = allNotNullKeys.size();

        distributeAmounts(data, nullAmounts, allNotNullKeys, spreadWeightByKey, keysNum);

        // Обработали, ключ больше не нужен
        data.remove(nullConceptionKey);
    }

    private void distributeAmounts(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data, AmountMap<Account, BigDecimal> nullAmounts, List<DateDepartmentConceptionStructure> allNotNullKeys, Map<DateDepartmentConceptionStructure, BigDecimal> spreadWeightByKey, int keysNum) {
        for (Map.Entry<Account, BigDecimal> accountAmountEntry: nullAmounts.getAmounts().entrySet()) {
            // Распределяемая сумма
            BigDecimal diff = accountAmountEntry.getValue();

            if (DecimalUtils.isNullOrZero(diff)) {
                continue;
            }

            // Текущий счет к которому относится проводка
            Account currentAccount = accountAmountEntry.getKey();

            // Веса (применяемые для пропорционального распределения) для каждого фрагмента
            BigDecimal[] weights = new BigDecimal[keysNum];

            for (int i = 0; i < keysNum; i++) {
                // Siblings missing from the weight map get a zero weight through guardNulls.
                weights[i] = DecimalUtils.guardNulls(spreadWeightByKey.get(allNotNullKeys.get(i)));
            }

            // The amount is split by weight using money rounding, and the shares are expected to
            // add back to diff. With weights 30 and 10, a value of 100 gives 75 and 25.
            BigDecimal[] diffs = DecimalUtils.distributeProportionally(diff, weights, DecimalUtils.MATH_MONEY_STRATEGY);

            for (int i = 0; i < keysNum; i++) {
                // This adds to the sibling's existing AmountMap in place. Each sibling key in data
                // must hold a map, or this fails.
                data.get(allNotNullKeys.get(i)).add(currentAccount, diffs[i]);
            }
        }
    }

    /**
     * Получить веса разброса. Веса определяются по сумме выручки. Если все суммы выручки нулевые, то каждый ключ получает одинаковый вес = TEN
     */
    private Map<DateDepartmentConceptionStructure, BigDecimal> getSpreadWeights(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data) {
        Map<DateDepartmentConceptionStructure, BigDecimal> result = Maps.newHashMap();

        boolean notZeroExists = false;

        for (DateDepartmentConceptionStructure key: data.keySet()) {
            if (key == null) { continue; }

            // Сумма по счетам выручки
            BigDecimal amount = getTotalByKey(data, key).abs();

            result.put(key, amount);

            if (!notZeroExists && amount.signum() != 0) {
                notZeroExists = true;
            }
        }

        if (!notZeroExists) {
            // Если все суммы выручки нулевые, то веса для всех фрагментов одинаковые
            result.clear();
            for (DateDepartmentConceptionStructure key: data.keySet()) {
                if (key == null) { continue; }
                // Any equal non-zero constant gives an even split. TEN just avoids zero weights,
                // so with 3 siblings each gets a third.
                result.put(key, BigDecimal.TEN);
            }
        }

        return result;
    }

    @NotNull
    private BigDecimal getTotalByKey(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data, DateDepartmentConceptionStructure key) {
        AmountMap<Account, BigDecimal> amounts = data.get(key);

        if (amounts == null || amounts.isEmpty()) {
            return BigDecimal.ZERO;
        }

        BigDecimal result = BigDecimal.ZERO;

        for (Map.Entry<Account, BigDecimal> accountAmountEntry: amounts.getAmounts().entrySet()) {
            Account account = accountAmountEntry.getKey();
            BigDecimal amount = accountAmountEntry.getValue();

            if (account.getType() != AccountType.INCOME) {
                continue;
            }

            result = result.add(amount);
        }

        return result;
    }
}
