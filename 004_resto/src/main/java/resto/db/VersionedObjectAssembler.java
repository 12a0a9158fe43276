/*
 * Builds an object from one flat list of values: the leading part belongs to the object's own
 * assembler and the trailing part to a converter class's assembler. On assemble, the main part
 * fills the object directly. The converter part is used only when conversion is forced or when any
 * of its values differs from EMPTY_VALUE; a fresh converter is then filled from it and applied to
 * the object. On disassemble, both parts are always written, and the converter is first derived
 * from the object. createAssembler picks this assembler for classes that carry VersionedElement
 * and a plain compound assembler for all others.
 */
package resto.db;

import java.util.ArrayList;
import java.util.List;

import resto.utils.reflect.ReflectionUtil;

public class VersionedObjectAssembler<T, C extends VersionedConverter<T>> extends AbstractObjectAssembler<T> {

    private final ObjectAssembler<T> mainAssembler;
    private final ObjectAssembler<C> converterAssembler;
    private final Class<C> converterClass;
    private final boolean forcedConversion;

    protected VersionedObjectAssembler(Class<T> cls, Class<C> converterClass, boolean forcedConversion) {
        this(
            new CompoundObjectAssembler<>(cls),
            new CompoundObjectAssembler<>(converterClass),
            converterClass, forcedConversion
        );
    }

    private VersionedObjectAssembler(
        ObjectAssembler<T> mainAssembler, ObjectAssembler<C> converterAssembler, Class<C> converterClass,
        boolean forcedConversion
    ) {
        // Data lists must hold the main elements first and then the converter elements. Example:
        // with 3 main and 2 converter elements, indices 0 to 2 are main and 3 to 4 are converter.
        super(mainAssembler.getElementsCount() + converterAssembler.getElementsCount());
        this.mainAssembler = mainAssembler;
        this.converterAssembler = converterAssembler;
        this.converterClass = converterClass;
        this.forcedConversion = forcedConversion;
    }

    private List<Object> getMainData(List<Object> data) {
        // subList returns a view, so disassemble's writes into it land in the caller's list.
        return data.subList(0, mainAssembler.getElementsCount());
    }

    private List<Object> getConverterData(List<Object> data) {
        // The slice runs to data.size() rather than to the converter count, so any extra trailing
        // values fall into the converter part.
        return data.subList(mainAssembler.getElementsCount(), data.size());
    }

    @Override
    public void setupXmlCompoundHelper(XmlCompoundHelper helper) {
        mainAssembler.setupXmlCompoundHelper(helper);
        converterAssembler.setupXmlCompoundHelper(helper);
    }

    @Override
    public List<String> getElementNames() {
        ArrayList<String> names = new ArrayList<>();
        names.addAll(mainAssembler.getElementNames());
        names.addAll(converterAssembler.getElementNames());
        return names;
    }

    @Override
    public void assemble(T object, List<Object> data) {
        mainAssembler.assemble(object, getMainData(data));
        // Example: a converter part of [EMPTY_VALUE, EMPTY_VALUE] skips conversion unless it is
        // forced.
        boolean needConversion = forcedConversion || isConversionNeeded(data);
        if (needConversion) {
            // A new converter is created on each call, so no state carries over between objects.
            C converter = ReflectionUtil.createInstance(converterClass);
            converterAssembler.assemble(converter, getConverterData(data));
            converter.convertToObject(object);
        }
    }

    public boolean isConversionNeeded(List<Object> data) {
        return hasData(getConverterData(data));
    }

    private static boolean hasData(List<Object> data) {
        for (Object o : data)
            if (!EMPTY_VALUE.equals(o)) {
                return true;
            }
        return false;
    }

    @Override
    public void disassemble(T object, List<Object> data) {
        mainAssembler.disassemble(object, getMainData(data));
        // convertFromObject must run before disassembling the converter, so that the converter's
        // fields hold the values to be written.
        C converter = ReflectionUtil.createInstance(converterClass);
        converter.convertFromObject(object);
        converterAssembler.disassemble(converter, getConverterData(data));
    }

    public static <T> ObjectAssembler<T> createAssembler(Class<T> cls) {
        if (cls.isAnnotationPresent(VersionedElement.class)) {
            VersionedElement versionedElement = cls.getAnnotation(VersionedElement.class);
            Class<? extends VersionedConverter<?>> converterClass = versionedElement.converter();
            // тип конвертера задаётся аннотацией и не проверяется компилятором
            return createAssembler(cls, (Class) converterClass);
        } else {
            return new CompoundObjectAssembler<>(cls);
        }
    }

    public static <T, C extends VersionedConverter<T>> VersionedObjectAssembler<T, C> createAssembler(
        Class<T> cls, Class<C> converterClass) {
        // This overload never forces conversion.
        return new VersionedObjectAssembler<>(cls, converterClass, false);
    }

    public static <T, C extends VersionedConverter<T>> VersionedObjectAssembler<T, C> createAssembler(
        Class<T> cls, Class<C> converterClass, boolean forcedConversion) {
        return new VersionedObjectAssembler<>(cls, converterClass, forcedConversion);
    }
}
