package resto.iikonet.nomenclature;

/**
 * The hierarchy of products uploaded: the server's own tree of groups, or a hierarchy for the web
 * (the external menu).
 */
public enum ProductsHierarchyType {
    DEFAULT("default"),
    WEB_CLIENT("webClient");

    /**
     * getName returns this camel-case string, not the constant's name().
     */
    private final String name;

    ProductsHierarchyType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
