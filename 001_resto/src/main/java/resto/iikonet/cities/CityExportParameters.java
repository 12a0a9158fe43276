/*
 * Carries only the forceReload flag, which it passes unchanged to the base parameters.
 */
package resto.iikonet.cities;

import resto.iikonet.IikoBizExchangeParameters;

public class CityExportParameters extends IikoBizExchangeParameters {

    public CityExportParameters(boolean forceReload) {
        super(forceReload);
    }
}
