/*
 * Two kinds of product tree entity: a products group or a product level.
 */
package resto.iikonet.nomenclature.upload;

public enum AbstractProductTreeEntityType {
    PRODUCTS_GROUP,
    PRODUCT_LEVEL
}
