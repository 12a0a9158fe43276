/*
 * Kinds of survey item, each carrying a fixed integer id from 0 to 3.
 */
package resto.iikonet.survey;

public enum SurveyType {
    COMMON(0), COURIER(1), DELIVERY_OPERATOR(2), DELIVERY_FOOD(3);

    private final int id;

    SurveyType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
