/*
 * Relabels AccountingTransaction rows from SWROFF to WROFF when their documentid matches a
 * WriteoffDocument row, using one SQL update over JDBC before entities load. Rows of other types,
 * or whose document is not a writeoff document, stay as they are.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Скрипт для приведения типов транзакций в соответствие с типом документа
 */
public class TransactionTypesFixUpgrade extends OldUpgradeScript {

    private static final String TRANSACTION_TYPES_FIX_QUERY =
            "update AccountingTransaction\n" +
            "set\n" +
            " type = 'WROFF'\n" +
            "where\n" +
            "exists (select 1 from WriteoffDocument where id = documentid) and\n" +
            "type = 'SWROFF'";

    @Override
    public void beforeLoadEntites() throws Exception {
        DBUtil.execute(HibernateSession.getJDBCConnection(), TRANSACTION_TYPES_FIX_QUERY);
    }

    @NotNull
    @Override
    public String getId() {
        return "TransactionTypesFixUpgrade";
    }
}
