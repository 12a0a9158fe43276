/*
 * Before the resource method runs, every parameter that carries both @Required and @QueryParam is
 * checked, and an exception is thrown at the first one missing from the request. The exception's
 * mapper writes the answer.
 */
package resto.api.v1;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;

import resto.api.Required;
import resto.iikobiz.IikoBizRequestProcessException;

/**
 * Refuses a request that lacks a query parameter marked {@link Required} of the resource method it
 * calls; the refusal is answered by the mapper of {@link IikoBizRequestProcessException}.
 */
@Provider
public class RequiredParametersFilter implements ContainerRequestFilter {

    /**
     * Injected per request, so it names the resource method this request matched.
     */
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) {
        final Method method = resourceInfo.getResourceMethod();
        // A request that matched no resource method has nothing to check.
        if (method == null) {
            return;
        }
        final Annotation[][] annotations = method.getParameterAnnotations();
        for (Annotation[] parameterAnnotations : annotations) {
            String name = null;
            boolean required = false;
            // Both annotations must be on the same parameter; @Required without @QueryParam is
            // ignored.
            for (Annotation annotation : parameterAnnotations) {
                if (annotation instanceof QueryParam) {
                    name = ((QueryParam) annotation).value();
                } else if (annotation instanceof Required) {
                    required = true;
                }
            }
            // Only the first value of the name is checked, and isEmpty also treats "?order=" as
            // missing.
            if (required && name != null
                    && StringUtils.isEmpty(requestContext.getUriInfo().getQueryParameters().getFirst(name))) {
                throw new IikoBizRequestProcessException(String.format("Required parameter '%s' is not specified.", name));
            }
        }
    }
}
