/*
 * Runs one exchange cycle between a department's server and a single UTM connection: preliminary
 * mark, unseal-event and pending-document jobs, then downloading and recording the documents the
 * UTM has for us, then posting our outgoing documents. execute is the only public entry point, and
 * it runs loadDocumentsFromEgais before sendDocumentsToEgais inside the file service's
 * synchronized block. loadDocumentsFromEgais rebuilds the per-run maps and sets that
 * processDocument and deleteDocument read and fill, so those two helpers depend on a load having
 * just run. Saved UtmDocumentStatus records carry toProcessRequest and toDeleteRequest flags, and
 * the next cycle reads them to retry a download or a deletion.
 */
package resto.external.egais.transfer;

import static java.lang.String.format;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXB;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.RestoException;
import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisConstants;
import resto.external.egais.dao.LoadedUtmDocumentStatusDao;
import resto.external.egais.documentList.generated.A;
import resto.external.egais.documentList.generated.UrlType;
import resto.external.egais.files.EgaisMessageFileDescription;
import resto.external.egais.files.EgaisMessageFileService;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.markinfo.EgaisUnsealEventProcessingFactory;
import resto.external.egais.service.EgaisLicensingHelper;
import resto.external.egais.service.EgaisPendingDocumentsProcessing;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.rpc.NotTransacted;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Holds one connection's settings plus state built during a single load. A new instance starts
 * with empty maps, so deletions find no related in-documents until loadDocumentsFromEgais has
 * filled them.
 */
public class EgaisUtmProcessor
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Literal prefix of out-document paths; getDocumentTypeFromQuery strips it to reach the type
     * segment.
     */
    private static final Pattern QUERY_HEADER = Pattern.compile("/opt/out/", Pattern.LITERAL);
    /**
     * Matches the run of digits at the very end of a path. Out-documents are grouped and ordered
     * by this number.
     */
    private static final Pattern QUERY_NUMBER = Pattern.compile("\\d+$");

    @NotNull
    private DepartmentEntity department;

    @NotNull
    private EgaisUtmClient utmClient;

    @NotNull
    private String connectionRarId;

    @NotNull
    private String connectionName;

    @NotNull
    private String connectionUrl;

    /**
     * In-documents currently listed on the UTM, keyed by reply id. deleteDocument uses it to find
     * our documents that share an out-document's reply id.
     */
    @NotNull
    private Map<String, List<UrlType>> inDocumentsByReplyId;

    /**
     * Saved statuses of in-documents, keyed by query path. One query can hold several statuses,
     * and deleteDocument visits each one.
     */
    @NotNull
    private Multimap<String, UtmDocumentStatus> savedInDocumentsByQuery;

    /**
     * Latest saved status for each out-document query still on the UTM, as chosen by
     * synchronizeProcessingStates. A missing key means the load loop treats the document as new.
     */
    @NotNull
    private Map<String, UtmDocumentStatus> savedOutDocumentsByQuery;

    /**
     * Per-run records of downloaded and deleted queries. Each load replaces them with fresh sets,
     * and only processDocument and deleteDocument add to them.
     */
    @NotNull
    private Set<String> processedDocuments;

    @NotNull
    private Set<String> inDocumentsDeleted;

    @NotNull
    private Set<String> outDocumentsDeleted;

    /**
     * Creates the UTM client from the same settings whose id, name and URL are copied into the
     * fields used in logs and queries.
     */
    public EgaisUtmProcessor(@NotNull DepartmentEntity department, @NotNull EgaisConnectionSettings connectionSettings)
    {
        this.inDocumentsByReplyId = Maps.newHashMap();
        this.savedInDocumentsByQuery = Multimaps.newListMultimap(Maps.newTreeMap(), Lists::newArrayList);
        this.savedOutDocumentsByQuery = Maps.newHashMap();
        this.processedDocuments = Sets.newHashSet();
        this.inDocumentsDeleted = Sets.newHashSet();
        this.outDocumentsDeleted = Sets.newHashSet();

        this.department = department;
        this.utmClient = new EgaisUtmClient(connectionSettings);
        this.connectionRarId = connectionSettings.getFsRarId();
        this.connectionName = connectionSettings.getName();
        this.connectionUrl = connectionSettings.getUrl();
    }

    /**
     * The three preliminary jobs are isolated: a RuntimeException in any of them is logged as a
     * warning and the exchange continues. Failures inside the document exchange are turned into a
     * DisplayableException that names the connection.
     */
    @NotTransacted
    public void execute()
    {
        RestoExecutor executorService = RestoServiceLocator.get(RestoExecutor.class);
        // Must be called outside an executor context, because the method opens its own
        // transactions step by step.
        executorService.assertNotInsideContext();

        boolean isRmsManagedConnection = Objects.requireNonNull(department.getEgaisConnectionsSettings()).isRmsManagedConnection();
        // Fails when the connection's owner does not match this server. An RMS-managed connection
        // on a chain server (true == true) throws, and so does a chain-managed one on an RMS
        // server (false == false). Only a matching pair proceeds.
        if (isRmsManagedConnection == ServerInstance.isChain())
        {
            throw RestoException.format("Failed to exchange with %s managed utm %s(%s) on %s",
                    isRmsManagedConnection ? "RMS" : "Chain",
                    connectionName,
                    connectionRarId,
                    ServerInstance.isChain() ? "Chain" : "RMS");
        }

        // Stops the whole exchange when this FSRAR id is not enabled by licensing; nothing below
        // runs in that case.
        EgaisLicensingHelper.assertFsRarIdIsEnabled(connectionRarId);

        // Unseal events are processed only on non-chain servers, in a transaction of their own.
        if (!ServerInstance.isChain())
        {
            try
            {
                EntityManager em = RestoServiceLocator.get(EntityManager.class);
                em.runTransacted(() ->
                {
                    EgaisUnsealEventProcessingFactory factory = RestoServiceLocator.get(EgaisUnsealEventProcessingFactory.class);
                    factory.processAll(connectionRarId);
                });
            }
            catch (RuntimeException e)
            {
                LOG.warn.format(e, "Error while processing iikoFront events");
            }
        }

        try
        {
            EgaisMarkTableProcessing egaisMarkTableProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
            egaisMarkTableProcessing.processLocalIfEmpty();
        }
        catch (RuntimeException e)
        {
            LOG.warn.format(e, "Error while processing EGAIS marks");
        }

        try
        {
            // The interval comes from the department's connection settings and is passed with the
            // FSRAR id so that only this connection's pending documents are handled.
            int interval = Objects.requireNonNull(department.getEgaisConnectionsSettings()).getPendingDocumentsSendIntervalMinutes();
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            em.runTransacted(() ->
            {
                EgaisPendingDocumentsProcessing egaisPendingDocumentsProcessing = RestoServiceLocator.get(EgaisPendingDocumentsProcessing.class);
                egaisPendingDocumentsProcessing.processPendingDocuments(connectionRarId, interval);
            });
        }
        catch (RuntimeException e)
        {
            LOG.warn.format(e, "Error while processing pending documents");
        }

        EgaisMessageFileService fileService = RestoServiceLocator.get(EgaisMessageFileService.class);
        // Loading and sending share the file service's lock, so no other runSynchronized block can
        // touch the message files while a cycle runs.
        fileService.runSynchronized(() ->
        {
            LOG.info(format("Processing EGAIS documents on utm %s(%s)...", connectionName, connectionRarId));
            try
            {
                loadDocumentsFromEgais();
                sendDocumentsToEgais();
            }
            catch (DisplayableException e)
            {
                // A DisplayableException keeps its own user-facing message; the connection name,
                // id and URL are only attached to it as a suppressed exception before it is
                // rethrown.
                e.addSuppressed(RestoException.wrap(e).format("Failed to exchange with utm %s(%s) on %s: %s", connectionName, connectionRarId, connectionUrl, e.getMessage()));
                throw e;
            }
            catch (RuntimeException e)
            {
                // Any other runtime failure, including the RestoException that sendDocuments
                // throws for a temporary send error, becomes the localized UTM error with
                // connection details. The original is kept as the wrapped cause tagged
                // CONNECT_EGAIS_UTM.
                throw DisplayableException.message(RestoServerErrors.ErrorToPingEgaisUtmServer, connectionName, connectionRarId, connectionUrl, e.getLocalizedMessage()).
                    cause(RestoException.wrap(e, Err.CONNECT_EGAIS_UTM).format("Failed to exchange with utm %s(%s) on %s: %s", connectionName, connectionRarId, connectionUrl, e.getMessage()));
            }
            LOG.info(format("Processing EGAIS documents on utm %s(%s) completed", connectionName, connectionRarId));
        });
    }

    /**
     * Reads both document lists from the UTM, brings the saved out-document statuses up to date,
     * then walks the out-documents and downloads, deletes or skips each one according to its saved
     * status. With an empty connection URL only the optional file-system load runs.
     */
    @NotTransacted
    private void loadDocumentsFromEgais()
    {
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

        // This file-system load runs before the URL check, so it also happens for connections
        // without a UTM URL.
        if (restoProperties.isEgaisExchangeLoadDocumentsFromFileSystem())
        { //Загрузка всех обработанных документов из файловой системы и их сохранение в БД
            EgaisMessageFileService fileService = RestoServiceLocator.get(EgaisMessageFileService.class);
            fileService.loadAllMessages();
        }

        if (!StringUtils.isEmpty(connectionUrl))
        {
            A inDocuments = utmClient.getAllInDocuments();
            // Collectors.groupingBy keeps every in-document that shares a reply id in one list, in
            // listing order.
            this.inDocumentsByReplyId = inDocuments.getUrl().stream().collect(Collectors.groupingBy(UrlType::getReplyId));

            LoadedUtmDocumentStatusDao loadedUtmDocumentStatusDao = RestoServiceLocator.get(LoadedUtmDocumentStatusDao.class);
            // Replaces the per-run multimap with the DAO's statuses for this FSRAR id and type IN.
            this.savedInDocumentsByQuery = loadedUtmDocumentStatusDao.getDocumentStatusesMapByQuery(connectionRarId, UtmDocumentStatus.UtmDocumentType.IN);
            //исходящие документы, имеющиеся сейчас на УТМ; сохранённые у нас статусы по ним актуализируются в методе
            //synchronizeProcessingStates - presence = GONE, EXPIRED, REPLACED
            A outDocuments = utmClient.getAllOutDocuments();
            // Grouping uses the trailing number of each URL, so "/opt/out/X/12" and
            // "/opt/out/Y/12" land in the same group. A URL that does not end in a digit throws and
            // aborts the whole load.
            Map<Integer, List<UrlType>> outDocumentsByUrlNumber = outDocuments.getUrl().stream().collect(Collectors.groupingBy(urlType -> getNumberFromQuery(urlType.getValue())));
            // Groups are visited in ascending order of that number. Documents inside one group keep
            // the order the UTM listed them in.
            List<Integer> sortedUrlNumbers = outDocumentsByUrlNumber.keySet().stream().sorted().collect(Collectors.toList());

            //актуализируем сохранённые статусы исходящих документов по списку документов на УТМ
            EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
            // The synchronized map is built inside a transaction, so presence changes made there
            // happen before any document is touched.
            entityManager.runTransacted(() -> this.savedOutDocumentsByQuery = synchronizeProcessingStates(outDocuments));

            // Fresh sets per load keep one run's records from leaking into the next call on the
            // same instance.
            this.processedDocuments = Sets.newHashSet();
            this.inDocumentsDeleted = Sets.newHashSet();
            this.outDocumentsDeleted = Sets.newHashSet();

            // Counted only when a delete request is skipped because deletion is not allowed, and
            // reported in one summary line after the loop.
            int deleteRequestsCount = 0; // нужно для того, чтобы если выключена опция удаления документов с УТМ, не засорять лог бесконечными запросами удалить документ
            for (Integer urlNumber : sortedUrlNumbers)
            {
                for (UrlType documentUrlType : outDocumentsByUrlNumber.get(urlNumber))
                {
                    String url = documentUrlType.getValue();
                    String query = getDocumentQueryFromUrl(url);
                    // The lookup is by path only, so the same path under different hosts maps to
                    // the same status.
                    UtmDocumentStatus documentStatus = savedOutDocumentsByQuery.get(query);
                    if (documentStatus != null)
                    {
                        // A status with toProcessRequest set is downloaded again. processDocument
                        // sets this flag after a network failure that is still within the attempt
                        // limit.
                        if (documentStatus.isToProcessRequest())
                        { //Требуется обработать документ
                            LOG.info(format("Handling processing request. Processing document %-32s from utm %s(%s)", query, connectionName, connectionRarId));
                            processDocument(documentUrlType, documentStatus);
                        }
                        else if (documentStatus.isToDeleteRequest())
                        { //Требуется удалить документ с УТМ
                            // Deletion permission is checked per request; when it is refused the
                            // status keeps its flag and is seen again next cycle.
                            if (EgaisLicensingHelper.isDocumentDeletionAllowed(connectionRarId))
                            {
                                LOG.info(format("Handling delete request. Delete document %-32s on utm %s(%s)", query, connectionName, connectionRarId));
                                deleteDocument(UtmDocumentStatus.UtmDocumentType.OUT, documentUrlType, documentStatus);
                            }
                            else
                            {
                                deleteRequestsCount++;
                            }
                        }
                    }
                    else
                    { //Пришёл новый необработанный исходящий документ
                        // Covers documents never seen before and those dropped as expired by
                        // synchronizeProcessingStates, which are still listed on the UTM. A status
                        // with neither flag set falls through both branches above and is left
                        // alone.
                        processDocument(documentUrlType, null);
                    }
                }
            }

            // Logged once per load with the final count, which may be zero.
            LOG.info(format("Skipping to handle delete requests for %d documents on utm %s(%s) because egais-exchange-delete-documents-from-utm property set to false", deleteRequestsCount, connectionName, connectionRarId));
        }
    }

    /**
     * Marks saved out-document statuses whose document left the UTM as GONE, those processed
     * before the cutoff as EXPIRED, and older duplicates of a query as REPLACED. Returns the
     * newest remaining status per query, sorted by query. The caller runs it in a transaction, so
     * these presence changes are made inside it.
     */
    @Transactional
    @NotNull
    private Map<String, UtmDocumentStatus> synchronizeProcessingStates(A outDocuments)
    {
        // Paths of every document the UTM lists now; a saved query absent from this set is treated
        // as gone.
        Set<String> outDocumentQueries = outDocuments.getUrl().stream()
            .map(u -> getDocumentQueryFromUrl(u.getValue()))
            .collect(Collectors.toSet());

        //статусы исходящих документов из базы
        Multimap<String, UtmDocumentStatus> newSavedOutDocumentsByQuery = RestoServiceLocator.get(LoadedUtmDocumentStatusDao.class)
            .getDocumentStatusesMapByQuery(connectionRarId, UtmDocumentStatus.UtmDocumentType.OUT);

        //Статусы документов, пропавших с УТМ или обработанных слишком давно, больше не учитываем
        Date now = TerminalSessionImpl.getOpDate();
        // The cutoff is the start of the operational day, minus the lifetime in days, because
        // converting to LocalDate drops the time of day. For example, a status processed late on
        // the cutoff day's eve is before the cutoff, while one processed early on the cutoff day
        // is not.
        Date tooOldDate = DateUtils.toDate(DateUtils.toLocalDate(now).minusDays(EgaisConstants.MAX_EXPECTED_UTM_DOCUMENT_LIFETIME));
        // Removing through the entries iterator drops the entry from the multimap itself, so
        // removed statuses never reach the result map below.
        Iterator<Map.Entry<String, UtmDocumentStatus>> iterator = newSavedOutDocumentsByQuery.entries().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, UtmDocumentStatus> entry = iterator.next();
            String query = entry.getKey();
            UtmDocumentStatus documentStatus = entry.getValue();
            // The GONE check runs first, so a document that has left the UTM is never marked
            // EXPIRED even when it is old.
            if (!outDocumentQueries.contains(query))
            {
                LOG.info(format("Document no longer present, forgetting it (setting presence = %s): %-32s on utm %s(%s)", UtmDocumentStatus.UtmDocumentPresence.GONE, entry.getKey(), connectionName, connectionRarId));
                documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.GONE);
                iterator.remove();
            }
            else if (documentStatus.getProcessingDate().before(tooOldDate))
            {
                LOG.info(format("Document processed too long ago, assuming it is already deleted (%tF %<tT) (setting presence = %s): %-32s on utm %s(%s)", documentStatus.getProcessingDate(), UtmDocumentStatus.UtmDocumentPresence.EXPIRED, entry.getKey(), connectionName, connectionRarId));
                documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.EXPIRED);
                iterator.remove();
            }
        }

        // Every query left in the multimap has at least one status, so max always finds one here.
        Map<String, UtmDocumentStatus> result = Maps.newTreeMap();
        for (Collection<UtmDocumentStatus> documentStatuses : newSavedOutDocumentsByQuery.asMap().values())
        {
            // The newest processing date wins. For statuses dated 10:00 and 12:00 on one query,
            // the 12:00 one goes into the result and the 10:00 one is marked REPLACED.
            UtmDocumentStatus lastDocumentStatus = documentStatuses
                .stream()
                .max(Comparator.comparing(UtmDocumentStatus::getProcessingDate))
                .orElse(null);

            result.put(lastDocumentStatus.getQuery(), lastDocumentStatus);

            for (UtmDocumentStatus documentStatus : documentStatuses)
            {
                // Compared by id rather than by reference, so only records other than the winner
                // get REPLACED.
                if (!Objects.equals(documentStatus.getId(), lastDocumentStatus.getId()))
                {

                    LOG.warn.format("There are more than one document processing state for query, ignoring old one (%tF %<tT) (setting presense = %s): %-32s on utm %s(%s)", documentStatus.getProcessingDate(), UtmDocumentStatus.UtmDocumentPresence.REPLACED, documentStatus.getQuery(), connectionName, connectionRarId);
                    documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.REPLACED);
                }
            }
        }

        return result;
    }

    /**
     *
     * @param documentUrlType Информация о документе на УТМ
     * @param existingDocumentStatus Статус документа, уже имеющийся в БД. Если null, то это новый документ.
     */
    @NotTransacted
    private void processDocument(@NotNull UrlType documentUrlType, @Nullable UtmDocumentStatus existingDocumentStatus)
    {
        // Downloads one out-document to a uniquely named local file, loads it into the system,
        // then either deletes it from the UTM at once or flags it for deletion. On failure it
        // records an error status that decides whether the next cycle retries, ignores or deletes
        // it. The downloaded file is always removed at the end.
        Date now = new Date();
        EgaisMessageFileService fileService = RestoServiceLocator.get(EgaisMessageFileService.class);
        String url = documentUrlType.getValue();
        String query = getDocumentQueryFromUrl(url);
        // Runs before the try block, so a path without a type segment throws out of this method
        // and stops the load loop.
        String documentType = getDocumentTypeFromQuery(query);
        // A blank reply id becomes null, so the file name and the saved status carry no empty
        // reply id.
        String replyId = StringUtils.trimToNull(documentUrlType.getReplyId());

        // Guid.next() makes every download a distinct file, even when the same query is fetched
        // again after a failure.
        String fileName = EgaisMessageFileDescription.generateFileName(connectionRarId, documentType, Guid.next(), replyId);
        String filePath = format("%s%s%s", fileService.getFilesPath(), File.separator, fileName);
        File file = new File(filePath);

        try
        {
            LOG.info(format("Saving document %s from %s to %s, utm %s(%s)", documentType, query, fileName, connectionName, connectionRarId));

            try (InputStream is = utmClient.getDocumentStream(query))
            {
                // REPLACE_EXISTING lets the copy overwrite any file already at that path.
                Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                is.close();
                LOG.info(format("Processing document %s, utm %s(%s)", fileName, connectionName, connectionRarId));

                // The reply id is passed with the file so the loaded message can be tied to the
                // request it answers.
                fileService.loadMessageFromFile(file, replyId);
                // Recorded only after a successful load; a failed download never enters this set.
                processedDocuments.add(query);

                // When deletion is allowed, the document and its related in-documents are removed
                // from the UTM and no PROCESSED status is saved. Any existing status is deleted on
                // success.
                if (EgaisLicensingHelper.isDocumentDeletionAllowed(connectionRarId))
                {
                    deleteDocument(UtmDocumentStatus.UtmDocumentType.OUT, documentUrlType, existingDocumentStatus);
                }
                else
                {
                    EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
                    // Without deletion permission, the document stays on the UTM with a PROCESSED
                    // status and toDeleteRequest set. Each later load then finds it and counts it
                    // as a skipped delete request.
                    entityManager.runTransacted(() ->
                    {
                        UtmDocumentStatus documentStatus;
                        if (existingDocumentStatus == null)
                        { //Если документ новый, то создаём его статус
                            documentStatus = new UtmDocumentStatus(connectionRarId, UtmDocumentStatus.UtmDocumentType.OUT,
                                query, replyId, fileName, UtmDocumentStatus.UtmDocumentState.PROCESSED,
                                UtmDocumentStatus.UtmDocumentPresence.PRESENT, now);
                            documentStatus.save();
                        }
                        else
                        { //Иначе используем существующий статус документа в БД
                            documentStatus = existingDocumentStatus;
                        }

                        if (existingDocumentStatus != null)
                        { //Если документ не новый и уже имеется в списке исходящих, обновляем у него информацию об обработке
                            documentStatus.setStatus(UtmDocumentStatus.UtmDocumentState.PROCESSED);
                            documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.PRESENT);
                            documentStatus.setErrorMessage(null);
                            documentStatus.setReplyId(replyId);
                            documentStatus.setFileName(fileName);
                            documentStatus.setProcessingDate(now);
                            documentStatus.setToProcessRequest(false);
                        }
                        documentStatus.setToDeleteRequest(true); //Документ нужно удалить с УТМ
                    });
                }
            }
        }
        catch (Exception e)
        {
            // Every failure in the download, load or delete step lands here, including one thrown
            // by deleteDocument's own deletion of related documents.
            LOG.warn.format(e, "Failed to process %s, utm %s(%s)", query, connectionName, connectionRarId);

            EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
            entityManager.runTransacted(() ->
            {
                UtmDocumentStatus documentStatus;
                if (existingDocumentStatus == null)
                { //Если нет записи в БД об исходящем документе, регистрируем
                    documentStatus = new UtmDocumentStatus(connectionRarId, UtmDocumentStatus.UtmDocumentType.OUT,
                        query, replyId, fileName, UtmDocumentStatus.UtmDocumentState.ERROR,
                        UtmDocumentStatus.UtmDocumentPresence.PRESENT, now);
                    documentStatus.save();
                }
                else
                {
                    documentStatus = existingDocumentStatus;
                }

                if (existingDocumentStatus != null)
                {
                    documentStatus.setStatus(UtmDocumentStatus.UtmDocumentState.ERROR);
                    documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.PRESENT);
                    documentStatus.setErrorMessage(e.getMessage());
                    documentStatus.setReplyId(replyId);
                    documentStatus.setFileName(fileName);
                    documentStatus.setProcessingDate(now);
                    documentStatus.setToProcessRequest(false);
                }

                documentStatus.setErrorMessage(e.getMessage());

                // Only a WebApplicationException from the UTM counts as retryable, and only while
                // the counter is at or below MAX_ATTEMPTS_TO_PROCESS_UTM_DOCUMENT. A status whose
                // counter equals the limit is still retried once more and reaches limit plus one,
                // so the following failure falls to the delete branch.
                if (documentStatus.getBadAttemptsToProcessRequest() <= EgaisConstants.MAX_ATTEMPTS_TO_PROCESS_UTM_DOCUMENT
                    && (e instanceof WebApplicationException))
                {
                    documentStatus.setToProcessRequest(true); //Если лимит не исчерпан и учётный файл скачать по сети не удалось, то нужно попробовать сделать это снова
                    documentStatus.setToDeleteRequest(false);

                    documentStatus.setBadAttemptsToProcessRequest(documentStatus.getBadAttemptsToProcessRequest() + 1); //Увеличиваем счётчик попыток обработки файла
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug(format("Set toProcessRequest = true to %s. This document will be processed at the next exchange with utm %s(%s), attempts: %d", documentStatus, connectionName, connectionRarId, documentStatus.getBadAttemptsToProcessRequest()));
                    }
                }
                else if (e instanceof EgaisUnknownReplyIdException)
                {
                    // An unknown reply id clears both flags, so later loads find the status but
                    // take neither branch and leave the document on the UTM.
                    documentStatus.setToProcessRequest(false);
                    documentStatus.setToDeleteRequest(false);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug(format("Set toProcessDocument = false, toDeleteRequest = false to %s. This document will be ignored at next exchange with utm %s(%s), attempts: %d", documentStatus, connectionName, connectionRarId, documentStatus.getBadAttemptsToProcessRequest()));
                    }
                }
                else
                { //Если лимит исчерпан или ошибка не сетевая, то документ нужно удалить с УТМ
                    // Any other failure, or a network failure past the limit, schedules deletion
                    // of the document from the UTM on the next cycle.
                    documentStatus.setToProcessRequest(false);
                    documentStatus.setToDeleteRequest(true);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug(format("Set toDeleteRequest = true to %s. This document will be deleted at the next exchange with utm %s(%s), attempts: %d", documentStatus, connectionName, connectionRarId, documentStatus.getBadAttemptsToProcessRequest()));
                    }
                }
            });

            // The error copy is kept only if the download got far enough to create the file.
            if (file.exists())
            {
                fileService.saveErrorFile(file, e);
            }
        }
        finally
        {
            // Runs on success and on failure, so the working copy never outlives this call; a
            // failed delete is only logged.
            if (file.exists() && !file.delete())
            {
                LOG.warn.format("Failed to delete file %s", file.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes one document from the UTM and then its saved status. For an OUT document with a
     * reply id, it first deletes every listed in-document with that reply id. If the UTM call
     * fails, the status is saved or updated as ERROR_TO_DELETE with the error message so the
     * deletion can be retried.
     */
    @NotTransacted
    private void deleteDocument(@NotNull UtmDocumentStatus.UtmDocumentType documentType, @NotNull UrlType documentUrlType, @Nullable UtmDocumentStatus existingDocumentStatus)
    {
        Date now = new Date();
        String url = documentUrlType.getValue();
        String replyId = documentUrlType.getReplyId();
        String query = getDocumentQueryFromUrl(url);

        // Recursion stops after one level, because the nested calls pass type IN and never enter
        // this block.
        if (documentType == UtmDocumentStatus.UtmDocumentType.OUT && replyId != null)
        {
            List<UrlType> inDocuments = inDocumentsByReplyId.get(replyId);
            if (inDocuments == null)
            {
                LOG.warn.format("No our documents for replyId %s (%s) found", replyId, documentUrlType);
            }
            else
            {
                LOG.info(format("Deleting our documents for replyId %s: %d total", replyId, inDocuments.size()));
                for (UrlType inDocument : inDocuments)
                {
                    //Удаляем все наши документы, связанные с этим replyId
                    Collection<UtmDocumentStatus> inDocumentStatuses = savedInDocumentsByQuery.get(getDocumentQueryFromUrl(inDocument.getValue()));
                    // An in-document with no saved status still gets one deletion call, with no
                    // status to remove afterwards.
                    if (inDocumentStatuses.isEmpty())
                    {
                        deleteDocument(UtmDocumentStatus.UtmDocumentType.IN, inDocument, null);
                    }
                    // One call per saved status, so each status record for that query is removed
                    // by its own successful call.
                    for (UtmDocumentStatus inDocumentStatus : inDocumentStatuses)
                    {
                        deleteDocument(UtmDocumentStatus.UtmDocumentType.IN, inDocument, inDocumentStatus);
                    }
                }
            }
        }

        try
        {
            LOG.info(format("Deleting document %s in utm %s(%s)", query, connectionName, connectionRarId));
            // The related in-documents are deleted before this call. If this deletion fails, they
            // stay deleted while the out-document gets an ERROR_TO_DELETE status.
            utmClient.utmDelete(query);

            if (existingDocumentStatus != null)
            {
                EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
                // The status is removed only after the UTM confirms the deletion, so a failed call
                // leaves it in place for the catch block to update.
                entityManager.runTransacted(existingDocumentStatus::delete);
            }

            if (documentType == UtmDocumentStatus.UtmDocumentType.IN)
            {
                inDocumentsDeleted.add(query);
            }
            else
            {
                outDocumentsDeleted.add(query);
            }
        }
        catch (RuntimeException e)
        {
            LOG.warn.format(e, "Failed to delete document %s", query);
            EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
            entityManager.runTransacted(() ->
            {
                UtmDocumentStatus documentStatus;
                if (existingDocumentStatus == null)
                {
                    // A new ERROR_TO_DELETE record uses the given type, so a failed IN deletion is
                    // saved as an IN status and is found again through savedInDocumentsByQuery.
                    documentStatus = new UtmDocumentStatus(connectionRarId, documentType,
                        query, replyId, null, UtmDocumentStatus.UtmDocumentState.ERROR_TO_DELETE,
                        UtmDocumentStatus.UtmDocumentPresence.PRESENT, now);
                    documentStatus.save();
                }
                else
                {
                    documentStatus = existingDocumentStatus;
                }

                if (existingDocumentStatus != null)
                {
                    documentStatus.setStatus(UtmDocumentStatus.UtmDocumentState.ERROR_TO_DELETE);
                    documentStatus.setPresence(UtmDocumentStatus.UtmDocumentPresence.PRESENT);
                    documentStatus.setFileName(null);
                    documentStatus.setReplyId(replyId);
                    documentStatus.setToDeleteRequest(true);
                    documentStatus.setToProcessRequest(false);
                }
                documentStatus.setErrorMessage(e.getMessage());
            });
        }
    }

    private static String getDocumentQueryFromUrl(String url)
    {
        URI uri = URI.create(url);
        return uri.getPath();
    }

    private static String getDocumentTypeFromQuery(String query)
    {
        // Removes the literal prefix wherever it occurs: "/opt/out/X/12" becomes "X/12", and the
        // part before the first slash, "X", is returned.
        String tmp = QUERY_HEADER.matcher(query).replaceAll("");
        // If no slash remains after the prefix is stripped, indexOf returns -1 and substring
        // throws.
        return tmp.substring(0, tmp.indexOf('/'));
    }

    /**
     * All trailing digits are read, so "/opt/out/X/17" gives 17.
     */
    private static Integer getNumberFromQuery(String query)
    {
        // find() with the end anchor locates the final digit run. A run too large for an int makes
        // Integer.valueOf throw NumberFormatException.
        Matcher m = QUERY_NUMBER.matcher(query);
        if (m.find())
        {
            return Integer.valueOf(m.group(0));
        }
        else
        {
            throw RestoException.format("Failed to parse query number from url=%s", query);
        }
    }

    /**
     * Runs the assemblers in the order of EgaisDocumentsAssemblers.ASSEMBLERS. A temporary send
     * error thrown by one assembler stops the assemblers after it.
     */
    @NotTransacted
    private void sendDocumentsToEgais()
    {
        if (!StringUtils.isEmpty(connectionUrl))
        {
            for (EgaisDocumentAssembler<?, ?> assembler : EgaisDocumentsAssemblers.ASSEMBLERS)
            {
                sendDocuments(assembler);
            }
        }
    }

    @NotTransacted
    private <TAssembleInputData> void sendDocuments(@NotNull EgaisDocumentAssembler<TAssembleInputData, ?> assembler)
    {
        // The assembler's getter chooses which documents are due for this FSRAR id; an empty list
        // sends nothing.
        List<TAssembleInputData> documentsToSend = assembler.getDocumentsToAssembleGetter().apply(connectionRarId);

        for (TAssembleInputData document : documentsToSend)
        {
            try
            {
                EgaisMessageFileService fileService = RestoServiceLocator.get(EgaisMessageFileService.class);

                // The document is assembled and written to disk first, and the file's name is used
                // both for the upload and for the sign file.
                Path path = fileService.assembleAndSave(connectionRarId, assembler, document);
                String fileName = path.toFile().getName();
                String query = assembler.getPostQuery();

                LOG.info(format("Sending %s to EGAIS, query=%s, utm %s(%s)", fileName, query, connectionName, connectionRarId));
                try (FileInputStream fs = new FileInputStream(path.toFile());
                     InputStream is = utmClient.sendDocument(fileName, query, fs))
                {
                    EgaisMessageFileService messageFileService = RestoServiceLocator.get(EgaisMessageFileService.class);
                    // The UTM's reply is stored next to the outgoing file in the "to_send" folder
                    // under the same name plus ".sign".
                    String signFileName = format("%s%s%s.sign", messageFileService.getFilesPath("to_send"), File.separator, fileName);
                    Path signFilePath = Paths.get(signFileName);

                    LOG.info(format("Saving sign file as %s.sign, utm %s(%s)", fileName, connectionName, connectionRarId));
                    // Without REPLACE_EXISTING, an existing sign file of that name makes the copy
                    // throw FileAlreadyExistsException, an IOException, which leads to the
                    // temporary-error branch.
                    Files.copy(is, signFilePath);
                    is.close();
                    fs.close();

                    // The saved reply is parsed as XML; its url becomes the document's reference
                    // in the send result.
                    resto.external.egais.dto.generated.A signData = JAXB.unmarshal(signFilePath.toFile(), resto.external.egais.dto.generated.A.class);
                    LOG.info(format("File %s signed: url: %s, sign: %s, ver: %s", fileName, signData.getUrl(), signData.getSign(), signData.getVer()));

                    // Both files move to "sent" only after the reply has been parsed, so a failure
                    // before this point leaves them where they were.
                    messageFileService.moveFile(path.toFile(), "sent");
                    messageFileService.moveFile(new File(signFileName), "sent");

                    // The assembler's consumer receives the result for this document and records
                    // the outcome of the send.
                    EgaisSendResult saveData = new EgaisSendResult(EgaisSendResult.EgaisSendStatus.SENT_OK, fileName, signData.getUrl(), "");
                    assembler.getOnSaveConsumer().accept(document, saveData);
                }
            }
            catch (Exception e)
            {
                // An IOException found by RestoException.hasCauseOfType marks the failure as
                // temporary, so the consumer can keep the document for a later cycle.
                if (RestoException.hasCauseOfType(e, IOException.class))
                {
                    String message = e.getLocalizedMessage();
                    LOG.warn.format(e, "Failed to send document. Document will be sent next time: %s. Error message: %s", document, message);
                    EgaisSendResult saveData = new EgaisSendResult(EgaisSendResult.EgaisSendStatus.ERROR_TEMPORARY, null, null, message);
                    assembler.getOnSaveConsumer().accept(document, saveData);

                    // Rethrowing ends this loop and the remaining assemblers; execute then reports
                    // it as a UTM exchange failure.
                    throw new RestoException(message, e);
                }
                else
                {
                    // Any other failure is permanent for this document. The server's reply text is
                    // appended when it can be read, and the loop continues with the next document.
                    String serverResponse = tryReadResponse(e);
                    String message = e.getLocalizedMessage() + (serverResponse == null ? "" : ": " + serverResponse);
                    LOG.warn.format(e, "Failed to send document. Document will NOT be sent next time: %s. Error message: %s", document, message);
                    EgaisSendResult saveData = new EgaisSendResult(EgaisSendResult.EgaisSendStatus.ERROR_PERMANENT, null, null, message);
                    assembler.getOnSaveConsumer().accept(document, saveData);
                }
            }
        }
    }

    /**
     * Tries to extract the UTM's explanation from a failed request: the error field of an XML
     * reply, or the raw body as text. Returns null for non-HTTP exceptions or empty responses, and
     * when reading fails, in which case the read failure is attached to the original exception as
     * suppressed.
     */
    @Nullable
    private String tryReadResponse(@NotNull Exception exception)
    {
        try
        {
            // Only WebApplicationException carries a Response; any other exception yields no
            // server text.
            if (!(exception instanceof WebApplicationException))
            {
                return null;
            }
            Response response = ((WebApplicationException)exception).getResponse();
            if (response == null)
            {
                return null;
            }
            Object entity = response.getEntity();
            if (entity == null)
            {
                return null;
            }
            MediaType mediaType = response.getMediaType();
            // XML replies are parsed into the same reply type as sign files, and only their error
            // text is returned. A reply without a media type raises a NullPointerException here,
            // which the catch block below handles.
            if (mediaType.isCompatible(MediaType.TEXT_XML_TYPE))
            {
                resto.external.egais.dto.generated.A answer = response.readEntity(resto.external.egais.dto.generated.A.class);
                return answer.getError();
            }
            else
            {
                // The charset parameter of the content type is used when present; otherwise UTF-8
                // is assumed.
                String charsetName = mediaType.getParameters().getOrDefault("charset", StandardCharsets.UTF_8.name());
                return entity instanceof InputStream ? IOUtils.toString((InputStream)entity, charsetName) : Objects.toString(entity);
            }
        }
        catch (IOException|RuntimeException e)
        {
            // A failure while reading the reply is attached to the original exception instead of
            // replacing it, and the caller then gets null.
            exception.addSuppressed(e);
        }
        return null;
    }
}
