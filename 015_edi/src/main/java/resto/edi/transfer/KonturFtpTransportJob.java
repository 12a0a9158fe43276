/*
 * Exchanges Kontur EDI files with an FTP server: it uploads outgoing ORDERS and RECADV files from
 * the local exchange directory, then downloads incoming ORDRSP, DESADV and INVOIC files into that
 * directory for the file processor job. After each upload the local file is moved to "sent", and
 * the matching order or invoice is moved on in status within a transaction. Downloads are written
 * to a ".downloading" temp file and renamed when complete, and the finally block deletes any temp
 * files left behind and disconnects. An IOException at any step ends the run and is logged, while
 * other exceptions propagate once cleanup is done. The run goes through the same runSynchronized
 * as the file processor job.
 */
package resto.edi.transfer;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntityManager;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.documents.processing.KonturInvoiceProcessing;
import resto.edi.documents.processing.KonturOrderProcessing;
import resto.edi.systems.EdiSystem;
import resto.edi.transfer.parser.KonturHelper;
import resto.edi.transfer.parser.dto.DocumentTypeDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.replication.ServerInstance;
import resto.util.schedule.TrackedScheduledJob;
import resto.utils.log4j.RestoLogger;

/**
 * Задача отправки и получения сообщений с контур формата через FTP.
 * Файлы для отправки берутся из локальной директории, полученные файлы кладутся туда же.
 *
 */
public class KonturFtpTransportJob extends TrackedScheduledJob {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * These are remote subdirectories relative to the login directory, and each transfer method
     * changes back to the parent when it finishes.
     */
    private String inboxDirectory = "Inbox";

    private String outboxDirectory = "Outbox";

    /**
     * 15 * 1000 = 15000 ms to establish the connection.
     */
    private int connectionTimeout = 15 * 1000;

    /**
     * 10 * 60 * 1000 = 600000 ms for control and data socket operations, so large transfers are
     * not cut off early.
     */
    private int readingTimeout = 10 * 60 * 1000;

    /**
     * Конструктор.
     *
     * @param tracker Отслеживатель выполняемых задач. Нужен для получения уведомлений о начале и окончании выполнения данной задачи - {@link BackgroundTaskTracker}.
     */
    public KonturFtpTransportJob(@NotNull BackgroundTaskTracker tracker) {
        super(tracker);
    }

    /**
     * Конструктор.
     *
     * @param tracker             Отслеживатель выполняемых задач. Нужен для получения уведомлений о начале и окончании выполнения данной задачи - {@link BackgroundTaskTracker}.
     * @param connectionTimeout   Таймаут соединения.
     * @param readingTimeout      Таймаут на listing, reading, writing.
     * @param inboxDirectory    Поддиректория получаемых файлов.
     * @param outboxDirectory    Поддиректория отправляемых файлов.
     */
    public KonturFtpTransportJob(@NotNull final BackgroundTaskTracker tracker, final int connectionTimeout, final int readingTimeout, final String inboxDirectory, final String outboxDirectory) {
        super(tracker);
        this.connectionTimeout = connectionTimeout;
        this.readingTimeout = readingTimeout;
        this.inboxDirectory = inboxDirectory;
        this.outboxDirectory = outboxDirectory;
    }

    @Override
    public void execute() {
        final RestoProperties cfg = RestoServiceLocator.get(RestoProperties.class);
        // Exchange is skipped while the runtime is starting, when Kontur exchange is disabled, or
        // when this server instance is a replicating RMS.
        if (!RestoServiceLocator.get(RuntimeManager.class).isStarted()
                || !cfg.isKonturExchangeEnabled()
                || ServerInstance.getCurrent().isReplicatingRMS()
                ) return;

        RestoServiceLocator.get(KonturMessageFileService.class).runSynchronized(() -> {
            // A missing address, login or password throws NullPointerException with the given
            // text, and no connection is attempted.
            final String host = Objects.requireNonNull(cfg.getKonturFtpAddress(), "Failed to get kontur ftp address in RestoProperties files.");
            final int port = cfg.getKonturFtpPort();
            final String login = Objects.requireNonNull(cfg.getKonturFtpLogin(), "Failed to get kontur login in RestoProperties files.");
            final String passwd = Objects.requireNonNull(cfg.getKonturFtpPassword(), "Failed to get kontur passwd in RestoProperties files.");
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Sending and fetching kontur documents to/from '%s'", host));
            }

            final FTPClient ftp = new FTPClient();
            ftp.setConnectTimeout(connectionTimeout); //таймаут соединения
            ftp.setDefaultTimeout(readingTimeout); //таймаут на операции
            ftp.setDataTimeout(readingTimeout);
            try {
                ftp.connect(host, port);
                ftp.login(login, passwd);
                // Passive mode makes the client open the data connections, and binary type sends
                // and receives the XML bytes unchanged.
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.setControlEncoding("UTF-8");

                // Sending comes before receiving, so outgoing documents are on the server before
                // replies are fetched in the same run.
                sendLocalFiles(ftp); //отсылаем все созданное
                receiveRemoteFiles(ftp); //получаем все отвеченное

            } catch (IOException e) {
                // Only IOException is handled here. RestoException from an existing local file and
                // IllegalStateException from status updates pass through after the finally block.
                LOG.warn.format(e, "Error occurred during exchange with server %s:%d.", host, port);
            } finally {
                // Any file left with a ".downloading" suffix is from an interrupted download, and
                // deleting it keeps partial content from lingering in the exchange directory.
                List<File> files = Lists.newArrayList(
                        new File(RestoServiceLocator.get(KonturMessageFileService.class).getFilesPath())
                                .listFiles((FileFilter) new RegexFileFilter(KonturMessageFileService.DOWNLOADING_PATTERN)));
                for (File file : files) {
                    final boolean fileDeleted = file.delete();
                    LOG.warn.format("Deleting partially downloaded file %s: %s",
                            file.getName(), fileDeleted ? "Ok" : "Failed");
                }
                // Disconnecting only when connected avoids an error if connect itself failed.
                if (ftp.isConnected()) {
                    try {
                        ftp.disconnect();
                    } catch (IOException e) {
                        LOG.warn.format(e, "Failed to disconnect from server %s:%d.", host, port);
                    }
                }
            }
            LOG.debug("Sending and fetching kontur documents... done");
        });
    }

    /**
     * Найти файлы EDIMessage в исходящей директории и отправить их
     * @throws IOException ошибка взаимодействия.
     */
    private void sendLocalFiles(FTPClient ftp) throws IOException {

        // If the change fails, nothing is sent and receiving is skipped for this run.
        if (!ftp.changeWorkingDirectory(outboxDirectory)) { // перейти
            throw new IOException(String.format("Failed to change to directory %s on FTP: %s.", outboxDirectory, ftp.getReplyString()));
        }
        // Each file in the local directory whose name matches TO_SEND_PATTERN is handled in turn,
        // and a failed upload stops the loop, leaving the remaining files for a later run.
        for (File file : RestoServiceLocator.get(KonturMessageFileService.class).getFilesToSend()) {
            LOG.info(String.format("Send file %s to ftp.", file.getName()));
            final EDIMessage message;
            // The file is parsed first to check it is a valid EDIMessage and to read its header,
            // and then it is read again below to upload the raw bytes.
            try (InputStream inputStream = new FileInputStream(file)) {
                message = JAXB.unmarshal(inputStream, EDIMessage.class);
            } catch (DataBindingException e) {
                // An unparsable file is set aside as an error file and skipped, so it is not
                // retried on every run.
                LOG.warn.format(e, "Failed to parse file %s, moved to %s.", file.getName(), AbstractFileMessageService.ERROR_DIRECTORY);
                RestoServiceLocator.get(KonturMessageFileService.class).saveErrorFile(file, e);
                continue;
            }
            try (FileInputStream fileinput = new FileInputStream(file)) {
                // The remote name is the local file name, uploaded into the current remote
                // directory, the outbox.
                final boolean result = ftp.storeFile(file.getName(), fileinput);
                if (!result) {
                    throw new IOException(String.format("Failed to send file %s to FTP: %s.", file, ftp.getReplyString()));
                }
            }
            LOG.info(String.format("File %s is sent.", file));

            // move fileout from local outbox directory
            RestoServiceLocator.get(KonturMessageFileService.class).moveFile(file, "sent");

            //тут же нужно перевести в статусы если ORDERS и RECADV. DESADV, ORDRSP, INVOIC обрабатываются в KonturFilesProcessorJob
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                final EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
                final EdiSystem konturEdiSystem = ediDocumentsDao.getKonturEdiSystem();
                // The identifier is derived from the message and used to find the local order or
                // invoice it was generated from.
                final EdiDocumentIdentifier konturId = KonturHelper.toDocumentIdentifier(message);
                // A sent order must exist locally, otherwise the transaction fails with
                // IllegalStateException.
                if (message.getInterchangeHeader().getDocumentType() == DocumentTypeDTO.ORDERS) {
                    final EdiOrderDocument order = ediDocumentsDao.getEdiOrder(konturEdiSystem, konturId);
                    if (order == null) {
                        throw new IllegalStateException(String.format("Failed to find order with konturId=%s.", konturId));
                    }
                    KonturOrderProcessing.processOrderSent(order);
                }
                // A sent receiving advice needs both its invoice and that invoice's order, because
                // both are moved to their final status.
                if (message.getInterchangeHeader().getDocumentType() == DocumentTypeDTO.RECADV) {
                    final EdiIncomingInvoice invoice = ediDocumentsDao.getEdiInvoice(konturEdiSystem, null, konturId);
                    if (invoice == null) {
                        throw new IllegalStateException(String.format("Failed to find invoice with konturId=%s. Failed to send RECADV.", konturId));
                    }
                    if (invoice.getEdiOrder() == null) {
                        throw new IllegalStateException(String.format("Null order for ediInvoice %s. Failed to send RECADV.", invoice));
                    }
                    //Перевод заказа в финальный статус
                    KonturOrderProcessing.processReceivingAdvice(invoice.getEdiOrder());
                    //Перевод документа в финальный статус
                    KonturInvoiceProcessing.processInvoiceSend(invoice);
                }

            });
        }
        // The return to the parent lets receiveRemoteFiles change into the inbox relative to the
        // login directory.
        ftp.changeToParentDirectory();
    }

    /**
     * Получить с сервера все отвечающие файлы и положить в локальную папку.
     * @throws IOException ошибка IO.
     */
    private void receiveRemoteFiles(FTPClient ftp) throws IOException {

        if (!ftp.changeWorkingDirectory(inboxDirectory)) {
            throw new IOException(String.format("Failed to change to directory %s on FTP: %s.", inboxDirectory, ftp.getReplyString()));
        }
        // A null listing throws NullPointerException with this text, and null entries in the list
        // are skipped.
        for (String ftpFile : Objects.requireNonNull(ftp.listNames(), "Null file list obtained from ftp server.")) {
            if (ftpFile == null) {
                continue;
            }
            // Only ORDRSP, DESADV and INVOIC names are fetched. For example, "INVOIC_ab-12.xml" is
            // downloaded, while "ORDERS_ab-12.xml" and other files stay on the server.
            if (KonturMessageFileService.TO_PARSE_PATTERN.matcher(ftpFile).matches()) {
                LOG.info(String.format("Receiving file %s from ftp.", ftpFile));
                final String fileName = String.format("%s%s%s",
                        RestoServiceLocator.get(KonturMessageFileService.class).getFilesPath(),
                        File.separator,
                        ftpFile);
                // An existing local file with the same name aborts the whole receive with
                // RestoException rather than overwriting unprocessed data.
                if (Files.exists(Paths.get(fileName))) {
                    throw RestoException.format("File already exists: %s", fileName);
                }

                // For example, ".../INVOIC_ab-12.xml" is written first as
                // ".../INVOIC_ab-12.xml.downloading". That name does not match TO_PARSE_PATTERN
                // but does match DOWNLOADING_PATTERN, so the cleanup can find it.
                final String tempFileName = String.format("%s.%s", fileName, "downloading");
                try (final OutputStream os = new FileOutputStream(tempFileName)) {
                    if (!ftp.retrieveFile(ftpFile, os)) {
                        throw new IOException(String.format("Failed to receive file %s from FTP: %s.", ftpFile, ftp.getReplyString()));
                    }
                    // The stream is closed before the rename so all bytes are flushed and the
                    // handle released, and the later close from try-with-resources has no further
                    // effect.
                    os.close();
                    // The rename makes the file visible to the processor only once it is complete.
                    Files.move(Paths.get(tempFileName), Paths.get(fileName));
                    if (!ftp.deleteFile(ftpFile)) {
                        // If the remote copy cannot be deleted, the local copy is removed, so the
                        // file is not processed now and will be downloaded again on a later run
                        // while it is still on the server.
                        Files.delete(Paths.get(fileName));
                        LOG.warn.format("Failed to delete file %s from FTP: %s.", ftpFile, ftp.getReplyString());
                        continue;
                    }
                }
                LOG.info(String.format("File %s received from ftp.", ftpFile));
            }
        }
        ftp.changeToParentDirectory();
    }
}
