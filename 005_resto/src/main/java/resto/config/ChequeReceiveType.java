package resto.config;

import resto.db.DataClass;

/**
 * Как гость получает чек.
 */
@DataClass
public enum ChequeReceiveType {
    /** Печатается на бумаге. */
    PRINT
}
