package resto.external.egais.model.markinfo;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.service.EgaisUnsealEventProcessing;

/**
 * Turns the unsealing events of a FSRAR id that wait for processing into shop writeoffs.
 */
public class EgaisUnsealEventProcessingFactory {

    /**
     * A new processing object is built on every call, so nothing carries over from one FSRAR id to
     * the next.
     */
    public void processAll(@NotNull String fsRarId) {
        new EgaisUnsealEventProcessing(fsRarId).processAll();
    }
}
