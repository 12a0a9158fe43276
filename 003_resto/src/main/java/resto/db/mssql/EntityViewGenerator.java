/*
 * Generates SQL Server DDL that exposes each persisted entity class as a view over the shared
 * entity table, reading column values out of its xml column. For each class, generateViews emits a
 * drop-if-exists statement and then a create-view statement. The view's columns come from the
 * class's metadata fields. Fields of embedded data classes are flattened recursively into
 * slash-separated paths, each mapped to a basic type through Hibernate's TypeResolver and turned
 * into an XPath extraction expression. Rows are filtered to the class's registered subclass names.
 * HibernateConfiguration and ClassesRegistry must already be available from RestoServiceLocator.
 */
package resto.db.mssql;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.hibernate.dialect.Dialect;
import org.hibernate.type.Type;
import org.hibernate.type.TypeResolver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.metadata.ClassMetaData;
import resto.db.metadata.ClassesRegistry;
import resto.db.upgrade.DdlInfo;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public class EntityViewGenerator {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Matches the slash that joins nested field paths, so a path such as address/city becomes the
     * column name address_city.
     */
    private static final Pattern PATTERN = Pattern.compile("/");
    private Collection<? extends Class<?>> classes;
    private final Dialect dialect;

    public EntityViewGenerator(Dialect dialect, Collection<? extends Class<?>> classes) {
        this.classes = classes;
        this.dialect = dialect;
    }

    /**
     * Output comes in pairs per entity class, drop first and then create, because a create view
     * fails when a view of that name already exists. For example, a class Order yields a drop and
     * a create for view _Order.
     */
    public List<DdlInfo> generateViews() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Generating views for classes:\n" + Joiner.on("\n").join(classes));
        }

        List<DdlInfo> views = Lists.newArrayList();
        for (Class<?> convertedClass : classes) {
             // Classes that are not PersistedEntity are skipped without any statement.
             if (PersistedEntity.class.isAssignableFrom(convertedClass)) {
                 String viewName = '_' + convertedClass.getSimpleName();
                 String dropViewSql = SqlServerHelper.getDropViewIfExistsSql(viewName);
                 views.add(DdlInfo.newCustom(null, null, dropViewSql));

                 String createViewSql = getCreateXmlViewSql(convertedClass, viewName);
                 views.add(DdlInfo.newCustom(null, null, createViewSql));
             }
        }

        return views;
    }

    private String getCreateXmlViewSql(@NotNull Class<?> cls, @NotNull String viewName) {
        List<String> columnDefinitions = buildColumnDefinitions(cls);

        ClassesRegistry clsRegistry = RestoServiceLocator.get(ClassesRegistry.class);
        // Names are sorted so the generated view text is stable across runs. With subclasses B and
        // A, the filter reads type in ('A', 'B').
        List<String> subclassesNames = Lists.newArrayList(clsRegistry.getSubclassesNames(cls));
        Collections.sort(subclassesNames);
        // An empty list would give an empty in () clause, so the class is rejected as unregistered
        // instead.
        if (subclassesNames.isEmpty()) {
            throw Exceptions.illegalState("No subclasses of %s found, class is not registered?", cls);
        }

        return String.format(
                "create view [%s] as select%n" +
                        "%s%n" +
                        "from entity where type in (%s)",
                viewName,
                Joiner.on(",\n").join(columnDefinitions),
                Joiner.on(", ").join(Lists.transform(subclassesNames, from -> '\'' + from + '\'')));
    }

    /**
     * The columns are id, then class, then one column per field in name order. Sorting is needed
     * because the field map is a HashMap with no stable order.
     */
    private List<String> buildColumnDefinitions(Class<?> cls) {
        Map<String, Class<?>> fieldToTypeMap = getFieldToTypeMap(cls);

        List<String> fieldsSorted = Lists.newArrayList(fieldToTypeMap.keySet());
        Collections.sort(fieldsSorted);

        List<String> columnDefinitions = Lists.newArrayList();
        columnDefinitions.add("id");

        String clsXPath = SqlServerHelper.getXmlXPathValue("xml", "@cls", "varchar(255)");
        // The class column takes the @cls attribute of the xml and uses the type column when the
        // attribute is absent.
        columnDefinitions.add(String.format("coalesce(%s, type) as class", clsXPath));

        for (String fieldName : fieldsSorted) {
            Class<?> fieldType = fieldToTypeMap.get(fieldName);

            String xmlXPathValue;
            // Dates are read as text and only the first 23 characters are converted to datetime.
            if (Date.class.isAssignableFrom(fieldType)) {
                String strXPath = SqlServerHelper.getXmlXPathValue("xml", fieldName, "varchar(30)");
                xmlXPathValue = String.format("convert(datetime, left(%s, 23))", strXPath);
            } else if (boolean.class == fieldType || Boolean.class == fieldType) {
                String strXPath = SqlServerHelper.getXmlXPathValue("xml", fieldName, "varchar(5)");
                xmlXPathValue = String.format(" case %s when 'true' then 1 else 0 end", strXPath);
            } else if (BigDecimal.class == fieldType) {
                String strXPath = SqlServerHelper.getXmlXPathValue("xml", fieldName, "varchar(40)");
                // Decimals are parsed as decimal(19,9), which allows 19 digits in total with 9
                // after the point.
                xmlXPathValue = String.format("convert(decimal(%d,%d), %s)", 19, 9, strXPath);
            } else {
                // All other types are cast to the dialect's cast name for the field's Hibernate
                // type.
                String fieldTypeName = getBasicTypeName(fieldType);
                xmlXPathValue = SqlServerHelper.getXmlXPathValue("xml", fieldName, fieldTypeName);
            }
            String nullXPath = SqlServerHelper.getXmlXPathValue("xml", fieldName + "/@null", "varchar(1)");
            // Every column is wrapped in this check. When the field's element carries a null
            // attribute, the column is NULL whatever its text; otherwise the extracted value is
            // used.
            xmlXPathValue = String.format("case when %s is null then %s else null end", nullXPath, xmlXPathValue);

            String columnName = PATTERN.matcher(fieldName).replaceAll("_");
            String columnDefinition = String.format("%s as [%s]", xmlXPathValue, columnName);
            columnDefinitions.add(columnDefinition);
        }

        return columnDefinitions;
    }

    /**
     * A field whose type resolves through getBasicType maps straight to that type. A
     * non-interface, non-enum data class is expanded recursively, with its keys prefixed by the
     * field name and a slash. Every other field is left out of the view.
     */
    private static Map<String, Class<?>> getFieldToTypeMap(@NotNull Class<?> cls) {
        Map<String, Class<?>> fieldToTypeMap = Maps.newHashMap();
        List<Field> fields = ClassMetaData.getMetaData(cls).getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            Class<?> type = field.getType();
            Class<?> typeName = getBasicType(type);
            if (typeName != null) {
                fieldToTypeMap.put(fieldName, typeName);
            } else if (!type.isInterface() && !type.isEnum() && TypesUtil.isDataClass(type)) {
                Map<String, Class<?>> embeddedFields = getFieldToTypeMap(field.getType());
                for (Map.Entry<String, Class<?>> entry : embeddedFields.entrySet()) {
                    fieldToTypeMap.put(fieldName + '/' + entry.getKey(), entry.getValue());
                }
            }
        }
        return fieldToTypeMap;
    }

    @Nullable
    private static Class<?> getBasicType(@NotNull Class<?> type) {
        HibernateConfiguration hibernateConfiguration = RestoServiceLocator.get(HibernateConfiguration.class);
        TypeResolver typeResolver = hibernateConfiguration.getConfiguration().getTypeResolver();
        if (typeResolver.basic(type.getName()) != null) {
            return type;
        } else if (type.isEnum()) {
            return String.class;
        } else if (type == Guid.class || CachedEntity.class.isAssignableFrom(type)) {
            return Guid.class;
        } else if (type.isInterface()) {
            ClassesRegistry registry = RestoServiceLocator.get(ClassesRegistry.class);
            Set<? extends Class<?>> subClasses = registry.getSubClasses(type);
            for (Class<?> subClass : subClasses) {
                if (CachedEntity.class.isAssignableFrom(subClass)) {
                    return Guid.class;
                }
            }
        }
        return null;
    }

    @Nullable
    private String getBasicTypeName(@NotNull Class<?> type) {
        HibernateConfiguration hibernateConfiguration = RestoServiceLocator.get(HibernateConfiguration.class);
        TypeResolver typeResolver = hibernateConfiguration.getConfiguration().getTypeResolver();
        Type basicType = typeResolver.basic(type.getName());
        if (basicType != null) {
            // Only the first SQL type code is used, so a type spanning several columns is cast as
            // its first column.
            int sqlType = basicType.sqlTypes(null)[0];
            return dialect.getCastTypeName(sqlType);
        }
        if (type == Guid.class) {
            return dialect.getTypeName(Types.VARCHAR);
        } else {
            throw Exceptions.illegalArgument("Unknown basic type: %s", type);
        }
    }

}
