/*
 * Turns an account into a text label for its place in the account tree. It walks parent links up
 * to the root, then returns either the name at one depth or the whole root-to-leaf path joined
 * with "/". The level field, set through setLevel, picks which; its default of -1 gives the full
 * path.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import resto.back.accounting.Account;
import resto.db.LocalizableNamePersistedEntity;

public class AccountHierarchyFunction implements Function<Account, String> {
    private static final String GROUPS_SEPARATOR = "/";
    private static final Function<Account, String> NAME_EXTRACT_FUNCTION =
            new Function<Account, String>() {
                @Override
                public String apply(Account aaccountGroup) {
                    return ((LocalizableNamePersistedEntity) aaccountGroup).getName();
                }
            };
    /**
     * A negative value asks for the full path; zero or more selects one depth counted from the
     * root, 0 being the root itself.
     */
    private int level = -1;

    @Override
    public String apply(Account arg) {
        List<Account> path = new ArrayList<>();
        Account current = arg;
        while (current != null) {
            // Inserting at index 0 while climbing puts the root first, so Assets > Cash > Till
            // becomes [Assets, Cash, Till] and joins as "Assets/Cash/Till".
            path.add(0, current);
            current = current.getParent();
        }

        if (level >= 0) {
            // On a three-deep path, level 2 gives "Till" and level 5 gives null. A null account
            // leaves the path empty, so any level gives null and the full path is an empty string.
            return level < path.size() ? path.get(level).getName() : null;
        } else {
            return Joiner.on(GROUPS_SEPARATOR).join(Lists.transform(path, NAME_EXTRACT_FUNCTION));
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
