/*
 * Lists the product fields that can be replicated, each with a Russian display title. getName
 * gives the constant's identifier, for example SCALE_AND_SIZES, and getTitle gives the title,
 * which setTitle changes for every user of the shared constant.
 */
package resto.franchise;

/**
 * Реплицируемые поля блюда.
 */
public enum ProductReplicatableField {

    ASSEMBLY_CHART("Технологическая карта"),
    CATEGORY("Категория"),
    CONTAINERS("Фасовки"),
    ENERGY("Пищевая ценность"),
    MODIFIERS("Модификаторы"),
    VAT("НДС"),
    SCALE_AND_SIZES("Шкала и размеры");

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name();
    }

    ProductReplicatableField(String title) {
        this.title = title;
    }

}
