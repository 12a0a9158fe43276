package resto.core;

/**
 * List of main contexts AEM, CLI contexts
 * Used by {@link ServiceContext} annotation to mark service to use only in particular context.
 */
public enum RestoContexts {
    /** AEM context */
    AEM,
    /** all other contexts */
    NOT_AEM
}
