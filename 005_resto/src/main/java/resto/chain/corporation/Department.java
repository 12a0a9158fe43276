package resto.chain.corporation;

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

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Department() {
    }

    public Department(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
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
        updating();
        this.section = section;
        update();
    }
}
