/*
 * Persistent record of one courier position: latitude, longitude, an integer accuracy and a
 * timestamp, all tied to one courier. The static DATE and COURIER properties are the names that
 * criteria queries use to filter on those columns. The date passes through DateUtils.copyDate in
 * both the constructor and the setter. The getter returns the field as stored.
 */
package resto.delivery.order;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.db.upgrade.FillFactorGroup;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * таблица с историей местоположений курьеров.
 * ключом кластеризации является дата;
 * дата также используется для фильтрации старых и свежих данных
 */
@Entity
@AccessType("field")
//поле date задаёт кластерный индекс
@TableIndexes(
        fillFactor = FillFactorGroup.SPARSE,
        value = {
                @TableIndex(columnNames = "date", clustered = true)
        }
)
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class DeliveryCourierLocation extends CachedEntity {

    // The string must match the field name date, because queries reference the column through it.
    public static final ComparableProperty<Date> DATE = new ComparableProperty<Date>("date");

    /**
     * курьер
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User courier;
    // The string must match the field name courier for the same reason.
    public static final Property<User> COURIER = new Property<User>("courier");

    /**
     * координаты
     */
    @NotNull
    private BigDecimal latitude;
    @NotNull
    private BigDecimal longitude;

    // A primitive int, so its value is 0 until it is set.
    @NotNull
    private int accuracy;

    @NotNull
    private Date date;

    protected DeliveryCourierLocation() {
        super();
    }

    public DeliveryCourierLocation(User courier, BigDecimal latitude, BigDecimal longitude,
                                   int accuracy, Date date) {
        // Each record gets a fresh id from Guid.next(), so two positions with identical data are
        // still separate rows.
        super(Guid.next());
        this.courier = courier;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = DateUtils.copyDate(date);
    }

    @Override
    public int getItemsCount() {
        // Reports zero items, since this entity holds no child items.
        return 0;
    }

    public User getCourier() {
        return courier;
    }

    public void setCourier(User courier) {
        this.courier = courier;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    // Returns the stored Date object itself, so a caller that changes it changes this entity's
    // date.
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}
