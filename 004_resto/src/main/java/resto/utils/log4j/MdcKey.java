package resto.utils.log4j;

/**
 * Keys of the values stored in log4j MDC; the same names must be used wherever those values are
 * read back.
 */
class MdcKey {
    // идентификатор запроса
    public static final String REQUEST_TOKEN = "requestToken";

    // идентификатор запроса (в сокращённом представлении)
    public static final String REQUEST_SHORT_TOKEN = "requestShortToken";

    // идентификатор пользователя-инициатора запроса
    public static final String USER_ID = "userId";

    // логин пользователя-инициатора запроса
    public static final String USER_LOGIN = "userLogin";

    // IP-адрес клиента
    public static final String CLIENT_IP = "clientIp";

    // информация для сведений о запросах
    public static final String ACCESS_LOG_DATA = "accessLogData";

    // признак того, что логируется запрос (без ответа)
    public static final String IS_REQUEST = "isRequest";

    // название вызываемого сервис метода
    public static final String SERVICE_METHOD_NAME_KEY = "methodName";

    // Строка формата сообщения.
    public static final String FORMAT_STRING = "formatString";

    // Обёртка для stacktrace.
    public static final String STACKTRACE_WRAPPER = "stacktraceWrapper";
}
