/*
 * A Spring classpath scanner that accepts every scanned type, so only the include filters added by
 * its user decide what is returned.
 */
package resto.db;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

class ClassPathCandidateProvider
    extends
        ClassPathScanningCandidateComponentProvider
{
/* constructors */

    protected  ClassPathCandidateProvider(final boolean useDefaultFilters) {
        super(useDefaultFilters);
    }

/* protected methods */

    //@inheritDoc
    protected boolean isCandidateComponent(final AnnotatedBeanDefinition beanDefinition) {
        // Returning true also admits interfaces, abstract classes and nested types.
        return true;
    }
}
