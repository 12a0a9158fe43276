/*
 * Base for indicator renderers that produce output by running an XSLT stylesheet; subclasses
 * supply the stylesheet and may add parameters or a different input source. Both interface methods
 * lead into the Result overload. That overload fetches the indicator's report for the date, builds
 * a fresh Transformer, sets every extracted parameter on it and then transforms.
 */
package resto.back.reports.mobile.render;

import com.google.common.collect.Maps;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import resto.RestoException;
import resto.back.reports.mobile.Indicator;
import resto.back.reports.olap.engine.Report;

public abstract class XsltRenderer implements IndicatorRenderer {

    /**
     * Shared by all renders of this instance, while a new Transformer is compiled from
     * getTrasformation on every call.
     */
    private final TransformerFactory transformerFactory = TransformerFactory.newInstance();

    @Override
    public String render(Indicator indicator, Date date) {
        StringWriter stringWriter = new StringWriter();
        render(indicator, date, stringWriter);
        return stringWriter.toString();
    }

    @Override
    public void render(Indicator indicator, Date date, Writer writer) {
        render(indicator, date, new StreamResult(writer));
    }

    public void render(Indicator indicator, Date date, Result result) {
        Report data = indicator.getValues(date);

        // Any exception from compiling, parameter extraction or transformation is passed to
        // RestoException.rethrow, and its result is thrown.
        try {
            Transformer transformer = transformerFactory.newTransformer(getTrasformation());

            // Установка параметров трансформации
            Map<String, Object> parameters = extractParameters(indicator, date, data);

            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                transformer.setParameter(parameter.getKey(), parameter.getValue());
            }

            transformer.transform(getSource(indicator, data), result);
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    protected Source getSource(Indicator indicator, Report data) {
        return new StreamSource();
    }

    protected abstract Source getTrasformation();

    /**
     * Subclasses extend this map; the indicator's name is always passed as the parameter called
     * name.
     */
    protected Map<String, Object> extractParameters(Indicator indicator, Date date, Report data) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("name", indicator.getName());
        return params;
    }
}
