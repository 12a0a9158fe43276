package resto.db;

import java.util.Map;
import java.util.HashMap;
import com.google.common.base.Function;

import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.LocalizedMessagesImpl;
import resto.utils.Named;

/**
 * Persisted entity with a name. The name is given either as plain text or as a localized resource;
 * in the second case the resource id is kept beside the localized text.
 */
@MappedSuperclass
@AccessType("field")
@XmlRootElement
public abstract class LocalizableNamePersistedEntity extends PersistedEntity implements Named {

    /**
     * A null entity maps to a null name instead of throwing.
     */
    public static final Function<LocalizableNamePersistedEntity, String> FUNCTION_NAME =
            entity -> entity != null ? entity.getName() : null;

    /**
     * An empty default keeps the name non-null, so setName can compare it before any name is set.
     */
    @Updatable
    @XmlElement
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

    /**
     * Id of the localized resource the name was taken from, null for a name given as text.
     */
    @DefaultNull
    @Nullable
    private String nameResId;

    protected LocalizableNamePersistedEntity() {
    }

    protected LocalizableNamePersistedEntity(Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id);
        this.name = name;
    }

    protected LocalizableNamePersistedEntity(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages nameResId) {
        super(id);
        // The text is resolved once, in the current language. The resource id is kept so
        // getNameLocalized can resolve it again.
        this.name = LocalizationUtil.getMessage(nameResId);
        this.nameResId = nameResId.getResId();
    }

    protected LocalizableNamePersistedEntity(Guid id, @org.jetbrains.annotations.NotNull LocalizableValue name) {
        super(id);
        this.name = name.getValue();
        // A value holding custom text gives a null resource id, so the name is stored as plain
        // text.
        this.nameResId = name.getResourceId();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    public void setName(@org.jetbrains.annotations.NotNull String name) {
        // An equal name changes nothing: nameResId survives and no update is started.
        if (!this.name.equals(name)) {
            // Both fields change between updating() and update(), so they form one change.
            updating();
            this.name = name;
            // a name typed in by hand is not a localized resource any more
            this.nameResId = null;
            update();
        }
    }

    /**
     * Sets the name as text in the local language, the same way as {@link #setName(String)}.
     */
    public void setNameLocal(@org.jetbrains.annotations.NotNull String name) {
        setName(name);
    }

    @Nullable
    public String getNameResId() {
        return nameResId;
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s '%s'", super.toStringOverride(), name);
    }

    /**
     * The name as a localizable value: the resource it was taken from, or the text given.
     */
    @org.jetbrains.annotations.NotNull
    public LocalizableValue getNameLocalized() {
        // A resource id gives a value shown in the current language. Otherwise the stored text is
        // used.
        return nameResId != null ? new LocalizableValue(new LocalizedMessagesImpl(nameResId)) : new LocalizableValue(name);
    }

    /** The not deleted entities of the class by their names (of several with one name, the last). */
    @org.jetbrains.annotations.NotNull
    public static <T extends LocalizableNamePersistedEntity> Map<String, T> indexEntitiesByName(@org.jetbrains.annotations.NotNull Class<T> cls,
                                                                                                @org.jetbrains.annotations.NotNull EntityManager entityManager) {
        Map<String, T> result = new HashMap<>();
        for (T entity : entityManager.getAllNotDeletedCopy(cls)) {
            // put replaces an earlier entry, so of entities with the same exact name, the last in
            // list order wins.
            result.put(entity.getName(), entity);
        }
        return result;
    }
}
