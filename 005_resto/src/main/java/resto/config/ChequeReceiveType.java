package resto.config;

/**
 * Как гость получает чек.
 */
public enum ChequeReceiveType {
    /** Печатается на бумаге. */
    PRINT
}
