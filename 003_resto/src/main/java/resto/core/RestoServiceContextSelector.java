/*
 * Chooses the service context by asking the RestoExecutor whether the current call is inside its
 * context: AEM if so, NOT_AEM otherwise.
 */
package resto.core;

public class RestoServiceContextSelector implements ServiceContextSelector {

    private final RestoExecutor restoExecutor;

    public RestoServiceContextSelector(RestoExecutor restoExecutor) {
        this.restoExecutor = restoExecutor;
    }

    @Override
    public RestoContexts getContextName() {
        return restoExecutor.isInsideContext() ? RestoContexts.AEM : RestoContexts.NOT_AEM;
    }

}
