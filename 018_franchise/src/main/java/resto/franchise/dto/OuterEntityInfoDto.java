/*
 * Describes a store or a department for the other servers of a franchise. Both public constructors
 * delegate to the private one, which takes the id as a UUID, the name, the runtime class's simple
 * name and the legal person's details. A store has no legal person of its own, so its details come
 * from its department.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.db.LocalizableNamePersistedEntity;

/**
 * A store or department of one server as the other servers see it: its id, name, kind (the
 * entity's class name) and the details of its legal person.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OuterEntityInfoDto {

    private UUID id;

    private String name;

    @Nullable
    private String outerEntityType;

    @Nullable
    private JurPersonInfoDto jurPersonInfo;

    @SuppressWarnings("unused")
    private OuterEntityInfoDto() {
    }

    public OuterEntityInfoDto(@NotNull Store store) {
        // A store without a department gets no legal person, and jurPersonInfo then stays null.
        this(store, store.getDepartment() == null ? null : store.getDepartment().getJurPerson());
    }

    public OuterEntityInfoDto(@NotNull DepartmentEntity department) {
        this(department, department.getJurPerson());
    }

    private OuterEntityInfoDto(@NotNull LocalizableNamePersistedEntity entity, @Nullable JurPerson jurPerson) {
        this.id = entity.getId().toUUID();
        this.name = entity.getName();
        // The runtime class is used, so an instance of a subclass is reported under the subclass's
        // simple name, not under the declared parameter type.
        this.outerEntityType = entity.getClass().getSimpleName();
        this.jurPersonInfo = jurPerson == null ? null : new JurPersonInfoDto(jurPerson);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getOuterEntityType() {
        return outerEntityType;
    }

    @Nullable
    public JurPersonInfoDto getJurPersonInfo() {
        return jurPersonInfo;
    }

    @Override
    public String toString() {
        // The legal person details are left out of the text.
        return MoreObjects.toStringHelper(this).add("id", id).add("name", name).add("type", outerEntityType).toString();
    }
}
