package resto.back.store.alcohol;

import resto.db.DataClass;

/**
 * Kind of alcohol in the nomenclature given to the alcohol marking plugin of the front: by the
 * alcohol type of the product, its main unit (liters or pieces) and whether it is sold as is or as
 * an ingredient of a dish.
 */
@DataClass
public enum AlcoholMarkingPluginAlcoholType {
    /** Strong alcohol sold by volume. */
    LIQUOR,
    /** Strong alcohol sold by the piece. */
    RETAIL_LIQUOR,
    /** Draught beer. */
    DRAUGHT_BEER,
    /** Packed beer. */
    PACKED_BEER,
    /** Strong alcohol by volume in a dish of several ingredients. */
    COCKTAIL_LIQUOR,
    /** Draught beer in a dish of several ingredients. */
    COCKTAIL_DRAUGHT_BEER,
    /** Packed beer in a dish of several ingredients. */
    COCKTAIL_PACKED_BEER
}
