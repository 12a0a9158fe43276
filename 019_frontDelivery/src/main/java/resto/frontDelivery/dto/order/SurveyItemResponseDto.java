/*
 * Records the mark a customer gave one survey item, keeping only the item's id and the mark.
 */
package resto.frontDelivery.dto.order;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.survey.SurveyItemResponse;

/**
 * A mark the customer gave to an item of the survey about the order.
 */
@DataClass
public class SurveyItemResponseDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid surveyItemId;

    /**
     * Primitive, so the no-argument constructor leaves 0 rather than null, and no range is checked
     * here.
     */
    private final int mark;

    /**
     * Required by ConstructorWithoutArgs; leaves surveyItemId null despite its not-null contract.
     */
    @ConstructorWithoutArgs
    protected SurveyItemResponseDto() {
        this.surveyItemId = null;
        this.mark = 0;
    }

    public SurveyItemResponseDto(@org.jetbrains.annotations.NotNull Guid surveyItemId, int mark) {
        this.surveyItemId = surveyItemId;
        this.mark = mark;
    }

    public SurveyItemResponseDto(@org.jetbrains.annotations.NotNull SurveyItemResponse response) {
        // Reads the id of the response's survey item and its mark, so the DTO holds a reference to
        // the item rather than the item itself.
        this(response.getSurveyItem().getId(), response.getMark());
    }

    @org.jetbrains.annotations.NotNull
    public Guid getSurveyItemId() {
        return surveyItemId;
    }

    public int getMark() {
        return mark;
    }
}
