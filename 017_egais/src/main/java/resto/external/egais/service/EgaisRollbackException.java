/*
 * A RestoException with one fixed error code and the message that the document will not be saved.
 */
package resto.external.egais.service;

import resto.Err;
import resto.RestoException;

public class EgaisRollbackException extends RestoException {
    public EgaisRollbackException() {
        super(Err.RMS_40762_1, null, "Document will not be saved", new Object[0]);
    }
}
