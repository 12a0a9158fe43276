/*
 * Returns the local host name, or "localhost" when the lookup throws any exception.
 */
package resto.utils;

import java.net.InetAddress;

public class NetUtils
{
    public static String getLocalHostname()
    {
        String localHostname;
        try {
            localHostname = InetAddress.getLocalHost().getHostName();
        } catch( Exception e ) {
            localHostname = "localhost";
        }
        return localHostname;
    }
}
