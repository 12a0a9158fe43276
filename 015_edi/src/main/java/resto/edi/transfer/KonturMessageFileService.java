/*
 * Stores Kontur EDIMessage objects as XML files in the directory given by the Kontur exchange path
 * property, naming each file from its document type and message id and using JAXB to write and
 * read them. The three patterns sort the directory's files into incoming files to parse, outgoing
 * files to send, and partial downloads. loadMessages first parses every incoming file, then hands
 * the messages to a handler grouped by type in a fixed order, moving any file that fails to parse
 * or process to the error files.
 */
package resto.edi.transfer;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.JAXB;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.edi.transfer.parser.dto.DocumentTypeDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Класс по обработке сообщений Контур для загрузки сообщений из файлов для их последующей обработки
 */
public class KonturMessageFileService extends AbstractFileMessageService<EDIMessage, EDIMessage> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A matching name is the document type, an underscore, 1 to 36 word characters or hyphens, and
     * ".xml", for example "DESADV_a1-b2.xml".
     */
    public static final Pattern TO_PARSE_PATTERN = Pattern.compile(String.format("(%s|%s|%s)\\_[\\w\\-]{1,36}\\.xml",
            DocumentTypeDTO.ORDRSP,
            DocumentTypeDTO.DESADV,
            DocumentTypeDTO.INVOIC));

    public static final Pattern TO_SEND_PATTERN = Pattern.compile(String.format("(%s|%s)\\_[\\w\\-]{1,36}\\.xml",
            DocumentTypeDTO.ORDERS,
            DocumentTypeDTO.RECADV));

    /**
     * This covers the temp names the FTP job creates by appending ".downloading" to a full file
     * name, for all five types.
     */
    public static final Pattern DOWNLOADING_PATTERN = Pattern.compile(String.format("(%s|%s|%s|%s|%s)\\_[\\w\\-]{1,36}\\.xml.%s",
            DocumentTypeDTO.ORDRSP,
            DocumentTypeDTO.DESADV,
            DocumentTypeDTO.INVOIC,
            DocumentTypeDTO.ORDERS,
            DocumentTypeDTO.RECADV,
            "downloading"));

    public KonturMessageFileService() {
        // The file name is the document type's value(), an underscore, the message id and ".xml".
        super((m) -> String.format("%s_%s.xml", m.getInterchangeHeader().getDocumentType().value(), m.getId()),
                () -> RestoServiceLocator.get(RestoProperties.class).getKonturExchangePath (),
                JAXB::marshal,
                JAXB::unmarshal);
    }

    /**
     * Получить список файлов на отправку
     */
    @NotNull
    public List<File> getFilesToSend() {
        // Only ORDERS and RECADV files count as outgoing.
        return getAllFiles(TO_SEND_PATTERN);
    }

    /**
     * Загрузить все сообщения из файлов и передать их обработчику по типам документов.
     * В случае ошибки сохраняет файл как ошибочный
     * @param handler - обработчик сообщений
     */
    public void loadMessages(@NotNull MessageHandler<EDIMessage> handler) {
        // Every file is parsed before any is handled, so the type ordering below applies across
        // the whole batch.
        final List<File> filesList = getAllFiles(TO_PARSE_PATTERN);
        List<Pair<EDIMessage, File>> messagesList = Lists.newArrayList();
        for (File xml : filesList) {

            try {
                EDIMessage ediMessage = this.loadMessageFromFile(EDIMessage.class, xml);
                messagesList.add(Pair.create(ediMessage, xml));
            } catch (RestoException e) {
                LOG.warn.format(e, "Failed to process file %s", xml.getAbsolutePath());
                saveErrorFile(xml, e);
            }
        }

        // All ORDRSP messages go first, then DESADV, then INVOIC, whatever the file order. For
        // example, INVOIC_x and ORDRSP_y are handled ORDRSP_y first. A message whose header type
        // is none of these three is never passed to the handler.
        for (DocumentTypeDTO docType : Arrays.asList(DocumentTypeDTO.ORDRSP, DocumentTypeDTO.DESADV, DocumentTypeDTO.INVOIC)) {
            for (Pair<EDIMessage, File> messageDesc : messagesList) {
                final EDIMessage ediMessage = messageDesc.getFirstStrict();
                final File file = messageDesc.getSecondStrict();
                if (ediMessage.getInterchangeHeader().getDocumentType() != docType) continue;

                try {
                    processMessageFromFile(ediMessage, file, handler);
                } catch (RestoException e) {
                    LOG.warn.format(e, "Failed to process file %s", file.getAbsolutePath());
                    saveErrorFile(file, e);
                }
            }
        }
    }
}
