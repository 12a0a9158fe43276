/*
 * Holds the options for a customer exchange: the inherited force-reload flag plus whether invalid
 * phone numbers are filtered out.
 */
package resto.iikonet.customers;

import resto.iikonet.IikoBizExchangeParameters;

/**
 * Параметры обмена гостями
 */
public class CustomersExchangeParameters extends IikoBizExchangeParameters {

    /**
     * The true default never survives, because the only constructor always assigns this field.
     */
    private boolean filterInvalidPhones = true;


    public CustomersExchangeParameters(boolean forceReload, boolean filterInvalidPhones) {
        super(forceReload);
        this.filterInvalidPhones = filterInvalidPhones;
    }

    public boolean isFilterInvalidPhones() {
        return filterInvalidPhones;
    }

}
