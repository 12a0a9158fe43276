package resto.api.v1.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.api.v1.department.dto.GroupDto;
import resto.api.v1.employees.dto.Employee;
import resto.api.v1.events.dto.EventAttribute;
import resto.api.v1.events.dto.EventsList;
import resto.api.v1.events.dto.EventsRequestData;
import resto.api.v1.events.dto.SessionInfoList;
import resto.back.sales.SessionsService;
import resto.config.Group;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.event.UserEvent;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoEventsResources;
import resto.utils.DateUtils;

/**
 * The journal of events for outside clients: the events of a period, the types of events, the cash
 * sessions, and the names of the employees and groups that the events refer to. Periods are ISO
 * dates; the events are read from the database.
 */
public class EventsApiService {

    /**
     * Resource keys of event types start with this prefix, and the rest of the key is the type id.
     */
    private static final String EVENT_TYPE_KEY_PREFIX = "EventType_";
    /**
     * Attribute that holds an event's order number; the order-number filter compares against it.
     */
    private static final String ORDER_NUMBER_ATTRIBUTE = "orderNum";
    /**
     * Name of the attribute that convert adds for the event's user id.
     */
    private static final String USER_ATTRIBUTE = "user";
    private static final String STRING_TYPE = "String";
    /**
     * Only events with a revision strictly above the client's one are read.
     */
    private static final ComparableProperty<Integer> REVISION = new ComparableProperty<>("revision");

    /**
     * The cash sessions of the operational days of the period.
     */
    @NotNull
    public SessionInfoList getSessionInfoList(@Nullable String dateFrom, @Nullable String dateTo) {
        // An empty or missing date is passed on as null.
        return HibernateSession.execReadonly(() ->
                new SessionInfoList(SessionsService.getSessions(parseDate(dateFrom), parseDate(dateTo))));
    }

    /**
     * The names of the types of events (by type id) whose id contains one of the given texts, case
     * ignored; all types when none is given.
     */
    @NotNull
    public static Map<String, String> getEventsMetadata(@NotNull EventsRequestData requestData) {
        // A null or empty list means every event type is returned.
        final List<String> parts = requestData.getEvents();
        // The TreeMap keeps the result sorted by type id.
        final Map<String, String> result = new TreeMap<>();
        for (RestoEventsResources resource : RestoEventsResources.values()) {
            if (!resource.name().startsWith(EVENT_TYPE_KEY_PREFIX)) {
                continue;
            }
            // Strips the prefix; e.g. the key "EventType_abc" gives the type "abc".
            final String type = resource.name().substring(EVENT_TYPE_KEY_PREFIX.length());
            // A type matches when any given text is a substring of it, case ignored; e.g. "ABC"
            // matches "xabcy".
            if (parts == null || parts.isEmpty() || parts.stream().anyMatch(part -> StringUtils.containsIgnoreCase(type, part))) {
                result.put(type, LocalizationUtil.getMessage(resource));
            }
        }
        return result;
    }

    /**
     * The events of the period [dateFrom, dateTo) after the revision, by date: of the given types
     * (all when none) and, when order numbers are given, of those orders.
     */
    @NotNull
    public EventsList getJournalEvents(@Nullable String dateFrom, @Nullable String dateTo, int fromRevision,
                                       @Nullable List<String> types, @Nullable List<String> orderNums) {
        // Dates are parsed before the session opens, so a malformed date fails without touching
        // the database.
        final Date from = parseDate(dateFrom);
        final Date to = parseDate(dateTo);
        return HibernateSession.execReadonly(() -> {
            final EventsList result = new EventsList();
            // The date is in [from, to), with from included and to excluded, and events come
            // oldest first.
            final List<UserEvent> events = TypedCriteria.forClass(UserEvent.class)
                    .add(UserEvent.DATE.between(from, true, to, false))
                    .add(REVISION.greaterThan(fromRevision))
                    .addOrder(UserEvent.DATE, true)
                    .list();
            for (UserEvent event : events) {
                // Type and order filters run in memory after the query, and an empty list means no
                // filter.
                if (types != null && !types.isEmpty() && !types.contains(event.getType())) {
                    continue;
                }
                // The order number is compared as exact, case-sensitive text.
                if (orderNums != null && !orderNums.isEmpty() && !orderNums.contains(event.getAttributes().get(ORDER_NUMBER_ATTRIBUTE))) {
                    continue;
                }
                result.getEvents().add(convert(event));
            }
            return result;
        });
    }

    /**
     * Unknown ids are skipped, so the result may be shorter than ids. It follows their iteration
     * order, and duplicate ids give duplicate entries.
     */
    @NotNull
    public List<Employee> getEmployees(@NotNull Collection<UUID> ids) {
        final List<Employee> result = new ArrayList<>();
        for (UUID id : ids) {
            // Read through the entity manager; no Hibernate session is opened here.
            final User user = RestoServiceLocator.get(EntityManager.class).get(User.class, Guid.fromUUID(id));
            if (user != null) {
                result.add(new Employee(user));
            }
        }
        return result;
    }

    /**
     * Same rules as getEmployees: unknown ids are skipped and duplicates repeat.
     */
    @NotNull
    public List<GroupDto> getGroups(@NotNull Collection<UUID> ids) {
        final List<GroupDto> result = new ArrayList<>();
        for (UUID id : ids) {
            final Group group = RestoServiceLocator.get(EntityManager.class).get(Group.class, Guid.fromUUID(id));
            if (group != null) {
                result.add(new GroupDto(group));
            }
        }
        return result;
    }

    /**
     * The user attribute comes first, then the event's own attributes in the map's iteration
     * order.
     */
    @NotNull
    private static EventsList.Event convert(@NotNull UserEvent event) {
        final List<EventAttribute> attributes = new ArrayList<>();
        // An event without a user gets no "user" attribute.
        if (event.getUserId() != null) {
            attributes.add(new EventAttribute(USER_ATTRIBUTE, User.class.getSimpleName(), event.getUserId().toString()));
        }
        for (Map.Entry<String, String> attribute : event.getAttributes().entrySet()) {
            // Every value that parses as a UUID costs up to two entity lookups.
            attributes.add(new EventAttribute(attribute.getKey(), getValueType(attribute.getValue()), attribute.getValue()));
        }
        return new EventsList.Event(event.getId().toUUID(), event.getDate(), event.getType(), event.getRevision(), attributes);
    }

    /**
     * The simple name of the class of the user or group with the id that the value holds, else
     * "String".
     */
    @NotNull
    private static String getValueType(@Nullable String value) {
        final Guid id;
        // Any value that does not parse as a UUID counts as plain text.
        try {
            id = value == null ? null : Guid.parseUUID(value);
        } catch (RuntimeException e) {
            return STRING_TYPE;
        }
        if (id == null) {
            return STRING_TYPE;
        }
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // User is tried before Group, so an id known as both is reported as User.
        for (Class<? extends CachedEntity> type : List.of(User.class, Group.class)) {
            if (entityManager.get(type, id) != null) {
                return type.getSimpleName();
            }
        }
        return STRING_TYPE;
    }

    /**
     * Null or empty text means no bound; any other text is parsed as an ISO date.
     */
    @Nullable
    private static Date parseDate(@Nullable String date) {
        return StringUtils.isEmpty(date) ? null : DateUtils.parseIsoDate(date);
    }
}
