/*
 * Persisted entity holding the template text for one StiReportType plus who created and last
 * modified it. The type is fixed at construction and has no setter, while the text can be replaced
 * through setTemplate; the info fields start null and are filled by StiReportService on save.
 */
package resto.front.print.stiReports;

import org.hibernate.validator.NotNull;

import resto.caller.OperationInfo;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

@DataClass
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class StiReportTemplate extends PersistedEntity {
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final StiReportType type;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String template;

    @DefaultNull
    private OperationInfo createdInfo;

    @DefaultNull
    private OperationInfo modifiedInfo;

    protected StiReportTemplate() {
        // A final field must be assigned in every constructor, so the no-argument constructor sets
        // both fields to null despite the NotNull annotations.
        type = null;
        template = null;
    }

    public StiReportTemplate(@org.jetbrains.annotations.NotNull StiReportType type,
            @org.jetbrains.annotations.NotNull String template) {
        // Guid.next() supplies a fresh id for each newly built template.
        super(Guid.next());
        this.type = type;
        this.template = template;
    }

    @org.jetbrains.annotations.NotNull
    public StiReportType getType() {
        return type;
    }

    @org.jetbrains.annotations.NotNull
    public String getTemplate() {
        return template;
    }

    public void setTemplate(@org.jetbrains.annotations.NotNull String template) {
        this.template = template;
    }

    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    public void setCreatedInfo(OperationInfo createdInfo) {
        this.createdInfo = createdInfo;
    }

    public OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(OperationInfo modifiedInfo) {
        this.modifiedInfo = modifiedInfo;
    }
}
