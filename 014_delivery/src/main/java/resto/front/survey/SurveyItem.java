package resto.front.survey;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A question of the customer survey after a delivery: what it rates and how it is named.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class SurveyItem extends LocalizableNamePersistedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private SurveyType surveyType;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected SurveyItem() {
        // Left null until the fields are filled; only the other constructor sets a type.
        this.surveyType = null;
    }

    public SurveyItem(@org.jetbrains.annotations.NotNull SurveyType surveyType, @org.jetbrains.annotations.NotNull LocalizableValue name) {
        // The id always comes from Guid.next(); none can be passed in.
        super(Guid.next(), name);
        this.surveyType = surveyType;
    }

    @org.jetbrains.annotations.NotNull
    public SurveyType getSurveyType() {
        return surveyType;
    }

    /** What the item rates; the same as {@link #getSurveyType()}. */
    @org.jetbrains.annotations.NotNull
    public SurveyType getType() {
        return surveyType;
    }

    /** The question as the customer reads it: the name of the item. */
    public String getQuestion() {
        return getName();
    }
}
