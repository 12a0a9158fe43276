/*
 * Lists the product group fields that can be replicated, each with a Russian display title;
 * getName gives the constant's identifier, such as TAX_CATEGORY, and getTitle gives the title.
 */
package resto.franchise;

/**
 * Реплицируемые поля группы.
 */
public enum ProductGroupReplicatableField {
    ALCOHOL_CLASS("Классификатор видов продукции"),
    CATEGORY("Категория"),
    CODE("Код быстрого набора в iikoFront"),
    MARKUP("Наценка"),
    STORE_BALANCE_LEVELS("Уровни запасов"),
    TAX_CATEGORY("Налоговая категория");

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Enum constants are single shared instances, so this changes the title for every user in the
     * running program.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name();
    }

    ProductGroupReplicatableField(String title) {
        this.title = title;
    }

}
