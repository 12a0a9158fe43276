/*
 * Holds the java.util.logging logger that EgaisUtmClient passes to its HTTP logging filter.
 */
package resto.external.egais.transfer;

import java.util.logging.Logger;

/**
 * Логгер для EgaisUtmClient
 */
public class EgaisUtmClientHttp {
    protected static final Logger UTIL_LOG = Logger.getLogger(EgaisUtmClientHttp.class.getName());
}
