/*
 * Edition that reports itself as a chain and takes its product name from BrandInfo.CHAIN.
 */
package resto.customization;

import resto.brand.out.BrandInfo;

/**
 * The chain office edition.
 */
public class ChainEdition extends Edition {

    @Override
    public boolean isChain() {
        return true;
    }

    @Override
    public String getProductName() {
        return BrandInfo.CHAIN;
    }
}
