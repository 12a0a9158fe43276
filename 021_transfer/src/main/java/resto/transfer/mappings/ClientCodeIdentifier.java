/*
 * Identifies a client user by its code. getCreatorEntity gives a creator that turns a persisted
 * user into an identifier, and add builds one from a raw string. Both return null for a null,
 * empty or whitespace-only code, and the creator also returns null for users that are not clients.
 * Identity rests on the code alone, so equals, hashCode and getKey agree.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.front.User;

public class ClientCodeIdentifier extends MappingIdentifier {
    private final String code;

    public ClientCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        // The entity is cast to User without a check, so any other entity type throws
        // ClassCastException; the mapping element is unused.
        MappingCreatorEntity creator = (e, m) -> {
            User user = (User)e;
            // only client users with a code are mapped
            if (!user.isClient()) {
                return null;
            } else {
                return !StringUtils.hasText(user.getCode()) ? null : new ClientCodeIdentifier(user.getCode());
            }
        };

        return creator;
    }

    @Nullable
    public static ClientCodeIdentifier add(@Nullable String code) {
        if (!StringUtils.hasText(code)) {
            return null;
        } else {
            return new ClientCodeIdentifier(code);
        }
    }

    @Override
    @NotNull
    public String getKey() {
        return this.code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ClientCodeIdentifier that = (ClientCodeIdentifier)o;
            return Objects.equal(this.code, that.code);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.code});
    }

    @Override
    public String toString() {
        return '[' + this.code + ']';
    }
}
