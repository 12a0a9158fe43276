/*
 * Holds menu template exchange options that are bound to XML through JAXB field access, with the
 * dates converted by LocalDateAdapter. The setters accept dates as ISO strings, while the getters
 * return parsed values that may be null.
 */
package resto.franchise;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

import resto.franchise.dto.LocalDateAdapter;

/**
 * Настройки обмена шаблоном меню.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuTemplateExchangeOptions {

    /**
     * Флаг генерации документов об изменении меню.
     */
    @XmlElement(name = "generateMenuChangeDocuments")
    private boolean generateMenuChangeDocuments = false;

    /**
     * Defaults to false when the XML omits the element.
     */
    @XmlElement(name = "deletePreviousMenu")
    private boolean deletePreviousMenu = false;

    /**
     * Null when absent, which leaves the period open at the start.
     */
    @XmlElement(name = "startDate")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    @Nullable
    private LocalDate startDate;

    @XmlElement(name = "endDate")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    @Nullable
    private LocalDate endDate;

    /**
     * Read from a departments wrapper holding department elements; null rather than empty when the
     * wrapper is missing.
     */
    @XmlElementWrapper(name = "departments")
    @XmlElement(name = "department")
    @Nullable
    private Set<UUID> targetDepartments;

    /**
     * There is no setter, so only unmarshalling or the false default sets this flag.
     */
    public boolean shouldGenerateMenuChangeDocuments() {
        return generateMenuChangeDocuments;
    }

    public boolean shouldDeletePreviousMenu() {
        return deletePreviousMenu;
    }

    public void setDeletePreviousMenu(boolean deletePreviousMenu) {
        this.deletePreviousMenu = deletePreviousMenu;
    }

    @Nullable
    public LocalDate getStartDate() {
        return startDate;
    }

    /**
     * Expects year-month-day with zero-padded month and day; null clears the date, and any other
     * format makes LocalDate.parse throw DateTimeParseException.
     */
    public void setStartDate(@Nullable String startDate) {
        this.startDate = startDate != null ? LocalDate.parse(startDate, DateTimeFormatter.ISO_LOCAL_DATE) : null;
    }

    @Nullable
    public LocalDate getEndDate() {
        return endDate;
    }

    /**
     * Parsed the same way as the start date; nothing checks that it falls after the start.
     */
    public void setEndDate(@Nullable String endDate) {
        this.endDate = endDate != null ? LocalDate.parse(endDate, DateTimeFormatter.ISO_LOCAL_DATE) : null;
    }

    /**
     * Возвращает множество идентификаторов целевых подразделений.
     *
     * @return множество идентификаторов подразделений.
     */
    @Nullable
    public Set<UUID> getTargetDepartments() {
        return targetDepartments;
    }
}
