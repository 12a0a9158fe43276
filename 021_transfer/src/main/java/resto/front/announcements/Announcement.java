/*
 * Persisted announcement entity that holds its dates and text, plus a nested Properties value for
 * priority, where it shows and to whom.
 */
package resto.front.announcements;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * An announcement to the staff: a formatted text shown from a date (to a date) on the terminals
 * and in the back office, to the given departments, roles and users (none given: to all).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Announcement extends PersistedEntity {

    /**
     * Unlike dateTo, this field has no null default, and both date setters pass the value through
     * DateUtils.copyDate before storing it.
     */
    private Date dateFrom;
    @DefaultNull
    @Nullable
    private Date dateTo;
    @DefaultNull
    @Nullable
    private String textFormatted;
    @NotNull
    private Properties properties = new Properties();

    @ConstructorWithoutArgs(publicInSharp = true)
    public Announcement() {
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@Nullable Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @Nullable
    public String getTextFormatted() {
        return textFormatted;
    }

    public void setTextFormatted(@Nullable String textFormatted) {
        this.textFormatted = textFormatted;
    }

    @NotNull
    public Properties getProperties() {
        return properties;
    }

    /**
     * To whom and how the announcement is shown.
     */
    @DataClass
    public static class Properties {
        private int priority;
        /**
         * Both visibility flags start true, so a new announcement shows on the terminals and in
         * the back office until one is turned off.
         */
        private boolean visibleInFront = true;
        private boolean visibleInOffice = true;
        /** Whether the date of the announcement is shown with it. */
        private boolean dateVisible;
        @DefaultNull
        @Nullable
        private Set<DepartmentEntity> departments = Sets.newHashSet();
        @DefaultNull
        @Nullable
        private Set<Role> roles;
        @DefaultNull
        @Nullable
        private Set<User> users;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public boolean isVisibleInFront() {
            return visibleInFront;
        }

        public void setVisibleInFront(boolean visibleInFront) {
            this.visibleInFront = visibleInFront;
        }

        public boolean isVisibleInOffice() {
            return visibleInOffice;
        }

        public void setVisibleInOffice(boolean visibleInOffice) {
            this.visibleInOffice = visibleInOffice;
        }

        public boolean isDateVisible() {
            return dateVisible;
        }

        public void setDateVisible(boolean dateVisible) {
            this.dateVisible = dateVisible;
        }

        @Nullable
        public Set<DepartmentEntity> getDepartments() {
            return departments;
        }

        /**
         * Stores the given set itself, null included; the same holds for the roles and users
         * setters.
         */
        public void setDepartments(@Nullable Set<DepartmentEntity> departments) {
            this.departments = departments;
        }

        @Nullable
        public Set<Role> getRoles() {
            return roles;
        }

        public void setRoles(@Nullable Set<Role> roles) {
            this.roles = roles;
        }

        @Nullable
        public Set<User> getUsers() {
            return users;
        }

        public void setUsers(@Nullable Set<User> users) {
            this.users = users;
        }
    }
}
