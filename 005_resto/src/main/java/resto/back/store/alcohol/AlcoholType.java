package resto.back.store.alcohol;

/**
 * Kind of alcoholic products of an alcohol class group.
 */
public enum AlcoholType {
    STRONG,
    BEER
}
