/*
 * Persisted entity holding the primary-server import parameters: URL, login, date range and
 * document types. The password is not a field and is passed to createRemoteServerSettings instead.
 * Setters store dates through DateUtils.copyDate and types as an EnumSet.
 */
package resto.transfer.sync;

import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.back.documents.DocumentType;
import resto.db.EntityCachingPolicy;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.replication.RemoteServerSettings;
import resto.utils.DateUtils;

@RootCachedEntity(loader = PersistedEntityLoader.class)
@EntityCachingPolicy(excludeFrom = EntityCachingPolicy.Service.ALL, autoAssignLocalId = false)
public class PrimaryServerImportSettings extends PersistedEntity {
    private String url;
    private String login;
    private Date dateFrom;
    private Date dateTo;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<DocumentType> documentTypes = EnumSet.noneOf(DocumentType.class);

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @org.jetbrains.annotations.NotNull
    public Set<DocumentType> getDocumentTypes() {
        // Returns the live set, so changes to it alter this entity.
        return documentTypes;
    }

    public void setDocumentTypes(@org.jetbrains.annotations.NotNull Collection<DocumentType> documentTypes) {
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, so an empty list fails here.
        this.documentTypes = EnumSet.copyOf(documentTypes);
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Uses the same DATE_FORMAT that parseRequestParameters parses with, so the output can be sent
     * back as the "from" parameter.
     */
    public String getFormattedDateFrom() {
        return DateUtils.DATE_FORMAT.format(getDateFrom());
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getFormattedDateTo() {
        return DateUtils.DATE_FORMAT.format(getDateTo());
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    /**
     * The password is supplied by the caller because this entity has no password field.
     */
    public RemoteServerSettings createRemoteServerSettings(String password) {
        return new RemoteServerSettings(getUrl(), getLogin(), password);
    }
}
