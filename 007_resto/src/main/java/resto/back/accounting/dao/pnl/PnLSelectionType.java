package resto.back.accounting.dao.pnl;

import resto.db.DataClass;

/**
 * What the profit and loss data is split by; the order of a selection is the order its keys are
 * compared in.
 */
@DataClass
public enum PnLSelectionType {
    /**
     * This is declaration order only; keys are compared in the order the selection lists them.
     */
    DATE,
    DEPARTMENT,
    CONCEPTION
}
