package CalveBex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The background service: serves the driver to SQL Server clients over TDS on a loopback port.
 * The arguments are a connection string: Listen (the port, default 1433, 0 for any free one) and
 * the driver settings each client's session connects with.
 */
public class Daemon
{
    protected boolean licensed;
    private final Properties settings = new Properties();
    private final Set<DaemonSession> sessions = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;

    public Daemon()
    {
    }

    protected void checkLicense(String licenseType, String productName) throws Exception
    {
        int status[] = new int[1];
        if(licenseType == null || licenseType.length() == 0 || LicenseManager.checkMachineKey(13, getClass(), status) == null)
            throw new Exception("No valid license was found for " + productName + ".");
        licensed = true;
    }

    public void start(String arguments) throws Exception
    {
        int port = 1433;
        for(Map.Entry<String, String> entry : ConnectionStringParser.parse(arguments).entrySet())
            if(entry.getKey().equalsIgnoreCase("Listen"))
                port = Integer.parseInt(entry.getValue());
            else
                settings.put(entry.getKey(), entry.getValue());
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "Daemon " + getPort()).start();
    }

    private void accept()
    {
        try
        {
            while(true)
            {
                DaemonSession session = new DaemonSession(new SocketTransport(listener.accept()), settings, sessions);
                sessions.add(session);
                new Thread(session, "Daemon session").start();
            }
        }
        catch(IOException e)
        {
            // stop closed the listener
        }
    }

    public int getPort()
    {
        return listener.getLocalPort();
    }

    public void stop()
    {
        try
        {
            listener.close();
        }
        catch(IOException e)
        {
            // already closed
        }
        for(DaemonSession session : sessions)
            session.close();
    }
}
