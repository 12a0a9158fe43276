/*
 * Holds a customer's opinion of one delivery: the delivery id, a free-text comment and a list of
 * marks, each pairing a survey item id with an integer score. Both constructors copy the given
 * marks into a list the instance owns, so later changes to the caller's collection are not seen
 * here.
 */
package resto.iikonet.survey;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class DeliveryOpinion {
    private final String organization;
    private final UUID deliveryId;
    private final String comment;
    private final List<DeliveryOpinionMark> marks = Lists.newArrayList();

    public DeliveryOpinion(String organization, UUID deliveryId, String comment, Collection<DeliveryOpinionMark> marks) {
        this.organization = organization;
        this.deliveryId = deliveryId;
        this.comment = comment;
        this.marks.addAll(marks);
    }

    /**
     * Leaves organization null; otherwise works like the first constructor.
     */
    public DeliveryOpinion(UUID deliveryId, String comment, Collection<DeliveryOpinionMark> marks) {
        organization = null;
        this.deliveryId = deliveryId;
        this.comment = comment;
        this.marks.addAll(marks);
    }

    public UUID getDeliveryId() {
        return deliveryId;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes marks changes this
     * opinion.
     */
    public List<DeliveryOpinionMark> getMarks() {
        return marks;
    }

    public static class DeliveryOpinionMark {
        private final UUID surveyItemId;
        private final int mark;
        public DeliveryOpinionMark(UUID surveyItemId, int mark) {
            this.surveyItemId = surveyItemId;
            this.mark = mark;
        }

        public UUID getSurveyItemId() {
            return surveyItemId;
        }

        public int getMark() {
            return mark;
        }
    }
}
