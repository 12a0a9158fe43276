/*
 * Runs in two phases that share the cashRegistersAccount field. beforeLoadEntites creates the
 * account and then works on raw tables: it deletes correction transactions, points transaction
 * ends that refer to CASH_ASSETS accounts at the new account, and deletes those old accounts.
 * afterLoadEntites then wires the same account object into the loaded cafe's chart of accounts and
 * saves the cafe. The second phase depends on the field that the first phase set.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.ChartOfAccounts;
import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;
import resto.utils.reflect.ReflectionUtil;

/**
 * Для учета касс добавляем в план счетов счет "Кассы". Код для счета НДС изменен на 2.07.
 * Удаляем корректирующие транзакции, а во всех транзакциях заменяем старые счета типа
 * "Денежные средства" (CASH_ASSETS) на счет "Кассы".
 * Сами старые счета удаляем.
 */

public class CashRegistersAccountUpgrade extends OldUpgradeScript {
	/**
	 * Set in beforeLoadEntites and read in afterLoadEntites, so it stays null if the first phase
	 * did not run.
	 */
	private Account cashRegistersAccount;

	private static final String DELETE_CORRECTION_TRANSACTIONS_QUERY = "delete from AccountingTransaction where dtype = 'CRT'";

	/**
	 * Finds Account entities whose XML has an r/type element equal to CASH_ASSETS. It uses the SQL
	 * Server XML exist() method on the xml column after converting it.
	 */
	private static final String SELECT_CASH_ACCOUNTS_QUERY  = "select id from entity " +
			"where type = 'Account' and convert(xml, [xml]).exist('r/type[xs:string(text()[1]) eq \"CASH_ASSETS\"]') = 1";

	/**
	 * Each side of a transaction is replaced only when it points at a cash account. For example, a
	 * row from cash account A to account S keeps S and gets the new id as from_account. Both
	 * placeholders take the same id.
	 */
	private static final String UPDATE_ACCOUNTING_TRANSACTIONS_QUERY = "update AccountingTransaction\n" +
			                                                              " set\n " +
			                                                              "to_account =\n " +
			                                                              " case\n   when to_account in (" + SELECT_CASH_ACCOUNTS_QUERY + ") then ?\n" +
			                                                              "   else to_account\n" +
			                                                              "  end\n " +
			                                                              ",\n from_account =\n " +
			                                                              " case\n   when from_account in (" + SELECT_CASH_ACCOUNTS_QUERY + ") then ?\n" +
			                                                              "   else from_account\n" +
			                                                              "  end\n" +
			                                                              "where to_account in (" + SELECT_CASH_ACCOUNTS_QUERY + ") or from_account in (" + SELECT_CASH_ACCOUNTS_QUERY + ")";

	private static final String DELETE_CASH_ACCOUNTS_QUERY = "delete from entity where id in (" + SELECT_CASH_ACCOUNTS_QUERY + ")";


	@NotNull
	@Override
	public String getId() {
		return "CashRegistersAccountUpgrade";
	}

	@Override
	public void beforeLoadEntites() throws Exception {
		cashRegistersAccount = ChartOfAccounts.createCashRegistersAccount();

		// Correction transactions are removed before the re-pointing step, so they are never moved
		// to the new account.
		DBUtil.execute(HibernateSession.getJDBCConnection(), DELETE_CORRECTION_TRANSACTIONS_QUERY);

		DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(), UPDATE_ACCOUNTING_TRANSACTIONS_QUERY, cashRegistersAccount.getId(), cashRegistersAccount.getId());

		// This delete must come after the update, because the update uses the same subquery to
		// find the old accounts.
		DBUtil.execute(HibernateSession.getJDBCConnection(), DELETE_CASH_ACCOUNTS_QUERY);
	}

	@Override
	public void afterLoadEntites() {
		// The cafe changes are wrapped between updating() here and update() at the end.
		CafeSetup.getCafe().updating();
		// The field is found by name at run time. If the field in the accounts class is renamed,
		// this call breaks only when it runs.
		ReflectionUtil.setFieldByReflection(CafeSetup.getCafe().getAccounts(),
											"cashRegistersAccount",
											cashRegistersAccount);

		// The new account goes under the cafe's cash assets account.
		cashRegistersAccount.setParent(CafeSetup.getCafe().getAccounts().getCashAssets());

		CafeSetup.getCafe().getAccounts().getNdsAccount().setCode("2.07");

		CafeSetup.getCafe().update();
	}
}
