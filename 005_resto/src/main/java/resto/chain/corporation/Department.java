package resto.chain.corporation;

import resto.utils.DateInterval;
import resto.front.Role;
import java.util.Map;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.config.RestaurantSection;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.LocalizedMessages;

/**
 * Department proper: a restaurant (point of sale) of the corporation.
 */
@XmlRootElement
@DataClass
public class Department extends DepartmentEntity {

    /** The restaurant section of the department. */
    @Updatable
    @DefaultNull
    @Nullable
    private RestaurantSection section;

    /**
     * How the attendance of the employees of each role is corrected: the shifts of the start and
     * the end of their sessions; null for none.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<Role, DateInterval> timeCorrectionMap;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Department() {
    }

    /**
     * This constructor does not save; the one taking LocalizedMessages always saves.
     */
    public Department(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }

    /** A department under the parent, saved when save is set. */
    public Department(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent, boolean save) {
        super(id, name, parent);
        // Saves only when the caller asks for it.
        if (save) {
            save();
        }
    }

    /**
     * Makes the department and saves it.
     */
    public Department(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
        save();
    }

    @Nullable
    public RestaurantSection getSection() {
        return section;
    }

    public void setSection(@Nullable RestaurantSection section) {
        // The change sits between updating() and update(), like every setter in this tree.
        updating();
        this.section = section;
        update();
    }

    @Nullable
    public Map<Role, DateInterval> getTimeCorrectionMap() {
        // Returns the stored map itself, so changes made to it skip updating() and update().
        return timeCorrectionMap;
    }

    public void setTimeCorrectionMap(@Nullable Map<Role, DateInterval> timeCorrectionMap) {
        updating();
        this.timeCorrectionMap = timeCorrectionMap;
        update();
    }
}
