package resto.external.egais.transfer.handlers;

import org.jetbrains.annotations.NonNls;

import resto.RestoException;

/**
 * The positions of a waybill and of its form B registration do not match by identity.
 */
public class EgaisIdentityMatchException extends RestoException {

    /**
     * The message is kept as given and is not meant for translation.
     */
    public EgaisIdentityMatchException(@NonNls String message) {
        super(message);
    }
}
