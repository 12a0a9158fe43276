/*
 * Non-chain edition whose product name, and so its toString, comes from BrandInfo.RMS.
 */
package resto.customization;

import resto.brand.out.BrandInfo;

/**
 * The single restaurant edition.
 */
public class DefaultEdition extends Edition {

    @Override
    public boolean isChain() {
        return false;
    }

    @Override
    public String getProductName() {
        return BrandInfo.RMS;
    }
}
