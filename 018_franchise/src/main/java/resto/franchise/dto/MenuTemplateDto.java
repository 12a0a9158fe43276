/*
 * Replicated menu template, written as the menuTemplate XML root, with its name, comment, optional
 * period schedule and price table. Referenced entities are reduced to franchise original UUIDs
 * through DtoHelper. Each price row becomes a MenuTemplateItemDto, which reduces its product, size
 * and categories the same way.
 */
package resto.franchise.dto;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.menu.MenuTemplate;

@XmlRootElement(name = "menuTemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuTemplateDto extends ReplicationEntityDto {

    @NotNull
    private String name = null;

    @NotNull
    private String comment = null;

    @Nullable
    private UUID periodSchedule;

    /**
     * Serialized as a priceItems wrapper holding one priceItem element per row.
     */
    @XmlElementWrapper(name = "priceItems")
    @XmlElement(name = "priceItem")
    @NotNull
    private List<MenuTemplateItemDto> priceTable = null;

    @SuppressWarnings("NullableProblems")
    private MenuTemplateDto() {
    }

    public MenuTemplateDto(@NotNull MenuTemplate menuTemplate) {

        super(menuTemplate);

        this.name = menuTemplate.getName();
        this.comment = menuTemplate.getComment();
        // A template without a period schedule gets null here instead of an exception.
        this.periodSchedule = DtoHelper.getOriginalUUIDNullable(menuTemplate.getPeriodSchedule());
        // Rows are converted in the iteration order of the entity's getPriceTable(), and the list
        // built here is the one this DTO's getPriceTable returns.
        this.priceTable = menuTemplate.getPriceTable().stream().map(MenuTemplateItemDto::new).collect(Collectors.toList());
    }

    @NotNull
    public String getName() {
        String templateName = this.name;
        // Each @NotNull getter throws IllegalStateException while its field is null. That is the
        // state left by the private no-argument constructor until unmarshalling fills it; a null
        // name or comment on the MenuTemplate also ends up here.
        if (templateName == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MenuTemplateDto", "getName"));
        } else {
            return templateName;
        }
    }

    @NotNull
    public String getComment() {
        String templateComment = this.comment;
        if (templateComment == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MenuTemplateDto", "getComment"));
        } else {
            return templateComment;
        }
    }

    @Nullable
    public UUID getPeriodSchedule() {
        return periodSchedule;
    }

    @NotNull
    public List<MenuTemplateItemDto> getPriceTable() {
        List<MenuTemplateItemDto> items = this.priceTable;
        if (items == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MenuTemplateDto", "getPriceTable"));
        } else {
            return items;
        }
    }
}
