/*
 * Wraps one dom4j element and reads or writes it as a typed value: text as strings, numbers,
 * dates, GUIDs and decimals, with a "null" attribute marking null, "cls" holding a concrete class
 * name and "eid" an id. Child elements act as properties, found by XPath and created, deleted or
 * moved between parents. Maps are kept as alternating k and v children and collections as i
 * children. Static factories parse outer or inner XML or build detached elements. Every change
 * goes straight into the wrapped element, so all wrappers of that element see it.
 */
package resto.db.upgrade;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.dom.DOMElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.DateParser;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.XmlUtil;
import resto.utils.caching.ObjectsCacheRegistry;
import resto.utils.math.Decimal;

/**
 * Класс для представления xml данных
 */
@SuppressWarnings({"WeakerAccess", "unused", "JavaDoc"})
public class XMLValue {
	public static final String LOCALIZABLE_VALUE = "LocalizableValue";
	// Names of the three child properties that createOrUpdateLocalizableProperty writes under a
	// localizable property.
	public static final String DEFAULT_RESOURCE_ID = "defaultResourceId";
	public static final String CURRENT_RESOURCE_ID = "currentResourceId";
	public static final String CUSTOM_VALUE = "customValue";

	/**
	 * Тег для элемента, содержащего ключ в переведенной мапе
	 */
	public static final String MAP_KEY_TAG = "k";

	/**
	 * Тег для элемента, содержащего значение в переведенной мапе
	 */
	public static final String MAP_VALUE_TAG = "v";

	/**
	 * Тег для элемента в переведенной коллекции
	 */
	public static final String COLLECTION_ITEM_TAG = "i";

	// Wraps item content in an i tag and parses it, so "abc" becomes <i>abc</i>. The string must
	// be well-formed XML content, because nothing is escaped.
	public static final Function<String, XMLValue> FUNCTION_TO_COLLECTION_ITEM = from -> fromInnerXml(from, COLLECTION_ITEM_TAG);


	// A missing wrapper maps to null, and so does a null-marked element, through getStringValue.
	public static final Function<XMLValue, String> FUNCTION_VALUE_STRING = input -> input == null ? null : input.getStringValue();

	// The element is held, not copied, so edits made through this object change the caller's
	// element and its document.
	public XMLValue(@NotNull Element element) {
		this.element = element;
	}

	@NotNull
	public Element getElement() {
		return element;
	}

	public Guid getId() {
		return Guid.parseUUID(element.attributeValue("eid"));
	}

	// In dom4j, adding an attribute with a null value removes it, so a null id drops "eid".
	public void setId(@Nullable Guid id) {
		element.addAttribute("eid", id == null ? null : id.toString());
	}

	public String getXml() {
		return element.asXML();
	}

	@SuppressWarnings("ConstantConditions")
	@NotNull
	public String getElementName() {
		return element.getName();
	}

	public void rename(String newName) {
		getElement().setName(newName);
	}

	/**
	 * Данное значение является атомарным (простым), т. е. не содержит дочерних узлов
	 */
	public boolean isAtomic() {
		// Only child elements count here; text and attributes do not make a value non-atomic.
		return element.elements().isEmpty();
	}

	public boolean isNull() {
		// Only the presence of the "null" attribute matters; its value and the element text are
		// not checked.
		return element.attribute("null") != null;
	}

	public void makeNull() {
		// Clearing first also removes "cls" and "eid". If the value is already null, nothing is
		// touched and the existing attributes stay.
		if (!isNull()) {
			clearValue();
			element.addAttribute("null", "1");
		}
	}

	public void clearValue() {
		element.clearContent();
		element.attributes().clear();
	}

	@NotNull
	public String getConcreteClassName() {
		String realClassName = element.attributeValue("cls");
		if (realClassName == null) {
			throw Exceptions.illegalState("Attribute %s not set", "cls");
		}
		return realClassName;
	}

	@NotNull
	public String getConcreteClassName(@NotNull String defaultClassName) {
		String realClassName = element.attributeValue("cls");
		return realClassName != null ? realClassName : defaultClassName;
	}

	@Nullable
	public String tryGetConcreteClassName() {
		return element.attributeValue("cls");
	}

	public void setConcreteClassName(@Nullable String realClassName) {
		// A null class name removes the "cls" attribute.
		element.addAttribute("cls", realClassName);
	}

	@Nullable
	public String getStringValue() {
		// Throws through getText if the element has child elements.
		return isNull() ? null : getText();
	}

	public void setStringValue(@Nullable String value) {
		if (value == null) {
			makeNull();
		} else {
			setText(value);
		}
	}

	public int getIntValue() {
		// The null marker is ignored. A null-marked element has empty text, so parseInt throws
		// NumberFormatException.
		return Integer.parseInt(getText());
	}

	public void setIntValue(int value) {
		setText(Integer.toString(value));
	}

	public long getLongValue() {
		return Long.valueOf(getText());
	}

	public void setLongValue(long value) {
		setText(Long.toString(value));
	}

	public boolean getBooleanValue() {
		// Any text other than "true", in any case, gives false, including the empty text of a null
		// value.
		return Boolean.valueOf(getText());
	}

	public void setBooleanValue(boolean value) {
		setText(Boolean.toString(value));
	}

	@Nullable
	public Date getDateValue() {
		return isNull() ? null : DateParser.convert(getText());
	}

	public void setDateValue(@Nullable Date value) {
		if (value == null) {
			makeNull();
		} else {
			setText(DateParser.convert(value));
		}
	}

	@Nullable
	public Guid getGuidValue() {
		return isNull() ? null : Guid.parseUUID(getText());
	}

	public void setGuidValue(@Nullable Guid value) {
		if (value == null) {
			makeNull();
		} else {
			setText(value.format());
		}
	}

	@Nullable
	public BigDecimal getBigDecimalValue() {
		if (isNull()) {
			return null;
		} else {
			// приводим к scale 9 и берём общий экземпляр из кэша
			BigDecimal bigDecimal = DecimalUtils.newBigDecimal(getText()).setScale(DecimalUtils.DEFAULT_NUMERIC_SCALE, BigDecimal.ROUND_HALF_UP);
			// Extra digits are rounded half-up before the lookup, and the cache hands back a
			// shared instance equal to the scaled value.
			return RestoServiceLocator.get(ObjectsCacheRegistry.class).getBigDecimalsCache().get(bigDecimal);
		}
	}

	public void setBigDecimalValue(@Nullable BigDecimal value) {
		if (value == null) {
			makeNull();
		} else {
			// toString may write exponent form; for example, new BigDecimal("1E+3") is written as
			// "1E+3".
			setText(value.toString());
		}
	}

	@Nullable
	public Decimal getDecimalValue() {
		return isNull() ? null : Decimal.valueOf(getText());
	}

	public void setDecimalValue(@Nullable Decimal value) {
		if (value == null) {
			makeNull();
		} else {
			setText(value.toString());
		}
	}

	// setText drops child elements and the null marker. "cls" is changed only when a name is
	// given, otherwise any earlier value stays.
	public void setReferenceValue(@NotNull Guid id, @Nullable String concreteClassName) {
		setText(id.format());
		if (concreteClassName != null) {
			setConcreteClassName(concreteClassName);
		}
	}

	public void setReferenceValue(@NotNull XMLEntity entity) {
		setReferenceValue(entity.getId(), entity.getConcreteClassName());
	}

	@NotNull
	public String getText() {
		// Mixed content is refused here, so every typed getter that reads text needs an atomic
		// element.
		if (!element.elements().isEmpty()) {
			throw Exceptions.illegalState("This value is not atomic: " + element);
		}
		return element.getText();
	}

	public void setText(@NotNull String text) {
		// The order matters: children are removed and the null marker cleared before the text is
		// set. Other attributes such as "cls" survive.
		element.clearContent();
		clearNull();
		element.setText(text);
	}

	private void clearNull(){
		element.addAttribute("null", null);
	}

	public <T> T getValueOfType(Class<T> cls) {
		// The whole element, tag and attributes included, is serialised and parsed back by
		// XMLConverter.
		return XMLConverter.INSTANCE.fromXmlString(cls, getXml());
	}

	public <T> void setAtomValue(@NotNull Class<T> cls, @Nullable T value) {
		if (value == null) {
			makeNull();
		} else {
			// Unlike a plain setText, clearing first also removes "cls", "eid" and other
			// attributes.
			clearValue();
			setText(XMLConverter.INSTANCE.convertAtomValue(cls, value));
		}
	}

	@Nullable
	public XMLValue getChild(String childName) {
		// Looks only at the first direct child with this exact name, whereas tryGetProperty
		// evaluates an XPath.
		Element childElement = element.element(childName);
		return childElement == null ? null : new XMLValue(childElement);
	}

	@NotNull
	public XMLValue getProperty(@NonNls String name) {
		XMLValue value = tryGetProperty(name);
		if (value == null) {
			throw Exceptions.illegalState("Property with given name '%s' not found in xml: %s", name, this);
		}
		return value;
	}

	@Nullable
	public XMLValue tryGetProperty(@NonNls String name) {
		// The name is an XPath relative to this element, so "a/b" reaches a grandchild. It must
		// select an element, or the cast throws ClassCastException.
		Node node = element.selectSingleNode(name);
		return node != null ? new XMLValue((Element) node) : null;
	}

	@Nullable
	public <TValue> TValue tryGetPropertyValue(@NonNls @NotNull String name, @NotNull Function<XMLValue, TValue> getter) {
		XMLValue property = tryGetProperty(name);
		return property == null ? null : getter.apply(property);
	}

	public @NotNull XMLValue tryCreateProperty(@NonNls String name) {
		XMLValue xmlValue = tryGetProperty(name);
		if (xmlValue == null) {
			xmlValue = createProperty(name);
		}
		return xmlValue;
	}

	public boolean containsProperty(@NonNls String name) {
		return element.selectSingleNode(name) != null;
	}

	public XMLValue getOrCreateProperty(@NonNls String name) {
		XMLValue value = tryGetProperty(name);
		if (value != null) {
			return value;
		}

		return createProperty(name);
	}

	@Nullable
	public XMLValue getOrCreateProperty(@NonNls String name, @NotNull String defaultValue) {
		XMLValue property = getOrCreateProperty(name);
		// The default is applied when the property is new, null-marked, empty or whitespace only.
		if (!StringUtils.hasText(property.getStringValue())) {
			property.setStringValue(defaultValue);
		}

		return property;
	}

	@Nullable
	public XMLValue getOrCreateProperty(@NonNls String name, @NotNull Consumer<XMLValue> setterConsumer) {
		XMLValue property = getOrCreateProperty(name);
		if (!StringUtils.hasText(property.getStringValue())) {
			setterConsumer.accept(property);
			// After the consumer runs, the property must be null-marked or hold non-empty text. A
			// consumer that does nothing to a new, empty property therefore causes the exception.
			if (!(property.isNull() || !property.getText().isEmpty())) {
				throw RestoException.format("Setter not called for '%s'", name);
			}
		}
		return property;
	}

	public XMLValue createProperty(@NonNls String name) {
		// The same name serves as an XPath for the duplicate check and as the tag for addElement,
		// so creation needs a plain element name.
		Node node = element.selectSingleNode(name);
		if (node != null) {
			throw Exceptions.illegalArgument("Field already exists: %s", name);
		}

		return new XMLValue(element.addElement(name));
	}


	public void createOrUpdateLocalizableProperty(@NotNull @NonNls String name, @Nullable @NonNls String nameValue, @Nullable @NonNls String resourceId) {
		// The old property is removed, so it is always rebuilt from scratch. A null resourceId
		// makes both resource ids null-marked, and a null nameValue becomes empty text.
		if (hasProperty(name)) {
			deleteProperty(name);
		}
		XMLValue localizableProperty = createProperty(name);
		localizableProperty.createProperty(DEFAULT_RESOURCE_ID).setStringValue(resourceId);
		localizableProperty.createProperty(CURRENT_RESOURCE_ID).setStringValue(resourceId);
		localizableProperty.createProperty(CUSTOM_VALUE).setStringValue(nameValue != null? nameValue: "");
	}

	public static XMLValue fromOuterXml(String outerXml) {
		// Returns the root of a freshly parsed document, so the value has no parent element.
		Document document = XmlUtil.parseXml(outerXml);
		return new XMLValue(document.getRootElement());
	}

	public static XMLValue fromOuterXmlWithTagName(String outerXml, String elementName) {
		Document document = XmlUtil.parseXml(outerXml);
		document.getRootElement().setName(elementName);
		return new XMLValue(document.getRootElement());
	}

	public static XMLValue fromInnerXml(String innerXml, String elementName) {
		// The inner XML is not escaped; fromInnerXml("5", "v") parses "<v>5</v>".
		return fromOuterXml('<' + elementName + '>' + innerXml + "</" + elementName + '>');
	}

	public static XMLValue fromInnerXmlWithConcreteType(String innerXml, String elementName, String concreteClassName) {
		XMLValue value = fromInnerXml(innerXml, elementName);
		value.setConcreteClassName(concreteClassName);
		return value;
	}

	public static XMLValue newNullValue(String elementName) {
		XMLValue value = newEmptyValue(elementName);
		value.makeNull();
		return value;
	}

	public static XMLValue newEmptyValue(String elementName) {
		// The new element has no parent or document, so deleteFromParent and moveToParent throw on
		// it until it is attached.
		return new XMLValue(new DOMElement(elementName));
	}

	public static XMLValue newReferenceValue(XMLEntity entity) {
		// Reference values always use the tag "r".
		XMLValue value = newEmptyValue("r");
		value.setReferenceValue(entity);
		return value;
	}

	public static XMLValue newStringValue(String elementName, String stringValue) {
		XMLValue value = newEmptyValue(elementName);
		value.setStringValue(stringValue);
		return value;
	}

	public boolean hasProperty(String name) {
		XMLValue value = tryGetProperty(name);
		return value != null;
	}

	public boolean isPropertyNull(String name) {
		XMLValue value = tryGetProperty(name);
		// A missing property counts as null as well.
		return value == null || value.isNull();
	}

	public void deleteProperty(String name) {
		// Throws through getProperty when the property is missing; tryDeleteProperty returns false
		// instead.
		getProperty(name).deleteFromParent();
	}

	public boolean tryDeleteProperty(String name) {
		XMLValue value = tryGetProperty(name);
		if (value == null) {
			return false;
		}
		value.deleteFromParent();
		return true;
	}

	public void deleteFromParent() {
		if (element.getParent() == null) {
			throw Exceptions.illegalState("Node has no parent: %s", getXml());
		}
		element.detach();
	}

	public void attachToParent(@NotNull XMLValue parent) {
		if (element.getParent() == null) {
			// Only a detached element can be attached; it is appended as the parent's last child.
			parent.element.add(element);
		} else {
			throw Exceptions.illegalState("Node already has parent: %s", getXml());
		}
	}

	/** Добавить себя в родителя parent, и удалить из старого родителя */
	public void moveToParent(@NotNull XMLValue parent) {
		if (element.getParent() == null) {
			throw Exceptions.illegalState("Node has no parent: %s", getXml());
		}
		// detach returns the element itself, which is then appended at the end of the new parent.
		parent.element.add(element.detach());
	}

	/**
	 * Получить значение в виде мапы
	 *
	 * @return Map
	 */
	public Map<XMLValue, XMLValue> getMapValue() {
		Map<XMLValue, XMLValue> map = new LinkedHashMap<>();
		List<Element> elementList = getElementList();
		// Children are read in pairs, so <k>a</k><v>1</v><k>b</k><v>2</v> gives a to 1 and b to 2.
		// An odd count or a misplaced tag throws. XMLValue does not override equals or hashCode,
		// so keys compare by identity and repeated key texts stay as separate entries.
		for (int i = 0; i < elementList.size(); i += 2) {
			Element keyElement = elementList.get(i);
			if (!MAP_KEY_TAG.equals(keyElement.getName())) {
				throw Exceptions.illegalState("<k> element expected, but <%s> found.", keyElement.getName());
			}
			if ((i + 1) >= elementList.size()) {
				throw Exceptions.illegalState("No value element found.");
			}

			Element valueElement = elementList.get(i + 1);
			if (!MAP_VALUE_TAG.equals(valueElement.getName())) {
				throw Exceptions.illegalState("<v> element expected, but <%s> found.", valueElement.getName());
			}
			XMLValue key = new XMLValue(keyElement);
			XMLValue value = new XMLValue(valueElement);
			map.put(key, value);
		}
		// The LinkedHashMap keeps document order, and the caller gets a read-only view.
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Получить значение в виде коллекции
	 *
	 * @return List
	 */
	public List<XMLValue> getCollectionValue() {
		List<Element> elementList = getElementList();
		// Lists.transform gives a lazy view: each get builds a new wrapper, and the list follows
		// later changes to the children.
		return Lists.transform(elementList, element -> new XMLValue(element));
	}

	private List<Element> getElementList(){
		return element.elements();
	}

	/**
	 * Установить значение в качестве мапы
	 *
	 * @param mapValue Map
	 */
	public void setMapValue(Map<XMLValue, XMLValue> mapValue) {
		// Clearing removes every attribute of this element, including "cls" and "eid", before the
		// pairs are written.
		clearValue();
		for (Map.Entry<XMLValue, XMLValue> entry : mapValue.entrySet()) {
			addElementContentAndAttributes(MAP_KEY_TAG, entry.getKey());
			addElementContentAndAttributes(MAP_VALUE_TAG, entry.getValue());
		}
	}

	private void addElementContentAndAttributes(String tagName, XMLValue value){
		Element newElement = element.addElement(tagName);
		// Only content and attributes come from the source value; its tag name is replaced by
		// tagName.
		newElement.setContent(value.getElement().content());
		newElement.setAttributes(value.getElement().attributes());
	}


	/**
	 * Установить значение в качестве коллекции
	 *
	 * @param collectionValue Collection
	 */
	public void setCollectionValue(Collection<XMLValue> collectionValue) {
		// As with maps, all old children and attributes are removed first, and items are written
		// in iteration order.
		clearValue();
		for (XMLValue value : collectionValue) {
			addElementContentAndAttributes(COLLECTION_ITEM_TAG, value);
		}
	}


	@Override
	public String toString() {
		// Gives the full XML, which getProperty also puts into its error message.
		return getXml();
	}

	@NonNls
	protected @NotNull Element element;
}
