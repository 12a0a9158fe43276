/*
 * Moves EGAIS documents through files in the exchange directory. The constructor gives the base
 * class four functions: one names outgoing files, one finds the exchange path, one writes a
 * document as XML and one reads a file back as Documents. Outgoing documents are assembled and
 * written to to_send. Incoming files whose names match TO_PARSE_PATTERN are read, given the sender
 * id and reply id parsed from the name, and passed to a handler.
 */
package resto.external.egais.files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.xml.bind.JAXB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.edi.transfer.AbstractFileMessageService;
import resto.edi.transfer.MessageHandler;
import resto.external.egais.dto.generated.Documents;
import resto.external.egais.transfer.EgaisDocumentAssembler;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.external.egais.transfer.EgaisSendData;
import resto.utils.Util;
import resto.utils.io.StringPrintWriter;
import resto.utils.log4j.RestoLogger;

public class EgaisMessageFileService extends AbstractFileMessageService<EgaisSendData, EgaisReceivedData> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final String TO_SEND_DIRECTORY = "to_send";
    /**
     * Groups: 1 date, 2 hour-minute, 3 numeric sender id, 4 document name, 5 random id, 6 optional
     * underscore suffix, 7 reply id. Names from generateFileName have this shape when the sender
     * id is all digits.
     */
    public static final Pattern TO_PARSE_PATTERN =
            Pattern.compile("^(\\d\\d\\d\\d-\\d\\d-\\d\\d)_(\\d\\d-\\d\\d)_(\\d+)_([0-9a-zA-Z_]+)_([-0-9a-fA-Z]+)(_([-0-9a-fA-Z]+))?.xml$");

    protected EgaisMessageFileService() {
        // Outgoing names never carry a reply id. A fresh Guid per file keeps two files of the same
        // type written in the same minute apart. A null sender id or document name fails here.
        super((message) -> EgaisMessageFileDescription.generateFileName(
                Util.requireNonNull(message.getSenderRarId(), String.format("Message %s fsRarId is null", message)),
                Util.requireNonNull(message.getDocumentName(), String.format("Message %s documentName is null", message)),
                Guid.next(), null),
              () -> RestoServiceLocator.get(
                      RestoProperties.class).getEgaisExchangePath(),
                (message, os) -> {
                    // Without a post-marshaller, JAXB writes straight to the stream. With one, the
                    // XML is first built as a string so the function can rewrite it, and the
                    // result is then written as UTF-8 bytes.
                    final Function<String, String> postMarshaller = message.getPostMarshaller();
                    if (postMarshaller == null) {
                        JAXB.marshal(Util.requireNonNull(message.getDocument(), ""), os);
                    } else {
                        StringPrintWriter stringWriter = new StringPrintWriter();
                        JAXB.marshal(Util.requireNonNull(message.getDocument(), ""), stringWriter);
                        String fixed = postMarshaller.apply(stringWriter.toString());
                        try {
                            os.write(fixed.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            throw RestoException.rethrow(e);
                        }
                    }
                },
                (is, clazz) -> {
                    // The requested class is ignored and the root is always read as Documents. The
                    // sender id comes from the owner element.
                    final Documents documents = JAXB.unmarshal(is, Documents.class);
                    final String senderRarId = documents.getOwner().getFSRARID();
                    return new EgaisReceivedData("", senderRarId, documents);
                }
        );
    }

    public <TAssembleInputData> Path assembleAndSave(@NotNull final String fsRarId,
                                                     @NotNull final EgaisDocumentAssembler<TAssembleInputData, ?> assembler,
                                                     @NotNull final TAssembleInputData inputData) {
        final Documents documents = assembler.assemble(fsRarId, inputData);
        final EgaisSendData sendData = new EgaisSendData(fsRarId,
                                                         assembler.getDocumentName(),
                                                         documents,
                                                         assembler.getPostMarshaller());
        try {
            // saveMessage throws the checked IOException, so it is wrapped here with the send data
            // named in the message.
            return this.saveMessage(TO_SEND_DIRECTORY, sendData);
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Failed to save %s", sendData);
        }
    }

    public void loadMessages(@NotNull final MessageHandler<EgaisReceivedData> handler) {
        final List<File> files = getAllFiles(TO_PARSE_PATTERN);
        for (final File file : files) {
            // A RestoException, including one from an unparseable file name, is logged and the
            // file is passed to saveErrorFile, so one bad file does not stop the rest. Other
            // runtime exceptions still leave the loop.
            try {
                loadMessageFromFile(file, handler);
            } catch (RestoException e) {
                LOG.warn.format(e, "Failed to process file %s.", file.getAbsolutePath());
                saveErrorFile(file, e);
            }
        }
    }

    private void loadMessageFromFile(@NotNull final File file, @NotNull MessageHandler<EgaisReceivedData> handler) {
        final EgaisReceivedData documentsData = this.loadMessageFromFile(EgaisReceivedData.class, file);
        final EgaisMessageFileDescription fileDescription = EgaisMessageFileDescription.createEgaisMessageFileDescription(file.getName());

        // Вставляем FSRARID из имени файла, а не из внутренностей документа
        documentsData.setSourceRarId(fileDescription.getFsRarId());
        // The reply id is taken from the file name and is null when the name has none.
        documentsData.setReplyId(fileDescription.getReplyId());

        this.processMessageFromFile(documentsData, file, handler);
    }

    public void loadAllMessages() {
        // A null reply id lets each file keep the reply id parsed from its own name.
        this.loadMessages(new EgaisMessageFileHandler(null));
    }

    /**
     * Loads one file outside the loadMessages loop, so its RestoException reaches the caller
     * instead of being logged. A non-null replyId is set by the handler in place of the one from
     * the file name.
     */
    public void loadMessageFromFile(@NotNull final File file, @Nullable final String replyId) {
        final EgaisMessageFileHandler messageHandler =
                new EgaisMessageFileHandler(replyId);

        this.loadMessageFromFile(file, messageHandler);
    }
}
