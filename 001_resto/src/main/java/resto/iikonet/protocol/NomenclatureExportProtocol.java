package resto.iikonet.protocol;

/** Протокол для обмена с "Номенклатура" */
public enum NomenclatureExportProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Обмен SEO-полями */
    SEO_FIELDS("SeoFields"),

    /** Блюдо в нескольких группах */
    PRODUCT_IN_MULTIPLE_GROUPS("ProductInMultipleGroups"),

    /** Номенклатура с типоразмерами */
    SIZES("Sizes");

    /**
     * The wire name; IikoBizExchangeProtocols treats SIZES as the current level.
     */
    private final String name;

    NomenclatureExportProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the protocol string exactly as declared, e.g. "Sizes".
     */
    @Override
    public String getName() {
        return name;
    }
}
