/*
 * Replication message envelope marshalled under a replication root element. It carries a
 * collection of replicated entity DTOs of mixed types, a task object, an optional error message
 * and a set of counteragent connection groups. Data can be given at construction or replaced later
 * through setData. Connection groups have no setter and are added through the collection the
 * getter returns.
 */
package resto.franchise.dto;

import com.google.common.collect.Sets;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.franchise.FranchiseReplicationTaskObject;

@XmlRootElement(name = "replication")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReplicationWrapperDto extends FranchiseMessageDto {

    /**
     * Each element in data is written under its own class's root element name, and on reading,
     * that name picks which listed class is created. For example, a productionOrderBlank element
     * becomes a ProductionOrderBlankDto. A new replicated DTO type must be added to this list
     * before it can travel in this field.
     */
    @Nullable
    @XmlElementRefs({@XmlElementRef(type = AccountingCategoryDto.class),
            @XmlElementRef(type = AlcoholClassDto.class),
            @XmlElementRef(type = AlcoholClassGroupDto.class),
            @XmlElementRef(type = AllergenGroupDto.class),
            @XmlElementRef(type = AssemblyChartDto.class),
            @XmlElementRef(type = ChoiceBindingDto.class),
            @XmlElementRef(type = ChoiceBindingRedefinitionDto.class),
            @XmlElementRef(type = ContainerDto.class),
            @XmlElementRef(type = CookingPlaceTypeDto.class),
            @XmlElementRef(type = MeasureUnitDto.class),
            @XmlElementRef(type = MenuTemplateDto.class),
            @XmlElementRef(type = ModifierSchemaDto.class),
            @XmlElementRef(type = OuterEconomicActivityNomenclatureCodeDto.class),
            @XmlElementRef(type = PeriodScheduleDto.class),
            @XmlElementRef(type = PriceCategoryDto.class),
            @XmlElementRef(type = ProductCategoryDto.class),
            @XmlElementRef(type = ProductItemCategoryDto.class),
            @XmlElementRef(type = ProductDto.class),
            @XmlElementRef(type = ProductGroupDto.class),
            @XmlElementRef(type = ProductionOrderBlankDto.class),
            @XmlElementRef(type = ProductScaleDto.class),
            @XmlElementRef(type = ProductSizeDto.class),
            @XmlElementRef(type = ProductSizeFactorsDto.class),
            @XmlElementRef(type = TaxCategoryDto.class)})
    private Collection<ReplicationEntityDto> data;

    /**
     * Has no JAXB annotation, so field access binds it under its field name.
     */
    private FranchiseReplicationTaskObject taskObject;

    /**
     * This class offers only a setter for it; being protected, subclasses can read it.
     */
    @Nullable
    @XmlElement(name = "errorMessage")
    protected String errorMessage;

    /**
     * A hash set, so groups that are equal under their own equals are stored once. They are
     * written inside counteragentConnectionGroups, with one connectionGroup element per group.
     */
    @NotNull
    @XmlElementWrapper(name = "counteragentConnectionGroups")
    @XmlElement(name = "connectionGroup")
    private final Collection<CounteragentConnectionGroupDto> counteragentConnectionGroups = Sets.newHashSet();

    private ReplicationWrapperDto() {
    }

    /**
     * data may be null; a null collection is left out of the XML.
     */
    public ReplicationWrapperDto(@Nullable Collection<ReplicationEntityDto> data) {
        this.data = data;
    }

    @Nullable
    public Collection<ReplicationEntityDto> getData() {
        return data;
    }

    public void setData(@Nullable Collection<ReplicationEntityDto> data) {
        this.data = data;
    }

    public FranchiseReplicationTaskObject getTaskObject() {
        return taskObject;
    }

    public void setTaskObject(FranchiseReplicationTaskObject taskObject) {
        this.taskObject = taskObject;
    }

    @NotNull
    public Collection<CounteragentConnectionGroupDto> getCounteragentConnectionGroups() {
        return this.counteragentConnectionGroups;
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
