package resto.db;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.GenericType;
import resto.xml.XMLStreamUtils;

/**
 * Хелпер для составных типов
 */
public class XmlCompoundHelper<TEntity extends Entity, TId> {
    /**
     * Elements keep their insertion order, which also sets their index in the values array and the
     * write order.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /** Ссылка на класс для конвертации полей */
    private final XMLConverter<TEntity, TId> xmlConverter;
    /** Описание составного типа для вывода сообщений об ошибках */
    private String description;
    /** Список элементов */
    private List<XMLElement> elements = new ArrayList<XMLElement>();
    /** Справочник элементов */
    private Map<String, XMLElement> elementsByName = new HashMap<String, XMLElement>();
    /** Элемент для игнорирования считывания устаревших данных */
    private final XMLElement obsoleteXmlElement = new ObsoleteXMLElement();

    public XmlCompoundHelper(XMLConverter<TEntity, TId> xmlConverter, String description) {
        this.xmlConverter = xmlConverter;
        this.description = description;
    }

    /**
     * Добавление альтернативного названия элемента. При чтении будет производиться поиск элемента с данным названием
     * @param name     существующее название
     * @param alternativeName альтернативное название
     */
    public void addAlternativeName(String name, String alternativeName) {
        // An unknown name maps the alternative to null, and reading that tag is then skipped as
        // unknown.
        XMLElement xmlElement = elementsByName.get(name);
        elementsByName.put(alternativeName, xmlElement);
    }

    /**
     * Добавление элемента
     * @param name имя элемента
     * @param type тип элемента
     */
    public void addElement(String name, Type type) {
        // The index equals the list position, so elements must be added in value-array order.
        XMLElement handler = new DefaultXMLElement(name, type, elements.size());
        elements.add(handler);
        // Re-adding a name replaces the lookup entry but keeps the old element in the list, so it
        // is still written.
        elementsByName.put(name, handler);
    }
    
    /**
     * Задаёт значение поля по умолчанию
     * @param elementName название поля
     * @param defaultValue значение поля
     */
    public void setDefaultValue(String elementName, Object defaultValue){
        // Throws NullPointerException for an unknown name. The value fills elements that are
        // absent when an array is read.
        elementsByName.get(elementName).setDefaultValue(defaultValue);
    }

    /**
     * Игнорирование ошибок при считывании поля
     */
    public void addIngoreErrors(String elementName, String errorName) {
        elementsByName.get(elementName).setIngoreErrorsMessage(errorName);
    }
    
    /**
     * Изменение типа
     */
    public void setElementType(String elementName, Type type){
        elementsByName.get(elementName).setType(type);
    }

    /**
     * Валидация считываемых полей: проверяет, что для типов полей можно создать конвертер
     */
    public void validate() {
        for (XMLElement element : elements) {
            element.validate();
        }
    }

    /**
     * Читает набор простых элементов сложного типа
     */
    public Object[] read(XMLStreamReader reader, Map<Guid, Entity> loadedEntityFields,
                                ConversionContext<TEntity, TId> conversionContext, EntitiesCutoffStrategy strategy
    ) {
        // Elements that are absent from the xml get their default value, if any, else stay null.
        Object[] values = new Object[elements.size()];
        read(reader, loadedEntityFields, conversionContext, Arrays.asList(values), strategy);
        for (XMLElement element : elements) {
            if (values[element.index] == null && element.defaultValue != null) {
                values[element.index] = element.defaultValue;
            }
        }
        return values;
    }

    /**
     * Помечает элемент с именем {@code elementName} как обязательный
     *
     * @param elementName имя элемента
     */
    public void addNotNullField(String elementName) {
        elementsByName.get(elementName).setNotNull(true);
    }

    /**
     * Читает набор простых элементов сложного типа
     */
    public void read(XMLStreamReader reader, Map<Guid, Entity> loadedEntityFields,
                     ConversionContext<TEntity, TId> conversionContext, List<Object> values, EntitiesCutoffStrategy strategy
    ) {
        // Unknown tags are skipped; a message is built only at trace level.
        StringBuilder errorMessage = null;
        try {
            XMLStreamUtils.findElement(reader);
            if (XMLStreamUtils.findFirstChild(reader)) {
                do {
                    XMLStreamUtils.startElementProcessing(reader);
                    String nodeName = reader.getLocalName();
                    XMLElement element = elementsByName.get(nodeName);
                    if (element == null) {
                        if (LOG.isTraceEnabled()) {
                            if (errorMessage == null) {
                                errorMessage = new StringBuilder();
                            } else {
                                errorMessage.append("\n");
                            }
                            errorMessage.append("Unknown element '").append(nodeName).append("'. ").append(description);
                        }
                    } else {
                        // The element advances the reader itself; endElementProcessing then moves
                        // to the next sibling.
                        element.read(reader, loadedEntityFields, conversionContext, values, strategy);
                    }
                } while (XMLStreamUtils.endElementProcessing(reader));
            }

            if (errorMessage != null && LOG.isTraceEnabled()) {
                LOG.trace(errorMessage.toString());
            }
        } catch (XMLStreamException e) {
            throw RestoException.wrap(e).format("Unable to read xml");
        }
    }

    /**
     * 
     * @param values конвертируемые элементы сложного типа
     * @param sw поток записи xml
     * @param childEntities полный кэш десериализованных сущностей
     * @param strategy стратегия обрезания связанных сущностей
     * @throws XMLStreamException при ошибке записи xml
     */
    public void write(Object[] values, XMLStreamWriter sw, InternalEntitiesCache<Entity> childEntities,
            EntitiesCutoffStrategy strategy) throws XMLStreamException {
        // The array length must match exactly the number of added elements.
        if (elements.size() != values.length) {
            throw RestoException.format("Illegal number of elements: %s expected: %s. %s",
                    values.length, elements.size(), description);
        }
        if (strategy.needPrettyPrint()) {
            sw.writeCharacters(XMLConverter.EOL);
        }
        for ( XMLElement element : elements) {
            // Children are written with the inner strategy, one level deeper in the cutoff.
            element.write(values, sw, childEntities, strategy.getInnerStrategy());
        }
    }

    /**
     * Добавление игнорируемого (deprecated) поля.
     * @param fieldName наименование поля
     */
    public void addObsoleteField(String fieldName) {
        // Obsolete names are read and discarded; they are not in the list, so they are never
        // written and have no index.
        elementsByName.put(fieldName, obsoleteXmlElement);
    }

    /**
     * Получение индекса элемента по наименованию поля
     * @param columnName наименование поля
     * @return индекс
     */
    public int getIndexOf(String columnName) {
        if (elementsByName.containsKey(columnName)) {
            // An alternative name resolves to the same index; an obsolete name returns 0 from the
            // default field.
            return elementsByName.get(columnName).getIndex();
        }
        throw RestoException.format("Illegal field name for %s: %s", description, columnName);
    }

    /**
     * Получение количества обрабатываемых элементов
     * @return количество элементов
     */
    public int getElementsCount() {
        return elements.size();
    }

    private abstract class XMLElement {
        /** Наименование поля */
        protected String name;
        /** Индекс поля */
        protected int index;
        /** Тип поля */
        protected Type type;
        /** Обязательность поля */
        protected boolean notNull;
        /** Значение по умолчанию */
        protected Object defaultValue;
        /** Фрагмент сообщения об ошибке, которая может игнорироваться при чтении (парсе) xml */
        protected String ingoreErrorsMessage;

        /**
         * Получение индекса поля
         * @return индекс
         */
        public int getIndex() {
            return index;
        }

        /**
         * Установка нового типа поля
         * @param type новый тип
         */
        public void setType(Type type) {
            this.type = type;
        }

        /**
         * Установка обязательности заполнения данного поля
         *
         * @param notNull обязательность
         */
        public void setNotNull(boolean notNull) {
            this.notNull = notNull;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Установка строки, по которой вычисляется, можно ли проигнорировать ошибку, возникающую при парсинге xml
         *
         * @param ingoreErrorsMessage сообщение об ошибке для игнорирования ошибок парсинга
         */
        public void setIngoreErrorsMessage(String ingoreErrorsMessage) {
            this.ingoreErrorsMessage = ingoreErrorsMessage;
        }

        /**
         * Валидация поля: для конкретных типов проверяет, что можно создать конвертер
         */
        public void validate() {
            Class rawType = GenericType.of(type).getRawType();

            // Object, interfaces and abstract classes are skipped because their concrete class is
            // only known at runtime.
            if (rawType == Object.class ||
                    rawType.isInterface()  ||
                    (rawType.getModifiers() & Modifier.ABSTRACT) != 0) {
                // для Object, интерфейсов и абстрактных классов конвертер не проверяется

            } else {
                try {
                    xmlConverter.getConverter(type);
                } catch (Exception e) {
                    throw RestoException.wrap(e).format("Cannot create converter for %s: %s", name, type);
                }
            }
        }

        public abstract void read(
            XMLStreamReader reader, Map<Guid, Entity> loadedEntityFields, ConversionContext<TEntity, TId> conversionContext,
            List<Object> values, EntitiesCutoffStrategy strategy
        );

        public abstract void write(Object[] values, XMLStreamWriter sw,
            InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy)
            throws XMLStreamException;
    }


    private class DefaultXMLElement extends XMLElement {

        public DefaultXMLElement(String name, Type type, int index) {
            this.name = name;
            this.index = index;
            this.type = type;
        }

        @Override
        public void read(
            XMLStreamReader reader, Map<Guid, Entity> loadedEntityFields, ConversionContext<TEntity, TId> conversionContext,
            List<Object> values, EntitiesCutoffStrategy strategy
        ) {
            Object value;
            try {
                value = xmlConverter.deserialize(type, reader, loadedEntityFields, conversionContext, strategy.getInnerStrategy());
            } catch (Exception e) {
                // Swallowed only if the error message contains the configured fragment; the value
                // then stays unset.
                if (ingoreErrorsMessage != null && e.getMessage() != null && e.getMessage().contains(ingoreErrorsMessage)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("This deserialization exception was ignored via @IgnoreParseError annotation on %s", name), e);
                    }
                    return;
                }
                throw RestoException.rethrow(e);
            }
            // Set by index, so the list must be pre-sized, such as Arrays.asList over an array.
            values.set(index, value);
        }

        public void write(Object[] values, XMLStreamWriter sw, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy)
                throws XMLStreamException {
            Object value = values[index];
            xmlConverter.writeWithTag(type, sw, value, name, childEntities, strategy);
        }
    }


    private class ObsoleteXMLElement extends XMLElement {
        /**
         * Intentionally consumes nothing and stores nothing.
         */
        @Override
        public void read(XMLStreamReader reader, Map<Guid, Entity> loadedEntityFields,
                         ConversionContext<TEntity, TId> conversionContext, List<Object> values, EntitiesCutoffStrategy strategy) {

        }

        public void write(Object[] values, XMLStreamWriter sw, InternalEntitiesCache<Entity> childEntities,
                EntitiesCutoffStrategy strategy) throws XMLStreamException {
            throw new UnsupportedOperationException("Cannot serialize obsolete field");
        }
    }
}
