/*
 * Handles the notices message-queue service. The postNotices command, matched ignoring case, has
 * its JSON body parsed into a request, its notices stored through NoticeMqService, and the result
 * returned wrapped in NoticesResponse. Any other command name raises
 * IikoBizRequestProcessException, and the processor reports itself as not enabled for chains.
 */
package resto.iikonet.notices;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;
import resto.iikonet.IikoBizMqReader;
import resto.utils.DateUtils;

public class NoticesMqReader implements IIikoBizMqRequestProcessor {

    private static final String CMD_POST_MESSAGES = "postNotices";

    private final NoticeMqService noticeMqService;

    @NotNull
    private final Gson gson;

    protected NoticesMqReader(@NotNull final NoticeMqService noticeMqService) {
        this.noticeMqService = noticeMqService;

        // One Gson instance, configured with the ISO date-time pattern, is built per reader and
        // reused both for parsing requests and for writing responses.
        gson = IikoBizMqReader.createGson(DateUtils.DATETIME_ISO_FORMAT.getPattern());
    }

    @Override
    public boolean isEnabledForChain() {
        return false;
    }

    @Override
    public String getServiceName() {
        return "notices";
    }

    @Override
    public Object onRabbitMqMessage(@NotNull final IikoBizCommand command) {
        if (CMD_POST_MESSAGES.equalsIgnoreCase(command.getCommand())) {
            return getEventsResponse(command.getBody());
        } else {
            throw new IikoBizRequestProcessException("Unknown notices command");
        }
    }

    private Object getEventsResponse(@Nullable String body) {
        try {
            NoticesPostRequest request = convertToNoticesPost(body);
            boolean res = noticeMqService.save(request.getNotices());
            // The save result is serialized by Gson, so the response carries the JSON text true.
            return new NoticesResponse(gson.toJson(res));
        } catch (JsonSyntaxException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    private NoticesPostRequest convertToNoticesPost(@Nullable String body) throws JsonSyntaxException {
        if (StringUtils.isEmpty(body)) {
            throw new IllegalArgumentException("body can't be null or empty");
        }
        return gson.fromJson(body, NoticesPostRequest.class);
    }

}
