// Stand-in for the BD-J platform's javax.tv.service.selection.ServiceContextFactory, written from the
// project's calls. Every xlet's service context is the player's one title context, which records the
// started title in PSR 4 and in getLastStartedTitle.
package javax.tv.service.selection;

import javax.tv.xlet.XletContext;

import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class ServiceContextFactory {
    private static final ServiceContextFactory INSTANCE = new ServiceContextFactory();
    private static Title lastStarted;

    private final TitleContext titleContext = new TitleContext() {
        public void start(Title title, boolean startTitle) {
            synchronized (ServiceContextFactory.class) {
                lastStarted = title;
            }
            RegisterAccess.getInstance().setPSR(4, title.getLocator().getTitleNumber());
        }
    };

    private ServiceContextFactory() {
    }

    public static ServiceContextFactory getInstance() {
        return INSTANCE;
    }

    public ServiceContext getServiceContext(XletContext ctx) {
        return titleContext;
    }

    /** Host side: the title last started through the title context, or null. */
    public static synchronized Title getLastStartedTitle() {
        return lastStarted;
    }
}
