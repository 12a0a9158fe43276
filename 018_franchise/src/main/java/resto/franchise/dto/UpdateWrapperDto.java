/*
 * JAXB root element named wrapperDto that carries a collection of entities, bound through the
 * field itself. With @XmlElementRef, each entity is written under its own element name, and the
 * private no-argument constructor gives JAXB an instance to unmarshal into.
 */
package resto.franchise.dto;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import resto.db.Entity;

@XmlRootElement(name = "wrapperDto")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateWrapperDto extends FranchiseMessageDto {
    @XmlElementRef()
    private Collection<Entity> data;

    private UpdateWrapperDto() {
    }

    public UpdateWrapperDto(Collection<Entity> data) {
        this.data = data;
    }

    public Collection<Entity> getData() {
        return data;
    }

    public void setData(Collection<Entity> data) {
        this.data = data;
    }
}
