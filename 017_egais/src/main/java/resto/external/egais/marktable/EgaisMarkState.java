/*
 * Cached entity holding the current state of one mark, keyed by an EgaisMarkTableItemKey: a dateTo
 * value, a mark count, an optional remaining volume and an optional alcCode. The key and the
 * formatted mark fields are fixed at construction. The other four values change only through
 * setters, each of which wraps its assignment in updating() and update(). The clustered index on
 * (dateTo, sourceRarId) and the nested DateLoader both organise access by dateTo. Validation
 * reports a missing mark as an error instead of rejecting construction.
 */
package resto.external.egais.marktable;

import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.db.loaders.TimestampedEntityLoader;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.utils.DateUtils;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = { "dateTo", "sourceRarId" }, clustered = true))
public class EgaisMarkState extends CachedEntity implements Validatable {

    // Property descriptors name persistent paths for queries. SOURCE_RAR_ID reaches into the
    // embedded key as "key.sourceRarId", so renaming the key field or the embedded field requires
    // updating this string.
    public static final Property<String> SOURCE_RAR_ID = new Property("key.sourceRarId");
    public static final ComparableProperty<Date> DATE_TO = new ComparableProperty("dateTo");
    // Declared comparable so that queries can apply ordering or range conditions to the count and
    // to dateTo.
    public static final ComparableProperty<Integer> MARK_COUNT = new ComparableProperty("markCount");

    @NotNull
    @Embedded
    @AttributeOverrides({
            // Same column overrides as EgaisMarkFirstPartialWriteoffInfo: the two 64-character
            // identifiers, with the nested mark mapped to a column named egaisMark.
            @AttributeOverride(name = "sourceRarId", column = @Column(name = "sourceRarId", length = 64)),
            @AttributeOverride(name = "bRegId", column = @Column(name = "bRegId", length = 64)),
            @AttributeOverride(name = "egaisMark.mark", column = @Column(name = "egaisMark"))
    })
    @org.jetbrains.annotations.NotNull
    private final EgaisMarkTableItemKey key;

    // Derived once in the constructor from the key's mark and never recomputed. It stays
    // consistent because the key is final.
    @Column(length = 40)
    @DefaultNull
    @Nullable
    private final String egaisMarkFields;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    // A primitive, so an instance made with the no-arg constructor holds 0 here until Hibernate
    // loads the row.
    private int markCount;

    @DefaultNull
    @Nullable
    private Integer volumeRemained;

    @Column(length = 64)
    @DefaultNull
    @Nullable
    private String alcCode;

    // Framework-only constructor. The key, egaisMarkFields and dateTo stay null until Hibernate
    // fills them.
    @ConstructorWithoutArgs
    public EgaisMarkState() {
        this.key = null;
        this.egaisMarkFields = null;
        this.dateTo = null;
    }

    public EgaisMarkState(@org.jetbrains.annotations.NotNull Guid id,
                          @org.jetbrains.annotations.NotNull EgaisMarkTableItemKey key,
                          @org.jetbrains.annotations.NotNull Date dateTo,
                          int markCount,
                          @Nullable Integer volumeRemained) {
        super(id);
        this.key = key;
        // Formatted with the nullable variant because the key's mark may be null; validate reports
        // that case.
        this.egaisMarkFields = EgaisMark.formatFieldsNullable(key.getEgaisMark());
        this.dateTo = DateUtils.copyDate(dateTo);
        // alcCode is not a constructor parameter, so it stays null until setAlcCode is called.
        this.markCount = markCount;
        this.volumeRemained = volumeRemained;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @Override
    public void validate(@org.jetbrains.annotations.NotNull ValidationInfo info) {
        // отсутствие марки фиксируется как ошибка валидации, без исключения
        if (key.getEgaisMark() == null) {
            info.error("mark cannot be null: " + key);
        }
    }

    @org.jetbrains.annotations.NotNull
    public EgaisMarkTableItemKey getKey() {
        return key;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@org.jetbrains.annotations.NotNull Date dateTo) {
        // Every setter follows the same order: updating() before the assignment and update() after
        // it, both inherited from CachedEntity. A new setter should keep this bracket rather than
        // assign the field directly.
        updating();
        this.dateTo = DateUtils.copyDate(dateTo);
        update();
    }

    public int getMarkCount() {
        return markCount;
    }

    public void setMarkCount(int markCount) {
        updating();
        this.markCount = markCount;
        update();
    }

    @Nullable
    public Integer getVolumeRemained() {
        return volumeRemained;
    }

    public void setVolumeRemained(@Nullable Integer volumeRemained) {
        updating();
        this.volumeRemained = volumeRemained;
        update();
    }

    @Nullable
    public String getAlcCode() {
        return alcCode;
    }

    public void setAlcCode(@Nullable String alcCode) {
        updating();
        this.alcCode = alcCode;
        update();
    }


    // Loads states by their dateTo timestamp, passing the DATE_TO property together with the
    // matching getter. The two boolean flags are interpreted by TimestampedEntityLoader.
    public static class DateLoader extends TimestampedEntityLoader<EgaisMarkState> {
        public DateLoader() {
            super(EgaisMarkState.class, DATE_TO, EgaisMarkState::getDateTo, true, false);
        }
    }
}
