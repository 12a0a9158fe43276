/*
 * Base class for exchange parameters that carry only a force-reload flag, fixed when the object is
 * constructed.
 */
package resto.iikonet;

public abstract class IikoBizExchangeParameters {

    private boolean forceReload = false;

    protected IikoBizExchangeParameters(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isForceReload() {
        return forceReload;
    }

}
