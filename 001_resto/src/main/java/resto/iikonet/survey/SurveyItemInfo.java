/*
 * Immutable description of one survey question: its id, its SurveyType and the question text.
 */
package resto.iikonet.survey;

import java.util.UUID;

public class SurveyItemInfo {
    private final UUID id;
    private final SurveyType type;
    private final String question;

    public SurveyItemInfo(UUID id, SurveyType type, String question) {
        this.id = id;
        this.type = type;
        this.question = question;
    }
}
