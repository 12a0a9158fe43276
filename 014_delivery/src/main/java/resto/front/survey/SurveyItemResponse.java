/*
 * Stores one mark a customer gave for a SurveyItem. It is tied to its delivery order only by the
 * indexed deliveryOrderId column, not by an object reference, so an order's marks are found by
 * querying that column. getSurveyItemId and getSurveyItemType both read through surveyItem, so
 * they need it set first.
 */
package resto.front.survey;

import java.util.UUID;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * A customer's mark for one survey item of a delivery order; the order keeps its marks through
 * the deliveryOrderId column.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "deliveryOrderId")})
public class SurveyItemResponse extends CachedEntity {

    // May stay null, either through setDeliveryOrderId(null) or when the full constructor is given
    // null. Such a response then matches no order in a lookup by this column.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid deliveryOrderId;

    // Stored as a reference to the SurveyItem entity rather than a copy of its fields.
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private SurveyItem surveyItem;

    // Holds 0 until setMark or the full constructor sets it. No range is checked anywhere here.
    private int mark;

    @ConstructorWithoutArgs
    protected SurveyItemResponse() {
        this.surveyItem = null;
    }

    /** A response to be filled: its survey item and mark are set next. */
    public SurveyItemResponse(@org.jetbrains.annotations.NotNull Guid id) {
        super(id);
        // surveyItem stays null here, so getSurveyItemId and getSurveyItemType throw
        // NullPointerException until setSurveyItem is called.
        this.surveyItem = null;
    }

    public SurveyItemResponse(@org.jetbrains.annotations.NotNull Guid id, @Nullable Guid deliveryOrderId,
                              @org.jetbrains.annotations.NotNull SurveyItem surveyItem, int mark) {
        super(id);
        this.deliveryOrderId = deliveryOrderId;
        this.surveyItem = surveyItem;
        this.mark = mark;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    public void setDeliveryOrderId(@Nullable Guid deliveryOrderId) {
        this.deliveryOrderId = deliveryOrderId;
    }

    @org.jetbrains.annotations.NotNull
    public UUID getSurveyItemId() {
        // Converts the item's Guid with toUUID, so the caller gets a java.util.UUID rather than a
        // Guid.
        return surveyItem.getId().toUUID();
    }

    @org.jetbrains.annotations.NotNull
    public SurveyType getSurveyItemType() {
        return surveyItem.getSurveyType();
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    @org.jetbrains.annotations.NotNull
    public SurveyItem getSurveyItem() {
        return surveyItem;
    }

    public void setSurveyItem(@org.jetbrains.annotations.NotNull SurveyItem surveyItem) {
        this.surveyItem = surveyItem;
    }
}
