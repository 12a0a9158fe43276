package resto.db.upgrade.script.v1_2;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.User;

/**
 * Заполняет коды пользователей.
 * <p>
 * Несистемным пользователям с пустым кодом присваивается число, начиная с 0,
 * которое не совпадает ни с одним из уже существующих кодов.
 * Пользователи с заполненным кодом (в том числе повторяющимся) не изменяются.
 */
public class UserCodesUpgrade extends OldUpgradeScript {
    /**
     * Runs after entities are loaded, so codes are read and written through the entity objects
     * rather than SQL.
     */
    @Override
    public void afterLoadEntites() {
        // Codes already taken by non-system users; each distinct non-blank code is stored once.
        Collection<String> existingCodes = new HashSet<>();

        Collection<User> notFilledUsers = new HashSet<>();

        for (final User user : RestoServiceLocator.get(EntityManager.class).getAll(User.class)) {
            if (user.isSystem()) {
                continue;
            }
            // A repeated non-blank code matches neither branch, so its user keeps the duplicate
            // unchanged.
            if (user.getCode() != null && !user.getCode().trim().isEmpty() && !existingCodes.contains(user.getCode())) {
                existingCodes.add(user.getCode());
            } else if (user.getCode() == null || user.getCode().trim().isEmpty()) {
                notFilledUsers.add(user);
            }
        }

        // Starts below zero so that the first generated code is "0".
        int maxCode = -1;

        for (User user : notFilledUsers) {
            maxCode++;
            String code = String.valueOf(maxCode);
            // Skips numbers already used as codes; for example, existing "0" and "2" give the
            // first two blank users "1" and "3".
            while (existingCodes.contains(code)) {
                maxCode++;
                code = String.valueOf(maxCode);
            }
            // Registering the new code keeps later users from getting it.
            existingCodes.add(code);
            // The change is made between updating() and update().
            user.updating();
            user.setCode(code);
            user.update();
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "UserCodesUpgrade";
    }
}
