/*
 * Supplies counteragent-type filter values, offering every enum constant and keying each account
 * by its account type's counteragent type. The map from values to accounts is then widened so that
 * accounts of general types also count under the specific ones.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.CounteragentType;
import resto.back.reports.olap.engine.impl.filter.PersistedEntityFilterValuesProvider;

/**
 * Провайдер значения для настрйки фильтра
 * по типам {@link resto.back.accounting.CounteragentType} аккаунта {@link Account}
 */
class CounteragentTypeFilterValuesProvider extends PersistedEntityFilterValuesProvider<Account, CounteragentType> {

    public CounteragentTypeFilterValuesProvider() {
        // Each account's key is read through its type; the account itself is the value stored
        // under that key.
        super(Account.class, account -> account.getType().getCounteragentType());
    }

    @Override
    protected @NotNull Multimap<CounteragentType, Account> getValueToEntityMap(boolean includeDeleted) {
        final Multimap<CounteragentType, Account> ret = super.getValueToEntityMap(includeDeleted);

        // Правила логики ComboStrategy
        // 1. NONE -> SUPPLIER, EMPLOYEE, CLIENT
        // 2. COUNTERAGENT -> SUPPLIER, EMPLOYEE, CLIENT
        // 3. SUPPLIER -> INTERNAL_SUPPLIER
        ret.putAll(CounteragentType.SUPPLIER, ret.get(CounteragentType.NONE));
        ret.putAll(CounteragentType.EMPLOYEE, ret.get(CounteragentType.NONE));
        ret.putAll(CounteragentType.CLIENT, ret.get(CounteragentType.NONE));

        ret.putAll(CounteragentType.SUPPLIER, ret.get(CounteragentType.COUNTERAGENT));
        ret.putAll(CounteragentType.EMPLOYEE, ret.get(CounteragentType.COUNTERAGENT));
        ret.putAll(CounteragentType.CLIENT, ret.get(CounteragentType.COUNTERAGENT));

        // Runs last, so INTERNAL_SUPPLIER also collects the NONE and COUNTERAGENT accounts just
        // copied into SUPPLIER, besides the accounts typed SUPPLIER.
        ret.putAll(CounteragentType.INTERNAL_SUPPLIER, ret.get(CounteragentType.SUPPLIER));

        return ret;
    }

    @Override
    protected @NotNull Collection<CounteragentType> loadValues() {
        // Every enum constant is offered as a filter value, including ones that no account has.
        return Lists.newArrayList(CounteragentType.values());
    }

}
