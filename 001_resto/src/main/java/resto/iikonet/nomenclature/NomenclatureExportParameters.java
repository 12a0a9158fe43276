/*
 * Options for a nomenclature export: forceReload goes to the base exchange parameters, and
 * importImages is held here and read through isImportImages.
 */
package resto.iikonet.nomenclature;

import resto.iikonet.IikoBizExchangeParameters;

/**
 * Параметры выгрузки номенклатуры.
 */

public class NomenclatureExportParameters extends IikoBizExchangeParameters {
    private boolean importImages;

    public NomenclatureExportParameters(boolean forceReload, boolean importImages) {
        super(forceReload);
        this.importImages = importImages;
    }

    public boolean isImportImages() {
        return importImages;
    }
}
