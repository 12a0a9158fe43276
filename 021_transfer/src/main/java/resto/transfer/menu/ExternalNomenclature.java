/*
 * Carries a menu as two lists, groups and items, each starting empty. The getters hand out the
 * lists themselves, so callers fill or read them in place.
 */
package resto.transfer.menu;

import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;

@DataClass
public class ExternalNomenclature {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalMenuGroup> groups = Lists.newArrayList();
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalMenuItem> menuItems = Lists.newArrayList();

    /**
     * Returns the field itself, not a copy.
     */
    public @org.jetbrains.annotations.NotNull List<ExternalMenuGroup> getGroups() {
        //noinspection ConstantConditions,ConstantConditions
        return groups;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalMenuItem> getMenuItems() {
        //noinspection ConstantConditions,ConstantConditions
        return menuItems;
    }
}
