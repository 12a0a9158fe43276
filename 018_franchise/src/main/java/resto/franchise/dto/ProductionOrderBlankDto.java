/*
 * Turns a ProductionOrderBlank into an XML tree for replication. The constructor takes the ids and
 * deleted flag through ReplicationEntityDto, passes the four dates through DateUtils.copyDate, and
 * wraps the department in an OuterEntityInfoDto. It then maps every blank tab to a
 * ProductionOrderBlankTabDto, which in turn maps its own items to ProductionOrderBlankItemDto,
 * giving a three-level tree. The private constructor serves JAXB unmarshalling.
 */
package resto.franchise.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductionOrderBlank;
import resto.utils.DateUtils;

/**
 * Replicated production order blank.
 */
@XmlRootElement(name = "productionOrderBlank")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductionOrderBlankDto extends ReplicationEntityDto {

    private Date dateStart;

    private Date dateEnd;

    private Date dateChanged;

    private Date created;

    @Nullable
    private String blankName;

    @Nullable
    private String comment;

    @NotNull
    private OuterEntityInfoDto departmentInfo;

    @NotNull
    private List<ProductionOrderBlankTabDto> blankTabs = new ArrayList<>();

    /**
     * departmentInfo stays null until unmarshalling sets it. The NotNull contract therefore holds
     * only for DTOs built from an entity or fully read from XML.
     */
    private ProductionOrderBlankDto() {
        this.departmentInfo = null;
        this.dateChanged = null;
    }

    public ProductionOrderBlankDto(@NotNull ProductionOrderBlank blank) {
        super(blank);

        this.dateStart = DateUtils.copyDate(blank.getDateStart());
        this.dateEnd = DateUtils.copyDate(blank.getDateEnd());
        this.dateChanged = DateUtils.copyDate(blank.getDateChanged());
        this.created = DateUtils.copyDate(blank.getCreated());

        this.blankName = blank.getBlankName();
        this.comment = blank.getComment();

        this.departmentInfo = new OuterEntityInfoDto(blank.getDepartment());
        // Tabs keep the order in which the entity's list yields them. The list starts empty, so a
        // blank with no tabs ends up with an empty list rather than null.
        this.blankTabs.addAll(blank.getBlankTabs().stream().map(ProductionOrderBlankTabDto::new).collect(Collectors.toList()));
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public Date getDateChanged() {
        return dateChanged;
    }

    public Date getCreated() {
        return created;
    }

    @Nullable
    public String getBlankName() {
        return blankName;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @NotNull
    public OuterEntityInfoDto getDepartmentInfo() {
        return this.departmentInfo;
    }

    /**
     * Returns the internal list itself, so any change the caller makes alters this DTO.
     */
    @NotNull
    public List<ProductionOrderBlankTabDto> getBlankTabs() {
        return this.blankTabs;
    }
}
