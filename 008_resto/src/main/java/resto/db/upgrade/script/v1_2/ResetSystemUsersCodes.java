/*
 * After entities load, sets the code of every system User held by the EntityManager to an empty
 * string; users that are not system users keep their codes.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.User;

/**
 * Задаем системным пользователям пустой код авторизации.
 */
public class ResetSystemUsersCodes extends OldUpgradeScript {
    @Override
    public void afterLoadEntites() {
        for (User user : RestoServiceLocator.get(EntityManager.class).getAll(User.class)) {
            if (user.isSystem()) {
                user.setCode("");
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "ResetSystemUsersCodes";
    }
}
