package resto.front.survey;

import resto.db.DataClassEntityField;

/**
 * What a survey item of a customer's opinion rates.
 */
@DataClassEntityField
public enum SurveyType {
    COURIER,
    DELIVERY_OPERATOR,
    DELIVERY_FOOD,
    /** The delivery as a whole. */
    COMMON
}
