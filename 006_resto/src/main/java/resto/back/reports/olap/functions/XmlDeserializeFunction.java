/*
 * Builds an object of a configured class from an XML string through the shared XMLConverter. As a
 * Spring bean it checks at start-up that the class is set.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.InitializingBean;

import resto.db.XMLConverter;

public class XmlDeserializeFunction implements Function<String, Object>, InitializingBean {

    /**
     * Required; must be set before apply is used.
     */
    private Class resultClass;

    @Nullable
    private Object defaultValue;

    @Override
    public Object apply(final String xml) {
        // A null string returns defaultValue, which is null unless set; errors from the converter
        // are not caught here.
        if (xml != null) {
            return XMLConverter.INSTANCE.fromXmlString(resultClass, xml);
        } else {
            return defaultValue;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Stops bean initialisation when resultClass is missing, instead of failing on the first
        // apply.
        Validate.notNull(resultClass, "resultClass must be set for XmlDeserializeFunction");
    }

    @NotNull
    public Class getResultClass() {
        return resultClass;
    }

    public void setResultClass(@NotNull final Class resultClass) {
        this.resultClass = resultClass;
    }

    @Nullable
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(@Nullable final Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
