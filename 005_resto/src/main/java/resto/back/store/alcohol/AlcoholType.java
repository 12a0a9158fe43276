package resto.back.store.alcohol;

import resto.db.DataClass;

/**
 * Kind of alcoholic products of an alcohol class group.
 */
@DataClass
public enum AlcoholType {
    STRONG,
    BEER
}
