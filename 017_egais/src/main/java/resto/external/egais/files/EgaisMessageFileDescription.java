/*
 * Builds and parses the names of EGAIS exchange files. generateFileName writes a name stamped with
 * the current time. createEgaisMessageFileDescription splits a name back into its parts with
 * EgaisMessageFileService.TO_PARSE_PATTERN and keeps them as strings that are exposed only through
 * getters.
 */
package resto.external.egais.files;

import java.util.Date;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.Guid;

public class EgaisMessageFileDescription {
    @NotNull
    private String date;

    @NotNull
    private String time;

    @NotNull
    private String fsRarId;

    @NotNull
    private String documentName;

    @NotNull
    private String randomId;

    @Nullable
    private String replyId;


    /**
     * Private, so instances come only from createEgaisMessageFileDescription, and each non-null
     * field holds a matched pattern group.
     */
    private EgaisMessageFileDescription(@NotNull final String date,
                                        @NotNull final String time,
                                        @NotNull final String fsRarId,
                                        @NotNull final String documentName,
                                        @NotNull final String randomId,
                                        @Nullable final String replyId) {
        this.date = date;
        this.time = time;
        this.fsRarId = fsRarId;
        this.documentName = documentName;
        this.randomId = randomId;
        this.replyId = replyId;
    }

    @NotNull
    public static String generateFileName(@NotNull final String fsRarId,
                                          @NotNull final String documentType,
                                          @NotNull final Guid randomId,
                                          @Nullable final String replyId) {
        // %tF gives the date as yyyy-MM-dd, and %<tH-%<tM reuse the same Date for the 24-hour hour
        // and minute. A name therefore reads date_HH-mm_fsRarId_documentType_randomId.xml, with
        // _replyId added before .xml only when replyId is non-null.
        return String.format("%tF_%<tH-%<tM_%s_%s_%s%s.xml", new Date(), fsRarId, documentType, randomId, replyId == null ? "" : "_" + replyId);
    }

    @NotNull
    public static EgaisMessageFileDescription createEgaisMessageFileDescription(@NotNull final String fileName) {
        final Matcher fileDescPattern = EgaisMessageFileService.TO_PARSE_PATTERN.matcher(fileName);
        // A name that does not match is rejected with a RestoException. The group count check ties
        // the indices read below to the pattern's seven groups.
        if (!fileDescPattern.matches() || fileDescPattern.groupCount() != 7) {
            throw RestoException.format("Failed to parse fileName %s", fileName);
        }

        final String date = fileDescPattern.group(1);
        final String time = fileDescPattern.group(2);
        final String fsRarId = fileDescPattern.group(3);
        final String documentName = fileDescPattern.group(4);
        final String randomId = fileDescPattern.group(5);
        // Group 6 is the optional underscore-plus-id suffix and group 7 is its id alone, so
        // replyId is null when the name has no suffix.
        final String replyId = fileDescPattern.group(7);

        return new EgaisMessageFileDescription(date, time, fsRarId, documentName, randomId, replyId);
    }

    @NotNull
    public String getDate() {
        return date;
    }

    @NotNull
    public String getTime() {
        return time;
    }

    @NotNull
    public String getFsRarId() {
        return fsRarId;
    }

    @NotNull
    public String getDocumentName() {
        return documentName;
    }

    @NotNull
    public String getRandomId() {
        return randomId;
    }

    @Nullable
    public String getReplyId() {
        return replyId;
    }
}
