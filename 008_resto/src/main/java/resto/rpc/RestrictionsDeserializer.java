/*
 * Reads bean-style XML that describes semaphores and rate limits into maps keyed by bean id. Both
 * public methods take the root's bean children from getBeans and turn each one into a definition.
 * For each definition they check the class attribute, the exact constructor-arg count and that
 * every expected index is present, then build the nested builder by matching its class attribute
 * against known class names. Any mismatch in layout throws IllegalArgumentException naming the
 * element or argument. Malformed XML surfaces as DocumentException, and malformed numbers surface
 * as NumberFormatException.
 */
package resto.rpc;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

import resto.utils.Pair;

/**
 * Десериализация конфигурационных файлов ограничений RPC-операций, пользователей
 */
public class RestrictionsDeserializer {
    /**
     * These hold the fully qualified names of the real classes, so the accepted class attribute
     * values follow any rename or move of those classes.
     */
    private static final String SEMAPHORE_DEFINITION_CLASS = SemaphoreDefinition.class.getName();
    private static final String REPLICATION_SEMAPHORE_CLASS = ReplicationSemaphoreBuilder.class.getName();
    private static final String RPC_SEMAPHORE_CLASS = RpcSemaphoreBuilder.class.getName();

    private static final String RATE_LIMIT_DEFINITION_CLASS = RateLimitDefinition.class.getName();
    private static final String FIXED_WINDOW_COUNT_CLASS = FixedWindowCountBuilder.class.getName();
    private static final String FIXED_WINDOW_TIME_SPENT_CLASS = FixedWindowTimeSpentBuilder.class.getName();
    private static final String FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS = FixedWindowCountAndTimeSpentBuilder.class.getName();

    /**
     * Keys are bean ids; if two beans share an id, the later one in document order replaces the
     * earlier. A root with no bean children gives an empty map, and one invalid bean aborts the
     * whole call with no partial result.
     */
    public static Map<String, SemaphoreDefinition> deserializeSemaphores(String xml) throws DocumentException {
        Map<String, SemaphoreDefinition> result = new HashMap<>();
        for (Element element : getBeans(xml)) {
            Pair<String, SemaphoreDefinition> pair = getSemaphoreDefinition(element);
            result.put(pair.getFirst(), pair.getSecond());
        }

        return result;
    }

    /**
     * Returns only direct bean children of the root; deeper beans are read later by the builder
     * methods through their constructor-arg parents.
     */
    private static List<Element> getBeans(String xml) throws DocumentException {
        StringReader stringReader = new StringReader(xml);
        SAXReader reader = new SAXReader();
        // external entities and DTDs are not resolved
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // setFeature throws SAXException when the parser does not recognise a feature;
            // wrapping it keeps DocumentException as the only checked exception this method
            // declares.
            throw new DocumentException(e);
        }
        // The features are set before reading, so they apply to this parse.
        Document document = reader.read(stringReader);

        return document.getRootElement().elements("bean");
    }

    /**
     * Checks run in a fixed order: id, class, argument count, index 0, index 1. The first check
     * that fails decides the message.
     */
    private static Pair<String, SemaphoreDefinition> getSemaphoreDefinition(Element bean) {
        String beanId = getAttributeValue(bean, "id");
        String className = getAttributeValue(bean, "class");
        if (!SEMAPHORE_DEFINITION_CLASS.equals(className)) {
            String message = String.format("Invalid attribute 'class' of element '%s'. Expected '%s', but actual '%s'",
                    bean.getQualifiedName(), SEMAPHORE_DEFINITION_CLASS, className);
            throw new IllegalArgumentException(message);
        }

        List<Element> constructorArgs = bean.elements("constructor-arg");
        // The count is checked before the indexes. Two arguments both with index 0 pass this
        // check, but the lookup for index 1 then returns null and fails below.
        if (constructorArgs.size() != 2) {
            String message = String.format("Invalid constructor args count of class '%s'. Expected 2, but actual %d",
                    SEMAPHORE_DEFINITION_CLASS, constructorArgs.size());
            throw new IllegalArgumentException(message);
        }

        Element semaphoreBuilderElement = getConstructorArgByIndex(constructorArgs, 0);
        if (semaphoreBuilderElement == null) {
            String message = String.format("Constructor argument 'semaphoreBuilder' with index 0 of class '%s' is not specified",
                    SEMAPHORE_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        Element pathsElement = getConstructorArgByIndex(constructorArgs, 1);
        if (pathsElement == null) {
            String message = String.format("Constructor argument 'paths' with index 1 of class '%s' is not specified",
                    SEMAPHORE_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        // The builder is built before the paths list, so builder errors are reported ahead of a
        // missing list.
        SemaphoreBuilder semaphoreBuilder = getSemaphoreBuilder(semaphoreBuilderElement);
        List<String> paths = getList(pathsElement);

        return new Pair<>(beanId, new SemaphoreDefinition(semaphoreBuilder, paths));
    }

    @NotNull
    private static String getAttributeValue(Element element, String attributeName) {
        Attribute attribute = element.attribute(attributeName);
        if (attribute == null) {
            String message = String.format("Could not find attribute '%s' of element '%s'",
                    attributeName, element.getQualifiedName());
            throw new IllegalArgumentException(message);
        }

        return attribute.getValue();
    }

    @Nullable
    private static Element getConstructorArgByIndex(List<Element> constructorArgs, int index) {
        for (Element element : constructorArgs) {
            String value = getAttributeValue(element, "index");
            if (index == Integer.parseInt(value)) {
                return element;
            }
        }

        // Returning null lets each caller report which named argument is missing.
        return null;
    }

    @NotNull
    private static SemaphoreBuilder getSemaphoreBuilder(Element semaphoreBuilderElement) {
        Element bean = semaphoreBuilderElement.element("bean");
        String semaphoreBuilderClass = getAttributeValue(bean, "class");

        // The replication builder takes no arguments; any constructor-arg under its bean is not
        // read.
        if (REPLICATION_SEMAPHORE_CLASS.equals(semaphoreBuilderClass)) {
            return new ReplicationSemaphoreBuilder();
        } else if (RPC_SEMAPHORE_CLASS.equals(semaphoreBuilderClass)) {
            List<Element> constructorArgs = bean.elements("constructor-arg");
            // The RPC builder needs exactly three arguments: permitsLimit, timeoutMillis and fair.
            if (constructorArgs.size() != 3) {
                String message = String.format("Invalid constructor args count of class '%s'. Expected 3, but actual %d",
                        RPC_SEMAPHORE_CLASS, constructorArgs.size());
                throw new IllegalArgumentException(message);
            }

            Element permitsLimitElement = getConstructorArgByIndex(constructorArgs, 0);
            if (permitsLimitElement == null) {
                String message = String.format("Constructor argument 'permitsLimit' with index 0 of class '%s' is not specified",
                        RPC_SEMAPHORE_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element timeoutMillisElement = getConstructorArgByIndex(constructorArgs, 1);
            if (timeoutMillisElement == null) {
                String message = String.format("Constructor argument 'timeoutMillis' with index 1 of class '%s' is not specified",
                        RPC_SEMAPHORE_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element fairElement = getConstructorArgByIndex(constructorArgs, 2);
            if (fairElement == null) {
                String message = String.format("Constructor argument 'fair' with index 2 of class '%s' is not specified",
                        RPC_SEMAPHORE_CLASS);
                throw new IllegalArgumentException(message);
            }

            // Values come from the value attribute, not from the element text. parseInt rejects
            // text such as 10.5 or anything outside int range. parseBoolean gives true only for
            // true in any case, so yes or 1 quietly becomes false.
            int permitsLimit = Integer.parseInt(getAttributeValue(permitsLimitElement, "value"));
            long timeoutMillis = Long.parseLong(getAttributeValue(timeoutMillisElement, "value"));
            boolean fair = Boolean.parseBoolean(getAttributeValue(fairElement, "value"));

            return new RpcSemaphoreBuilder(permitsLimit, timeoutMillis, fair);
        } else {
            String message = String.format("Unknown semaphore builder class '%s'", semaphoreBuilderClass);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Collects the text of each value element under the list child, in document order. getText
     * does not trim, so whitespace inside a value element stays part of the string. A list with no
     * value elements gives an empty list, while a missing list element throws.
     */
    private static List<String> getList(Element element) {
        Element listElement = element.element("list");
        if (listElement == null) {
            String message = String.format("Could not find 'list' child of '%s'", element.getQualifiedName());
            throw new IllegalArgumentException(message);
        }

        List<Element> values = listElement.elements("value");

        return values == null ? Collections.emptyList() : values.stream().map(Element::getText).collect(Collectors.toList());
    }

    /**
     * Follows the same flow as deserializeSemaphores: the later of two beans with the same id
     * wins, and any invalid bean aborts the whole call.
     */
    public static Map<String, RateLimitDefinition> deserializeRateLimits(String xml) throws Exception {
        Map<String, RateLimitDefinition> result = new HashMap<>();
        for (Element element : getBeans(xml)) {
            Pair<String, RateLimitDefinition> pair = getRateLimitDefinition(element);
            result.put(pair.getFirst(), pair.getSecond());
        }

        return result;
    }

    /**
     * Expects four arguments: builder at index 0, paths at 1, users at 2 and strategy at 3. Each
     * must be present before any of them is parsed.
     */
    private static Pair<String, RateLimitDefinition> getRateLimitDefinition(Element bean) {
        String beanId = getAttributeValue(bean, "id");
        String className = getAttributeValue(bean, "class");
        if (!RATE_LIMIT_DEFINITION_CLASS.equals(className)) {
            String message = String.format("Invalid attribute 'class' of element '%s'. Expected '%s', but actual '%s'",
                    bean.getQualifiedName(), RATE_LIMIT_DEFINITION_CLASS, className);
            throw new IllegalArgumentException(message);
        }

        List<Element> constructorArgs = bean.elements("constructor-arg");
        if (constructorArgs.size() != 4) {
            String message = String.format("Invalid constructor args count of class '%s'. Expected 4, but actual %d",
                    RATE_LIMIT_DEFINITION_CLASS, constructorArgs.size());
            throw new IllegalArgumentException(message);
        }

        Element rateLimitBuilderElement = getConstructorArgByIndex(constructorArgs, 0);
        if (rateLimitBuilderElement == null) {
            String message = String.format("Constructor argument 'rateLimitBuilder' with index 0 of class '%s' is not specified",
                    RATE_LIMIT_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        Element pathsElement = getConstructorArgByIndex(constructorArgs, 1);
        if (pathsElement == null) {
            String message = String.format("Constructor argument 'paths' with index 1 of class '%s' is not specified",
                    RATE_LIMIT_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        Element usersElement = getConstructorArgByIndex(constructorArgs, 2);
        if (usersElement == null) {
            String message = String.format("Constructor argument 'users' with index 2 of class '%s' is not specified",
                    RATE_LIMIT_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        Element strategyElement = getConstructorArgByIndex(constructorArgs, 3);
        if (strategyElement == null) {
            String message = String.format("Constructor argument 'strategy' with index 3 of class '%s' is not specified",
                    RATE_LIMIT_DEFINITION_CLASS);
            throw new IllegalArgumentException(message);
        }

        RateLimitBuilder rateLimitBuilder = getRateLimitBuilder(rateLimitBuilderElement);
        List<String> paths = getList(pathsElement);
        List<String> users = getList(usersElement);
        // The strategy is kept as the raw value string and is not checked against a set of known
        // values here.
        String strategy = getAttributeValue(strategyElement, "value");

        return new Pair<>(beanId, new RateLimitDefinition(rateLimitBuilder, paths, users, strategy));
    }

    private static RateLimitBuilder getRateLimitBuilder(Element rateLimitBuilderElement) {
        Element bean = rateLimitBuilderElement.element("bean");
        String rateLimitBuilderClass = getAttributeValue(bean, "class");

        // Read once before branching, since every known builder kind takes arguments; the expected
        // count is then checked per kind (2, 2 or 3).
        List<Element> constructorArgs = bean.elements("constructor-arg");

        if (FIXED_WINDOW_COUNT_CLASS.equals(rateLimitBuilderClass)) {
            if (constructorArgs.size() != 2) {
                String message = String.format("Invalid constructor args count of class '%s'. Expected 2, but actual %d",
                        FIXED_WINDOW_COUNT_CLASS, constructorArgs.size());
                throw new IllegalArgumentException(message);
            }

            Element maxCountElement = getConstructorArgByIndex(constructorArgs, 0);
            if (maxCountElement == null) {
                String message = String.format("Constructor argument 'maxCount' with index 0 of class '%s' is not specified",
                        FIXED_WINDOW_COUNT_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element windowDurationMillisElement = getConstructorArgByIndex(constructorArgs, 1);
            if (windowDurationMillisElement == null) {
                String message = String.format("Constructor argument 'windowDurationMillis' with index 1 of class '%s' is not specified",
                        FIXED_WINDOW_COUNT_CLASS);
                throw new IllegalArgumentException(message);
            }

            // maxCount must fit in an int, while windowDurationMillis is parsed as a long.
            int maxCount = Integer.parseInt(getAttributeValue(maxCountElement, "value"));
            long windowDurationMillis = Long.parseLong(getAttributeValue(windowDurationMillisElement, "value"));

            return new FixedWindowCountBuilder(maxCount, windowDurationMillis);
        } else if (FIXED_WINDOW_TIME_SPENT_CLASS.equals(rateLimitBuilderClass)) {
            if (constructorArgs.size() != 2) {
                String message = String.format("Invalid constructor args count of class '%s'. Expected 2, but actual %d",
                        FIXED_WINDOW_TIME_SPENT_CLASS, constructorArgs.size());
                throw new IllegalArgumentException(message);
            }

            Element maxSpentMillisElement = getConstructorArgByIndex(constructorArgs, 0);
            if (maxSpentMillisElement == null) {
                String message = String.format("Constructor argument 'maxSpentMillis' with index 0 of class '%s' is not specified",
                        FIXED_WINDOW_TIME_SPENT_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element windowDurationMillisElement = getConstructorArgByIndex(constructorArgs, 1);
            if (windowDurationMillisElement == null) {
                String message = String.format("Constructor argument 'windowDurationMillis' with index 1 of class '%s' is not specified",
                        FIXED_WINDOW_TIME_SPENT_CLASS);
                throw new IllegalArgumentException(message);
            }

            // Both arguments are millisecond values parsed as long.
            long maxSpentMillis = Long.parseLong(getAttributeValue(maxSpentMillisElement, "value"));
            long windowDurationMillis = Long.parseLong(getAttributeValue(windowDurationMillisElement, "value"));

            return new FixedWindowTimeSpentBuilder(maxSpentMillis, windowDurationMillis);
        } else if (FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS.equals(rateLimitBuilderClass)) {
            // The argument order is maxCount, maxSpentMillis, windowDurationMillis. For example,
            // values 100, 5000 and 60000 give a builder with maxCount 100, maxSpentMillis 5000 and
            // windowDurationMillis 60000.
            if (constructorArgs.size() != 3) {
                String message = String.format("Invalid constructor args count of class '%s'. Expected 3, but actual %d",
                        FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS, constructorArgs.size());
                throw new IllegalArgumentException(message);
            }

            Element maxCountElement = getConstructorArgByIndex(constructorArgs, 0);
            if (maxCountElement == null) {
                String message = String.format("Constructor argument 'maxCount' with index 0 of class '%s' is not specified",
                        FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element maxSpentMillisElement = getConstructorArgByIndex(constructorArgs, 1);
            if (maxSpentMillisElement == null) {
                String message = String.format("Constructor argument 'maxSpentMillis' with index 1 of class '%s' is not specified",
                        FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS);
                throw new IllegalArgumentException(message);
            }

            Element windowDurationMillisElement = getConstructorArgByIndex(constructorArgs, 2);
            if (windowDurationMillisElement == null) {
                String message = String.format("Constructor argument 'windowDurationMillis' with index 2 of class '%s' is not specified",
                        FIXED_WINDOW_COUNT_AND_TIME_SPENT_CLASS);
                throw new IllegalArgumentException(message);
            }

            int maxCount = Integer.parseInt(getAttributeValue(maxCountElement, "value"));
            long maxSpentMillis = Long.parseLong(getAttributeValue(maxSpentMillisElement, "value"));
            long windowDurationMillis = Long.parseLong(getAttributeValue(windowDurationMillisElement, "value"));

            return new FixedWindowCountAndTimeSpentBuilder(maxCount, maxSpentMillis, windowDurationMillis);
        } else {
            // Any other class is rejected here, including the semaphore builder class names, which
            // are valid only in the semaphore file.
            String message = String.format("Unknown rate limit builder class '%s'", rateLimitBuilderClass);
            throw new IllegalArgumentException(message);
        }
    }
}
