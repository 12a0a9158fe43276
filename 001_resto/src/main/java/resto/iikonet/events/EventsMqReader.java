/*
 * Answers message-queue commands for the operations journal under the service name "events".
 * onRabbitMqMessage chooses a handler by command name. Each handler parses the JSON body into an
 * EventsRequest with Jackson, queries EventsApiService, and serialises the result with Gson into
 * an EventsResponse. The events handler also gathers the employee and group ids referenced by
 * event attributes and returns their names alongside the events. Failed JSON reading is rethrown
 * as IikoBizRequestProcessException.
 */
package resto.iikonet.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.api.JacksonContextResolver;
import resto.api.v1.department.dto.GroupDto;
import resto.api.v1.dto.IdName;
import resto.api.v1.employees.dto.Employee;
import resto.api.v1.events.EventsApiService;
import resto.api.v1.events.dto.EventAttribute;
import resto.api.v1.events.dto.EventsList;
import resto.api.v1.events.dto.EventsRequestData;
import resto.api.v1.events.dto.SessionInfoList;
import resto.config.Group;
import resto.front.User;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;
import resto.iikonet.IikoBizMqReader;

/**
 * Обработчик коммуникационных сообщений по получению ивентов из журнала операций
 */
public class EventsMqReader implements IIikoBizMqRequestProcessor {

    private static final String CMD_GET_EVENTS = "getEvents";

    private static final String CMD_GET_METADATA_EVENTS = "getEventsMetadata";

    private static final String CMD_GET_SESSIONS = "getSessions";

    private ObjectMapper objectMapper;
    @NotNull
    private final Gson gson;

    /**
     * Jackson is used only to read incoming bodies. Gson, built with the given date format, is
     * used only to write responses, so date output follows that format.
     */
    protected EventsMqReader(@NotNull String dateFormat) {
        this.objectMapper = JacksonContextResolver.createMapper(false);
        this.gson = IikoBizMqReader.createGson(dateFormat);
    }

    @Override
    public boolean isEnabledForChain() {
        return false;
    }

    @Override
    public String getServiceName() {
        return "events";
    }

    /**
     * Command names are compared ignoring case, so "GETEVENTS" reaches the same handler as
     * "getEvents". Any other name, including null, raises IikoBizRequestProcessException.
     */
    @Override
    public Object onRabbitMqMessage(@NotNull IikoBizCommand command) {
        if ("getEvents".equalsIgnoreCase(command.getCommand())) {
           return this.getEventsResponse(command.getBody());
        } else if ("getEventsMetadata".equalsIgnoreCase(command.getCommand())) {
           return this.getMetadataEventsResponse(command.getBody());
        } else if ("getSessions".equalsIgnoreCase(command.getCommand())) {
            return this.getSessionsResponse(command.getBody());
        } else {
            throw new IikoBizRequestProcessException("Unknown events command: " + command.getCommand());
        }
    }

    /**
     * Получение информации о всех сессиях из журнала операций.
     *
     * @param body тело сообщения, содержащее дату и время временного интервала
     */
    private Object getSessionsResponse(String body) {
        // Only the two date strings from the request are used. The response's second part is left
        // empty because sessions carry no referenced names.
        try {
            EventsRequest er = convertToEventsRequest(body);
            EventsApiService service = new EventsApiService();

            SessionInfoList list = service.getSessionInfoList(er.getDateFromAsStr(), er.getDateToAsStr());
            return new EventsResponse(this.gson.toJson(list.getSessions()), "");
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * Получение тела события журнала операций по частичному заполнению поля метаданных.
     *
     * @param body тело сообщения, содержащее часть значения поля метаданных
     */
    private Object getMetadataEventsResponse(String body) {
        // Only metadataFields from the request is passed on, and the dates and revision are
        // ignored. Unlike the other handlers, this one calls the service statically.
        try {
            EventsRequest er = convertToEventsRequest(body);
            EventsRequestData requestData = new EventsRequestData();
            requestData.setEvents(er.getMetadataFields());
            return new EventsResponse(this.gson.toJson(EventsApiService.getEventsMetadata(requestData)), "");
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * Получение из журнала операций ивентов за заданный промежуток времени.
     *
     * @param body тело сообщения, содержащее метаданные данные и дату время временного интервала
     */
    private Object getEventsResponse(String body) {
        // An empty body throws IllegalArgumentException from convertToEventsRequest, which is not
        // an IOException and so passes through unwrapped.
        try {
            EventsRequest er = convertToEventsRequest(body);
            EventsApiService service = new EventsApiService();
            EventsList events =
                    service.getJournalEvents(er.getDateFromAsStr(), er.getDateToAsStr(), er.getFromRevision(), er.getMetadataFields(), er.getOrderNums());

            // An attribute counts as an employee reference when its type equals the simple class
            // name of User and its value parses as a UUID. Attributes with non-UUID values are
            // skipped instead of failing the whole request.
            String simpleName = User.class.getSimpleName();
            List<EventAttribute> employeeAttributes = (List)events.getEvents().stream()
                    .flatMap((s) -> s.getAttributes().stream())
                    .filter((a) -> simpleName.equals(a.getType()) && isUUID(a.getValue()))
                    .collect(Collectors.toList());
            // distinct() asks for each id only once. For example, three events naming the same
            // user give one id in the list.
            List<Employee> employees = service.getEmployees(employeeAttributes.stream()
                    .map((a) -> UUID.fromString(a.getValue())).distinct().collect(Collectors.toList()));

            // Groups are found the same way as employees, keyed by the simple name of Group.
            List<EventAttribute> groupAttributes = (List)events.getEvents().stream()
                    .flatMap((s) -> s.getAttributes().stream())
                    .filter((a) -> Group.class.getSimpleName().equals(a.getType()) && isUUID(a.getValue()))
                    .collect(Collectors.toList());
            List<GroupDto> groups = service.getGroups(groupAttributes.stream()
                    .map((a) -> UUID.fromString(a.getValue())).distinct().collect(Collectors.toList()));

            // Employees come first and groups second in the name list. Both must be IdName types
            // for addAll to compile.
            List<IdName> info = Lists.newArrayList();
            info.addAll(employees);
            info.addAll(groups);
            // The first JSON part is the events and the second is the names of the employees and
            // groups they reference.
            return new EventsResponse(this.gson.toJson(events.getEvents()), this.gson.toJson(info));
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * Any exception from UUID.fromString, including the one thrown for a null value, yields false.
     */
    private boolean isUUID(String string) {
        try {
            UUID.fromString(string);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private EventsRequest convertToEventsRequest(String body) throws IOException {
        // StringUtils.isEmpty treats null and "" alike, so both are rejected before Jackson reads
        // the body.
        if (StringUtils.isEmpty(body)) {
            throw new IllegalArgumentException("body can't be null or empty");
        } else {
            return this.objectMapper.readValue(body, EventsRequest.class);
        }
    }

}
