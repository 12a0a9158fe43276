package resto.iikonet.nomenclature;

/**
 * The kind of a product in the uploaded nomenclature.
 */
public enum ProductType {
    DISH("dish"),
    MODIFIER("modifier"),
    GOOD("good");

    /**
     * getName returns this lower-case string, not the constant's name().
     */
    private final String name;

    ProductType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
