package resto.core;

/**
 * Interface used to determine context name for Spring configuration beans.
 *
 */
public interface ServiceContextSelector {
    /**
     * Decides which services ContextAwareServiceLocator keeps for the running process.
     */
    RestoContexts getContextName();
}
