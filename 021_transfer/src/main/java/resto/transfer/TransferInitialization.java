/*
 * Builds the transfer module's Spring application context when the server component is
 * initialized. A restoTransfer.xml in the server home's config directory takes priority; otherwise
 * the copy under /spring/ on the classpath is used. The context object is not kept, and passing
 * true makes its constructor refresh it at once, so the beans are created during initialize. Any
 * exception is logged rather than propagated, so a failed setup does not stop the caller.
 */
package resto.transfer;

import java.io.File;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import resto.RestoEnvironment;
import resto.config.ServerComponent;
import resto.core.RestoServiceLocator;
import resto.utils.log4j.RestoLogger;

public class TransferInitialization implements ServerComponent {
    
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String FILE_NAME = "restoTransfer.xml";

    public void initialize() {
        try {

            if(LOG.isInfoEnabled())
                LOG.info("initialize RestoTransfer");

            // Resolves to <server home>/config/restoTransfer.xml.
            File file = new File(RestoServiceLocator.get(RestoEnvironment.class).getRestoServerHome() + "/config", FILE_NAME);

            if (file.exists()) {
                
                if(LOG.isInfoEnabled())
                    LOG.info("load config from file: " + file);
                
                new FileSystemXmlApplicationContext(new String[] {file.getPath()}, true);
                
            } else {
                
                if(LOG.isInfoEnabled())
                    LOG.info("load config from class path");

                new ClassPathXmlApplicationContext(new String[] {"/spring/" + FILE_NAME}, true);
                
            }
            
        } catch (Exception e) {
            
            LOG.error.format(e, "Failed TransferInitialization");
            
        }
        
    }
    
}
