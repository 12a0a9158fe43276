package resto.customization;

/**
 * Edition of the server: a single restaurant (DefaultEdition) or the chain office (ChainEdition).
 */
public abstract class Edition {

    public abstract boolean isChain();

    /**
     * Product name shown to other servers and users, e.g. "RMS".
     */
    public abstract String getProductName();

    @Override
    public String toString() {
        // An edition prints as its product name, for example in logs.
        return getProductName();
    }
}
