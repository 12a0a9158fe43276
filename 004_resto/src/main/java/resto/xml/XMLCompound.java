package resto.xml;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import resto.RestoException;
import resto.db.CachedEntity;
import resto.db.EntityList;
import resto.utils.reflect.GenericType;

/**
 * Reads a set of named variables from the child tags (or the attributes) of a DOM element, each
 * variable with the {@link TagReader} of its type. The values come back in the order the
 * variables were added.
 */
public class XMLCompound {

    /** Names of the key and value tags of a map entry. */
    private static final String MAP_KEY_TAG = "key";
    /**
     * Each map entry is read from a "key" and a "value" child tag.
     */
    private static final String MAP_VALUE_TAG = "value";

    /** Describes the compound in error messages. */
    private final String description;

    private final List<Variable> variables = new ArrayList<>();

    private final Map<String, Variable> variablesByName = new HashMap<>();

    public XMLCompound(String description) {
        this.description = description;
    }

    /**
     * Adds a variable.
     *
     * @param name     the name of its tag (or attribute)
     * @param type     its type, which chooses the reader
     * @param required whether the element must have it; variables whose reader initializes them
     *                 anyway (collections, maps) may still be absent
     */
    public void addVariable(String name, Type type, boolean required) {
        // The index is the variable's position, so values[index] follows the order of addVariable.
        // The reader is chosen here, so an unsupported type fails when the variable is added, not
        // when xml is read.
        Variable variable = new Variable(name, createReader(type), required, variables.size());
        variables.add(variable);
        variablesByName.put(name, variable);
    }

    /**
     * Reads the values of all variables from the element. Tags of unknown names are skipped.
     *
     * @return the values, in the order the variables were added
     */
    @SuppressWarnings("unchecked")
    public Object[] read(Element elem, EntityResolver entityResolver) {
        Object[] values = new Object[variables.size()];
        boolean[] found = new boolean[variables.size()];

        for (Variable variable : variables) {
            // The default is set first, so an attribute or tag can overwrite it. A reader that
            // accepts duplicate tags gets the default as prevVal and adds to it.
            if (variable.reader.alwaysInit()) {
                values[variable.index] = variable.reader.createDefaultValue();
            }
            // A value from an attribute counts as found, so a tag of the same name after it is a
            // duplicate unless the reader accepts duplicates.
            if (elem.hasAttribute(variable.name)) {
                values[variable.index] = variable.reader.read(elem.getAttribute(variable.name));
                found[variable.index] = true;
            }
        }

        for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text, whitespace and comments between child tags are skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            // getNodeName includes any namespace prefix, so "x:name" does not match a variable
            // called "name".
            Variable variable = variablesByName.get(child.getNodeName());
            if (variable == null) {
                continue;
            }
            if (found[variable.index] && !variable.reader.acceptDuplicateTags()) {
                throw RestoException.format("Duplicate tag %s in %s", variable.name, description);
            }
            // prevVal is the attribute value, an earlier tag's value, or the default, or null when
            // none of these exists.
            values[variable.index] = ((TagReader<Object>) variable.reader).read(child, values[variable.index], entityResolver);
            found[variable.index] = true;
        }

        for (Variable variable : variables) {
            // Variables whose reader always initializes them already hold a value, so they are
            // never missing, even when required.
            if (found[variable.index] || variable.reader.alwaysInit()) {
                continue;
            }
            if (variable.required) {
                throw RestoException.format("Tag %s not found in %s", variable.name, description);
            }
            values[variable.index] = variable.reader.createDefaultValue();
        }
        return values;
    }

    /**
     * The checks run in order. A class that is both an EntityList and a Collection gets the
     * entity-list reader, because that check comes first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static TagReader<?> createReader(Type type) {
        GenericType genericType = GenericType.of(type);
        Class cls = genericType.getRawType();
        ParameterizedType ptype = genericType.getParameterizedType();

        if (cls == String.class) {
            return new StringTagReader();
        }
        // Primitive and boxed types share one reader.
        if (cls == int.class || cls == Integer.class) {
            return new IntTagReader();
        }
        if (cls == long.class || cls == Long.class) {
            return new LongTagReader();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return new BooleanTagReader();
        }
        if (cls == BigDecimal.class) {
            return new BigDecimalTagReader();
        }
        if (cls == Date.class) {
            return new DateTagReader();
        }
        if (cls == Element.class) {
            return new ElementTagReader();
        }
        if (cls.isEnum()) {
            return new EnumTagReader(cls);
        }
        if (CachedEntity.class.isAssignableFrom(cls)) {
            return new CachedEntityTagReader(cls);
        }
        if (EntityList.class.isAssignableFrom(cls)) {
            // The element reader is built recursively, so List<List<String>> gets a collection
            // reader nested in another.
            return new EntityListTagReader(cls, createReader(elemType(type, ptype)));
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return new CollectionTagReader(cls, createReader(elemType(type, ptype)));
        }
        if (Map.class.isAssignableFrom(cls)) {
            if (ptype == null) {
                throw RestoException.format("Element type not specified for map variable %s", type);
            }
            return new MapTagReader(ptype, MAP_KEY_TAG, MAP_VALUE_TAG);
        }
        // Any type not listed above, for example double or char, is rejected when the variable is
        // added.
        throw RestoException.format("Cannot read variables of %s from xml", type);
    }

    private static Type elemType(Type type, ParameterizedType ptype) {
        // A raw List, or a collection type whose parameters are not a single element type, is
        // rejected here.
        if (ptype == null || ptype.getActualTypeArguments().length != 1) {
            throw RestoException.format("Element type not specified for collection variable %s", type);
        }
        return ptype.getActualTypeArguments()[0];
    }

    private static class Variable {
        private final String name;
        private final TagReader<?> reader;
        private final boolean required;
        private final int index;

        private Variable(String name, TagReader<?> reader, boolean required, int index) {
            this.name = name;
            this.reader = reader;
            this.required = required;
            this.index = index;
        }
    }
}
