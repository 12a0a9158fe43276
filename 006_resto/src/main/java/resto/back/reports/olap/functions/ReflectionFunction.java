/*
 * Reads a nested value by following dot-separated property names, one reflective read per step.
 * The path is kept split into segments and joined again by the getter.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

import org.apache.commons.lang3.StringUtils;

import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Читает значение свойства объекта по пути через рефлексию. При ошибке чтения возвращает null.
 *
 */
public class ReflectionFunction implements Function<Object, Object> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    //"{path}.{path}. ... .{field}"
    private String[] propertyPath;

    private static final char SEPARATOR = '.';

    /**
     * propertyPath stays null here until setPropertyPath is called.
     */
    ReflectionFunction() {
    }

    public ReflectionFunction(final String propertyPath) {
        setPropertyPath(propertyPath);
    }

    public String getPropertyPath() {
        return Joiner.on(SEPARATOR).join(propertyPath);
    }

    public void setPropertyPath(String propertyPath) {
        // StringUtils.split drops empty segments, so "a..b" becomes [a, b] and getPropertyPath
        // then returns "a.b".
        this.propertyPath = StringUtils.split(propertyPath, SEPARATOR);
    }

    @Override
    public Object apply(Object o) {
        if (o != null) {
            try {
                // Each step reads from the previous result; a null at any step ends the walk with
                // null and no error.
                for (String property : propertyPath) {
                    o = ReflectionUtil.getFieldByReflection(o, property);
                    if (o == null) {
                        return o;
                    }
                }
                return o;
            } catch (Exception e) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Unable to read property [" + StringUtils.join(propertyPath, SEPARATOR) + "] of object [" + o + "]", e);
                }
                return null;
            }
        } else {
            return null;
        }
    }
}
