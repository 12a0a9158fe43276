package resto.rpc;

import resto.db.DataClass;
import resto.db.Guid;
import resto.db.XmlCompoundHelper;

/**
 * Этот класс задает порядок и типы дополнительных (не передаваемых явно на клиенте) аргументов методов {@link RemoteService} и нужен
 * потому что {@link ValidationProvider} проверяет возвращаемую из {@link ServiceParamsReader#read()} коллекцию объектов, однако
 * передаваемый метод может иметь аргументы разной длинны и кастов, что предусматривается данным классом.
 * <p/>
 * Дополнительные аргументы собираются отдельно и удаляются из массива аргументов, перед вызовом методов.
 */
@DataClass
public enum SpecialArg {
    /**
     * Declaration order is significant: ServiceParamsReader uses ordinals as array indexes, so
     * adding or reordering constants shifts where every special arg and method argument is read.
     * Only client-type is required.
     */
    ENTITIES_VERSION("entities-version", Integer.class, false), CLIENT_TYPE("client-type", String.class, true),
    ENABLE_WARNINGS("enable-warnings", Boolean.class, false),

    /*
     * Уникальный идентификатор вызова
     */
    CLIENT_CALL_ID("client-call-id", Guid.class, false),

    /**
     * Хэш файла лицензии
     */
    LICENSE_HASH("license-hash", Integer.class, false),

    /**
     * Хэш состояния операций
     */
    RESTRICTIONS_STATE_HASH("restrictions-state-hash", Integer.class, false),

    /**
     * Подключения по лицензии
     */
    OBTAINED_LICENSE_CONNECTIONS_IDS("obtained-license-connections-ids", String.class, false),

    /**
     * Признак того, что требуется вернуть с сервера результаты Watch Dog проверок
     */
    REQUEST_WATCHDOG_CHECK_RESULTS("request-watchdog-check-results", Boolean.class, false),

    /**
     * Признак того, что требуется вернуть с сервера сырые данные сущностей
     */
    USE_RAW_ENTITIES("use-raw-entities", Boolean.class, false);


    private String name;
    private Class type;

    private boolean notNull;

    SpecialArg(String name, Class type, boolean notNull) {
        this.name = name;
        this.type = type;
        this.notNull = notNull;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    /**
     * Registers the element with its type and, if required, marks it not-null in the helper.
     */
    public void addElement(XmlCompoundHelper helper) {
        helper.addElement(name, type);
        if (notNull) {
            helper.addNotNullField(name);
        }
    }
}
