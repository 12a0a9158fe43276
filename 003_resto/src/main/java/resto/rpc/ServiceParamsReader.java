/*
 * Deserializes the XML arguments of one remote service method call, validates them and splits them
 * into the method's own arguments and the extra SpecialArg values sent with every call. The
 * constructor registers every SpecialArg element on an XmlCompoundHelper first, then one element
 * per method parameter, and builds a matching array of validator names in the same order. read()
 * must run before any getter, because it fills the arrays they read. It parses the whole stream
 * into one array and uses that registration order to cut it apart.
 */
package resto.rpc;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.ConversionContext;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.UpdatableConversionContext;
import resto.db.XMLConverter;
import resto.db.XmlCompoundHelper;
import resto.validate.ValidationProvider;

class ServiceParamsReader {

    private final XmlCompoundHelper<CachedEntity, Guid> helper;
    private final ConversionContext<CachedEntity, Guid> context;
    private final String[] validatorNames;
    private final String[] argumentNames;
    private final XMLStreamReader xmlReader;
    private transient Object[] methodArgs;
    private transient Map<SpecialArg, Object> specialArgs;
    private transient long deserializationTime;

    /**
     * The helper is labelled with the method's signature text, and the conversion context is a new
     * updatable one over the given EntityManager.
     */
    ServiceParamsReader(Method method, String[] argumentNames, XMLStreamReader xmlStreamReader, EntityManager em) {
        this(xmlStreamReader, method, argumentNames,
                new XmlCompoundHelper<>(XMLConverter.INSTANCE, method.toString()),
                UpdatableConversionContext.newInstance(em)
        );
    }

    private ServiceParamsReader(XMLStreamReader xmlReader, Method method, String[] argumentNames,
                                XmlCompoundHelper<CachedEntity, Guid> helper,
                                ConversionContext<CachedEntity, Guid> context) {
        this.helper = helper;
        this.context = context;
        this.xmlReader = xmlReader;
        this.argumentNames = argumentNames;
        // Special args come first, followed by the method's own arguments
        this.validatorNames = new String[argumentNames.length + SpecialArg.values().length];
        // With the nine SpecialArg values and a method of two parameters, the array has 11 slots:
        // indexes 0 to 8 hold the SpecialArg names, and index 9 holds a label such as "Cls.save
        // arg #0 order".
        for (int i = 0; i < SpecialArg.values().length; i++) {
            SpecialArg arg = SpecialArg.values()[i];
            this.validatorNames[i] = arg.getName();
        }
        for (int i = 0; i < argumentNames.length; i++) {
            String className = method.getDeclaringClass().getName();
            String argName = String.format("%s.%s arg #%s %s", className, method.getName(), i, argumentNames[i]);
            this.validatorNames[i + SpecialArg.values().length] = argName;
        }

        for (SpecialArg arg : SpecialArg.values()) {
            arg.addElement(helper);
        }

        // Generic types, not raw classes, are passed so the helper sees type arguments such as
        // List<Order>. argumentNames must not be longer than the parameter list, or types[i]
        // throws.
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < argumentNames.length; i++) {
            String name = argumentNames[i];
            helper.addElement(name, types[i]);
        }
    }

    public final void read() {
        final long startTime = System.nanoTime();

        // Each read passes a new empty map, and the array comes back in registration order:
        // SpecialArg values first, then the method arguments.
        final Object[] args = helper.read(xmlReader, new HashMap<>(), context, ServiceMethodCaller.ENTITY_SERIALIZATION_STRATEGY);

        context.assertContextIsValid();

        final ValidationProvider validator = RestoServiceLocator.get(ValidationProvider.class);

        // Validation runs on the full array, so validatorNames must line up with it index by
        // index.
        validator.validate(validatorNames, args);

        methodArgs = new Object[args.length - SpecialArg.values().length];

        System.arraycopy(args, SpecialArg.values().length, methodArgs, 0, methodArgs.length);
        specialArgs = new EnumMap<>(SpecialArg.class);

        for (SpecialArg specialArg : SpecialArg.values()) {
            // ordinal() is a valid index into args because the constructor registered the elements
            // in values() order.
            specialArgs.put(specialArg, args[specialArg.ordinal()]);
        }

        // Measured in nanoseconds, and it covers parsing and validation as well as the split.
        deserializationTime = System.nanoTime() - startTime;
    }

    public Object[] getMethodArgs() {
        return methodArgs;
    }

    public Object getSpecialArg(SpecialArg arg) {
        return specialArgs.get(arg);
    }

    /**
     * Keys keep the method's parameter order. This throws if read() has not run, since methodArgs
     * is still null then.
     */
    public Map<String, Object> getArgumentMap() {
        LinkedHashMap<String, Object> map = Maps.newLinkedHashMap();
        for (int i = 0; i < methodArgs.length; i++) {
            map.put(argumentNames[i], methodArgs[i]);
        }
        return map;
    }

    public Map<SpecialArg, Object> getSpecialArgs() {
        return Collections.unmodifiableMap(specialArgs);
    }

    public long getDeserializationTime() {
        return deserializationTime;
    }
}
