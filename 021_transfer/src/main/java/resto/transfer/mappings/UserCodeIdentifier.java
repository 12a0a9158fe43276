/*
 * Identifies a user by a non-blank code, and can also create the User that code names. An
 * identifier may carry a CreationCallback. createObject first asks that callback for an entity,
 * and when there is no callback or it returns null, it builds a new User with a fresh Guid and
 * this code. The creator entity makes identifiers without a callback from a User's code, and both
 * add overloads reject blank codes. Equality and hashing use only the code, so two identifiers
 * with the same code but different callbacks are equal.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.EntityResolvingStrategy;
import resto.transfer.MappingElement;
import resto.transfer.settings.MappingStrategyConfig;

/**
 * По коду пользователя
 */
public class UserCodeIdentifier extends MappingIdentifier {

    private final String code;
    /**
     * Optional. When it is null, createObject always builds the default User.
     */
    private CreationCallback< ? > creationCallback = null;

    private UserCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    public UserCodeIdentifier(@NotNull String code, CreationCallback<?> creationCallback) {
        this.code = code;
        this.creationCallback = creationCallback;
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {
        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {
                // Callers must pass a User, because the cast is unchecked and any other entity
                // throws ClassCastException.
                User user = (User)sourceEntity;
                if (!StringUtils.hasText(user.getCode())) {
                    return null;
                }
                return new UserCodeIdentifier(user.getCode());
            }
        };
    }

    @Nullable
    static public MappingIdentifier add(@Nullable String code)  {
        // Delegates with a null callback, so the identifier falls back to the default User on
        // creation.
        return add(code, null);
    }

    @Nullable
    static public MappingIdentifier add(@Nullable String code, @Nullable CreationCallback< ? > creationCallback)  {

        // Null, empty or whitespace-only codes return null before any callback is stored.
        if (!StringUtils.hasText(code))
            return null;

        return new UserCodeIdentifier(code, creationCallback);
    }

    @Override
    public @NotNull String getKey() {
        return code;
    }

    @Override
    public <T extends PersistedEntity> T createObject(Class<T> cls, MappingStrategyConfig mappingStrategy, EntityResolvingStrategy strategy) {

        // Only User.class itself is accepted. Any other class, including a subclass of User,
        // throws a DisplayableException carrying the localized message formatted with the class's
        // simple name.
        if (!cls.equals(User.class))
            throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.UnsupportedClassUserCodeIdentifier), cls.getSimpleName()));

        User user = null;
        if (creationCallback != null)
            user = (User)creationCallback.createEntity();
        if (user == null) {
            // Fallback user: a fresh Guid, the literal name "name" and fixed flag values. The
            // identifier's code is then set on it, so a later lookup by that code can find this
            // user.
            user = new User(Guid.next(), "name", null, null, null, false, false, true, false);
            user.setCode(code);
        }
        // Because cls equals User.class, the cast to T matches the requested type.
        return (T)user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserCodeIdentifier that = (UserCodeIdentifier) o;

        // The callback is ignored here, so identifiers with different callbacks but the same code
        // are interchangeable as keys.
        return Objects.equal(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        return '['+code+']';
    }
}
