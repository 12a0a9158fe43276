/*
 * Identifies an employee for transfer mapping by first, last and middle name plus birthday, with
 * an optional employee code. createObject turns an identifier into a new User. The lambda from
 * getCreatorEntity goes the other way and builds an identifier from an existing User, but only
 * when all four identifying fields are filled. Equality and hashing use only the three names and
 * the birthday. The code is carried along and applied to the created User, but it never affects
 * matching.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.EntityResolvingStrategy;
import resto.transfer.settings.MappingStrategyConfig;
import resto.utils.DateInfo;

/**
 * Идентификация сотрудника по ФИО,дате рождения и коду(необязательный)
 */

@DataClass
public class UserFIOBIdentifier extends MappingIdentifier {
    private final String firstName;

    private final String lastName;

    private final String middleName;

    private final DateInfo birthday;

    @DefaultNull
    private final String code; // Код сотрудника

    @SuppressWarnings("unused")
    protected UserFIOBIdentifier() {
        this.firstName = null;
        this.lastName = null;
        this.middleName = null;
        this.birthday = null;
        this.code = null;
    }

    /**
     * The four identifying arguments are annotated NotNull, but nothing here checks them. Only
     * code may be null by contract.
     */
    public UserFIOBIdentifier(@NotNull final String firstName, @NotNull final String lastName, @NotNull final String middleName, @NotNull final DateInfo birthday, final @Nullable String code) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.birthday = birthday;
        this.code = code;
    }

    /**
     * Returns the given identifier unchanged, so a null argument yields null.
     */
    @Nullable
    public static MappingIdentifier add(final @Nullable UserFIOBIdentifier userFIOBIdentifier) {
        return userFIOBIdentifier;
    }

    /**
     * Always builds a new identifier and never returns null. The birthday conditional passes the
     * value through as is, null included.
     */
    @Nullable
    public static MappingIdentifier add(final String firstName, final String lastName, final String middleName, final DateInfo birthday, final String code) {
        return new UserFIOBIdentifier(firstName, lastName, middleName,
                birthday != null ? birthday : null,
                code);
    }

    /**
     * Only User.class is supported. Any other class throws a DisplayableException whose localized
     * UnsupportedClass message is formatted with the class's simple name.
     */
    @Override
    public <T extends PersistedEntity> T createObject(Class<T> entityClass, MappingStrategyConfig mappingStrategy, EntityResolvingStrategy entityResolvingStrategy) {
        if (entityClass.equals(User.class)) {
            // The display name joins the three names and birthday.toString() with single spaces,
            // e.g. firstName "Ann", lastName "Lee", middleName "Mae" gives "Ann Lee Mae " followed
            // by the birthday text.
            final User user = new User(Guid.next(), firstName + " " + lastName + " " + middleName + " " + birthday.toString(), null, null, null, false, false, true, false);

            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setMiddleName(middleName);
            user.setBirthday(birthday);
            // The code is applied only when present, so a null code leaves whatever code the new
            // User already holds.
            if(code!=null){
                user.setCode(code);
            }
            // This unchecked cast matches T because entityClass was just compared with User.class.
            return (T) user;
        }
        throw new resto.DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.UnsupportedClass),
                entityClass.getSimpleName()));
    }

    /**
     * The returned creator casts each entity to User. It yields null unless the three names all
     * have text (StringUtils.hasText: non-null with a non-whitespace character) and the birthday
     * is non-null. The user's code is copied even when null.
     */
    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (entity, mappingElement) -> {
            final User user = (User) entity;
            if (StringUtils.hasText(user.getFirstName()) && StringUtils.hasText(user.getLastName()) && StringUtils.hasText(user.getMiddleName()) && user.getBirthday() != null) {
                return new UserFIOBIdentifier(user.getFirstName(), user.getLastName(), user.getMiddleName(), user.getBirthday(), user.getCode());
            }
            return null;
        };
        return creator;
    }

    /**
     * Always throws, so this identifier has no string key.
     */
    @Override
    @NotNull
    public String getKey() {
        throw new DisplayableException("getKey not supportted for UserFIOBIdentifier");
    }

    /**
     * Requires the exact same class. The code field is ignored, so two identifiers that differ
     * only in code are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserFIOBIdentifier that = (UserFIOBIdentifier) o;

        return Objects.equal(birthday, that.birthday) && Objects.equal(firstName, that.firstName) && Objects.equal(lastName, that.lastName)
                && Objects.equal(middleName, that.middleName);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(firstName, lastName, middleName, birthday);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public DateInfo getBirthday() {
        return birthday;
    }

    public String getCode() {
        return code;
    }

    /**
     * Like equals, the text leaves out the code.
     */
    @Override
    public String toString() {
        return "[" + firstName + ", " + lastName + ", " + middleName + ", " + birthday + "]";
    }
}
