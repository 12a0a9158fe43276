/*
 * Turns maps of semaphore and rate-limit definitions into indented XML text with a beans root, one
 * bean per map entry, and indexed constructor-arg children holding each definition's builder and
 * lists. Each public method builds a fresh dom4j document through createDocument, adds one element
 * per entry, and renders it through toXmlString with the shared static OUTPUT_FORMAT. Builder
 * settings are written as value attributes only for the builder classes checked by instanceof; any
 * other builder yields a bean carrying just its class attribute.
 */
package resto.rpc;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializes semaphore and rate limit definitions into beans-style XML
 * (beans / bean / constructor-arg elements).
 */
public class RestrictionsSerializer {

    /**
     * Indents with four spaces and puts elements on new lines; the static block below finishes the
     * setup once, and every call reuses this single instance.
     */
    private static final OutputFormat OUTPUT_FORMAT = new OutputFormat("    ", true);

    static {
        // Empty elements are written self-closing, so a definition with no paths yields <list/>
        // rather than an open and close tag pair.
        OUTPUT_FORMAT.setExpandEmptyElements(false);
        // No XML declaration is written, so the returned text starts directly at the beans
        // element.
        OUTPUT_FORMAT.setSuppressDeclaration(true);
    }

    public static String serializeSemaphores(Map<String, SemaphoreDefinition> definitions) throws IOException {
        // Null or empty input gives an empty string, not an empty beans element.
        if (definitions == null || definitions.isEmpty()) return "";
        DocumentFactory dF = DocumentFactory.getInstance();
        Document document = createDocument(dF);
        // Entries are appended in the map's iteration order, so output order depends on the map
        // implementation passed in; overload resolution picks the SemaphoreDefinition version of
        // createDefinition.
        definitions.forEach((semaphoreId, definition) -> document.getRootElement().add(createDefinition(dF, semaphoreId, definition)));
        return toXmlString(document);
    }

    public static String serializeRateLimits(Map<String, RateLimitDefinition> definitions) throws IOException {
        if (definitions == null || definitions.isEmpty()) return "";
        DocumentFactory dF = DocumentFactory.getInstance();
        Document document = createDocument(dF);
        // Same flow as serializeSemaphores, resolving to the RateLimitDefinition overload of
        // createDefinition.
        definitions.forEach((rateLimitId, definition) -> document.getRootElement().add(createDefinition(dF, rateLimitId, definition)));
        return toXmlString(document);
    }

    private static Document createDocument(DocumentFactory dF) {
        Document document = dF.createDocument();
        Element rootElement = dF.createElement("beans");
        document.setRootElement(rootElement);
        return document;
    }

    private static Element createDefinition(DocumentFactory dF, String semaphoreId, SemaphoreDefinition definition) {
        Element result = dF.createElement("bean");
        result.addAttribute("id", semaphoreId);
        // Uses the runtime class name, so a subclass instance is written under its own class, not
        // SemaphoreDefinition.
        result.addAttribute("class", definition.getClass().getName());

        // Indices 0 and 1 give the builder and the paths list their constructor positions.
        result.add(createSemaphoreConstructor(dF, definition.getSemaphoreBuilder()));
        result.add(createListConstructor(dF, 1, "paths", definition.getPaths()));

        return result;
    }

    private static Element createSemaphoreConstructor(DocumentFactory dF, SemaphoreBuilder semaphoreBuilder) {
        // Passing null leaves out the value attribute; the nested bean added next carries the
        // content instead.
        Element result = createConstructorArg(dF, 0, "semaphoreBuilder", null);
        result.add(createSemaphoreBean(dF, semaphoreBuilder));
        return result;
    }

    private static Element createSemaphoreBean(DocumentFactory dF, SemaphoreBuilder semaphoreBuilder) {
        Element result = dF.createElement("bean");
        result.addAttribute("class", semaphoreBuilder.getClass().getName());
        // Only RpcSemaphoreBuilder has its settings written; any other builder produces a bean
        // with the class attribute alone.
        if (semaphoreBuilder instanceof RpcSemaphoreBuilder)  {
            RpcSemaphoreBuilder builder = (RpcSemaphoreBuilder) semaphoreBuilder;
            result.add(createConstructorArg(dF, 0, "permitsLimit", Integer.toString(builder.getPermitsLimit())));
            result.add(createConstructorArg(dF, 1, "timeoutMillis", Long.toString(builder.getTimeoutMillis())));
            result.add(createConstructorArg(dF, 2, "fair", Boolean.toString(builder.isFair())));
        }
        return result;
    }

    /**
     * A null list would throw inside forEach; an empty list still produces an empty list element.
     */
    private static Element createListConstructor(DocumentFactory dF, int index, @NotNull String name, @NotNull Collection<String> list) {
        Element result = createConstructorArg(dF, index, name, null);

        Element listElement = dF.createElement("list");
        list.forEach((value) -> listElement.add(createValue(dF, value)));

        result.add(listElement);
        return result;
    }

    private static Element createValue(DocumentFactory dF, String value) {
        Element result = dF.createElement("value");
        // The value goes in as a text node, so markup characters in a path or user name are
        // escaped by the writer rather than read as tags.
        result.add(dF.createText(value));
        return result;
    }

    private static Element createConstructorArg(DocumentFactory dF, int index, String name, @Nullable String value) {
        Element result = dF.createElement("constructor-arg");
        result.addAttribute("index", Integer.toString(index));
        result.addAttribute("name", name);
        // With no value the element stays attribute-only for value, so callers can nest a bean or
        // list inside it.
        if (value != null) result.addAttribute("value", value);
        return result;
    }

    private static Element createDefinition(DocumentFactory dF, String rateLimitId, RateLimitDefinition definition) {
        Element result = dF.createElement("bean");
        result.addAttribute("id", rateLimitId);
        result.addAttribute("class", definition.getClass().getName());

        result.add(createRateLimitConstructor(dF, definition.getRateLimitBuilder()));
        result.add(createListConstructor(dF, 1, "paths", definition.getPaths()));
        result.add(createListConstructor(dF, 2, "users", definition.getUsers()));
        // Writes the enum constant's name(), so the stored text is the declared constant name even
        // if toString is overridden.
        result.add(createConstructorArg(dF, 3, "strategy", definition.getStrategy().name()));

        return result;
    }

    private static Element createRateLimitConstructor(DocumentFactory dF, RateLimitBuilder rateLimitBuilder) {
        Element result = createConstructorArg(dF, 0, "rateLimitBuilder", null);
        result.add(createRateLimitBean(dF, rateLimitBuilder));
        return result;
    }

    private static Element createRateLimitBean(DocumentFactory dF, RateLimitBuilder rateLimitBuilder) {
        Element result = dF.createElement("bean");
        result.addAttribute("class", rateLimitBuilder.getClass().getName());
        // Branches are tested in order and the first match wins; an unmatched builder type gets
        // only its class attribute.
        if (rateLimitBuilder instanceof FixedWindowCountBuilder)  {
            FixedWindowCountBuilder builder = (FixedWindowCountBuilder) rateLimitBuilder;
            result.add(createConstructorArg(dF, 0, "maxCount", Integer.toString(builder.getMaxCount())));
            // The window duration getter's result is written under the windowDurationMillis name,
            // e.g. 60000 becomes "60000".
            result.add(createConstructorArg(dF, 1, "windowDurationMillis", Long.toString(builder.getWindowDuration())));
        } else if (rateLimitBuilder instanceof FixedWindowTimeSpentBuilder)  {
            FixedWindowTimeSpentBuilder builder = (FixedWindowTimeSpentBuilder) rateLimitBuilder;
            result.add(createConstructorArg(dF, 0, "maxSpentMillis", Long.toString(builder.getMaxSpent())));
            result.add(createConstructorArg(dF, 1, "windowDurationMillis", Long.toString(builder.getWindowDuration())));
        } else if (rateLimitBuilder instanceof FixedWindowCountAndTimeSpentBuilder)  {
            FixedWindowCountAndTimeSpentBuilder builder = (FixedWindowCountAndTimeSpentBuilder) rateLimitBuilder;
            result.add(createConstructorArg(dF, 0, "maxCount", Integer.toString(builder.getMaxCount())));
            result.add(createConstructorArg(dF, 1, "maxSpentMillis", Long.toString(builder.getMaxSpent())));
            result.add(createConstructorArg(dF, 2, "windowDurationMillis", Long.toString(builder.getWindowDuration())));
        }
        return result;
    }

    private static String toXmlString(Document document) throws IOException {
        StringWriter writer = new StringWriter();
        XMLWriter xmlWriter = new XMLWriter(writer, OUTPUT_FORMAT);
        try {
            xmlWriter.write(document);
        } finally {
            // Closing in finally flushes the writer's buffered output and runs even when write
            // throws.
            xmlWriter.close();
        }
        // Read only after close, so all flushed output is included in the returned string.
        return writer.toString();
    }

}
