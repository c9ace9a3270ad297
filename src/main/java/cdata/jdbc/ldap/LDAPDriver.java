/*
 * Registers itself with DriverManager when the class loads and turns a JDBC URL plus Properties
 * into an open connection. acceptsURL decides which URLs belong to it. connect and getPropertyInfo
 * then strip the matching prefix, normalize property names by removing spaces and lowercasing, and
 * merge three layers: built-in defaults, the caller's Properties, and key=value settings parsed
 * from the URL, with the URL winning. connect writes the merged settings into an
 * InternalConnection, opens it and wraps it with JdbcFactory, while getPropertyInfo only reports
 * the merged values, sorted by name.
 */
package cdata.jdbc.ldap;

import CalveBex.ConnectionStringParser;
import CalveBex.DriverException;
import CalveBex.InternalConnection;
import CalveBex.JdbcFactory;
import CalveBex.LicenseManager;
import CalveBex.Localization;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class LDAPDriver implements Driver {
  private static final String rssbusUrlPrefix = "jdbc:rssbus:ldap";
  
  private static final String cdataUrlPrefix = "jdbc:cdata:ldap";
  
  private static final String ldapUrlPrefix = "jdbc:ldap";
  
  static {
    // Runs once at class load. The language is set before registration, and a failed registration
    // is swallowed so that loading the class never throws from here.
    Localization.setLanguage("en");
    try {
      DriverManager.registerDriver(new LDAPDriver());
    } catch (Exception exception) {}
  }
  
  /**
   * Returns the machine key from LicenseManager, or an empty string when the check returns null or
   * throws, so callers always get a non-null value.
   */
  public static String getRTK() {
    String str = null;
    try {
      // A new LDAPDriver is created only to supply the class for the check; the status written
      // into the one-element array is ignored.
      str = LicenseManager.checkMachineKey(13, (new LDAPDriver()).getClass(), new int[1]);
    } catch (Exception exception) {}
    return (str == null) ? "" : str;
  }
  
  public boolean acceptsURL(String url) throws SQLException {
    if (url == null)
      return false;
    String lower = url.toLowerCase();
    // plain jdbc:ldap URLs are accepted unless followed by :// or :\
    return (url != null && (
      lower.startsWith("jdbc:rssbus:ldap") || lower
      .startsWith("jdbc:cdata:ldap") || (lower
      .startsWith("jdbc:ldap") && 
      !lower.startsWith("jdbc:ldap:\\") && !lower.startsWith("jdbc:ldap://"))));
  }
  
  /**
   * Delegates with an empty Properties, so every setting comes from the URL or the defaults.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }
  
  /**
   * Returns null for a URL this driver does not accept, as DriverManager expects when it tries
   * each registered driver in turn; other failures surface as DriverException.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null; 
    // The prefix is matched in lowercase but cut from the original URL by its length, and one more
    // character, normally the colon, is skipped. For jdbc:cdata:ldap:Server=host;Port=636 the
    // prefix has 15 characters, so substring(16) yields Server=host;Port=636. A URL that is
    // exactly a prefix leaves the string empty.
    String connectionString = "";
    if (url.toLowerCase().startsWith("jdbc:rssbus:ldap") && url
      .length() > "jdbc:rssbus:ldap".length()) {
      connectionString = url.substring("jdbc:rssbus:ldap".length() + 1);
    } else if (url.toLowerCase().startsWith("jdbc:ldap") && url
      .length() > "jdbc:ldap".length()) {
      connectionString = url.substring("jdbc:ldap".length() + 1);
    } else if (url.toLowerCase().startsWith("jdbc:cdata:ldap") && url
      .length() > "jdbc:cdata:ldap".length()) {
      connectionString = url.substring("jdbc:cdata:ldap".length() + 1);
    } 
    InternalConnection connection = null;
    try {
      // A construction failure is rethrown as DriverException carrying only the original message.
      connection = new InternalConnection("JDBC Driver");
    } catch (Exception exception) {
      throw new DriverException(exception.getMessage());
    } 
    // property names are matched without spaces and case-insensitively
    Properties properties = new Properties();
    // For example, a key "Base DN" is stored as "basedn", so the lookups below find it.
    for (Iterator<Object> iterator = info.keySet().iterator(); iterator.hasNext(); ) {
      String key = (String)iterator.next();
      properties.put(key.replace(" ", "").toLowerCase(), info.get(key));
    } 
    try {
      connection.url = url;
      // Each of the 39 settings is read from the normalized properties under its lowercase name,
      // falling back to the default given here, such as Port 389, Timeout 60 or Scope
      // WHOLESUBTREE. Keys in info outside this list are not passed on.
      connection.setProperty("AuthMechanism", properties.getProperty("authmechanism", "SIMPLE"));
      connection.setProperty("AutoCache", properties.getProperty("autocache", "false").toString());
      connection.setProperty("BaseDN", properties.getProperty("basedn", ""));
      connection.setProperty("CacheConnection", properties.getProperty("cacheconnection", ""));
      connection.setProperty("CacheDriver", properties.getProperty("cachedriver", ""));
      connection.setProperty("CacheLocation", properties.getProperty("cachelocation", ""));
      connection.setProperty("CacheMetadata", properties.getProperty("cachemetadata", "false").toString());
      connection.setProperty("FirewallPassword", properties.getProperty("firewallpassword", ""));
      connection.setProperty("FirewallPort", properties.getProperty("firewallport", ""));
      connection.setProperty("FirewallServer", properties.getProperty("firewallserver", ""));
      connection.setProperty("FirewallType", properties.getProperty("firewalltype", "NONE"));
      connection.setProperty("FirewallUser", properties.getProperty("firewalluser", ""));
      connection.setProperty("FollowReferrals", properties.getProperty("followreferrals", "FALSE").toString());
      connection.setProperty("Location", properties.getProperty("location", ""));
      connection.setProperty("Logfile", properties.getProperty("logfile", ""));
      connection.setProperty("MaxLogFileSize", properties.getProperty("maxlogfilesize", ""));
      connection.setProperty("Offline", properties.getProperty("offline", "false").toString());
      connection.setProperty("Other", properties.getProperty("other", ""));
      connection.setProperty("Password", properties.getProperty("password", ""));
      connection.setProperty("Port", properties.getProperty("port", "389"));
      connection.setProperty("ProxyAuthScheme", properties.getProperty("proxyauthscheme", ""));
      connection.setProperty("ProxyAutoDetect", properties.getProperty("proxyautodetect", "True").toString());
      connection.setProperty("ProxyPassword", properties.getProperty("proxypassword", ""));
      connection.setProperty("ProxyPort", properties.getProperty("proxyport", ""));
      connection.setProperty("ProxyServer", properties.getProperty("proxyserver", ""));
      connection.setProperty("ProxySSLType", properties.getProperty("proxyssltype", ""));
      connection.setProperty("ProxyUser", properties.getProperty("proxyuser", ""));
      connection.setProperty("PseudoColumns", properties.getProperty("pseudocolumns", ""));
      connection.setProperty("QueryCache", properties.getProperty("querycache", ""));
      connection.setProperty("Readonly", properties.getProperty("readonly", "false").toString());
      connection.setProperty("RTK", properties.getProperty("rtk", ""));
      connection.setProperty("Scope", properties.getProperty("scope", "WHOLESUBTREE"));
      connection.setProperty("Server", properties.getProperty("server", ""));
      connection.setProperty("SSLCert", properties.getProperty("sslcert", ""));
      connection.setProperty("Tables", properties.getProperty("tables", ""));
      connection.setProperty("Timeout", properties.getProperty("timeout", "60"));
      connection.setProperty("User", properties.getProperty("user", ""));
      connection.setProperty("Verbosity", properties.getProperty("verbosity", "1"));
      connection.setProperty("Version", properties.getProperty("version", "2"));
      // settings from the URL override the ones from the properties
      Hashtable<String, String> parsed = ConnectionStringParser.parse(connectionString);
      Enumeration<String> keys = parsed.keys();
      while (keys.hasMoreElements()) {
        String key = keys.nextElement();
        // Values are trimmed and spaces are removed from keys, but key case is kept, unlike the
        // info keys above. Because these writes come after the defaults, a URL entry Port=636
        // replaces the 389 default or any info value.
        String value = parsed.get(key).trim();
        connection.setProperty(key.replace(" ", ""), value);
      } 
      // Opening happens only after every setting is in place, so open sees the merged values. Any
      // failure in parsing, setting, opening or wrapping becomes a DriverException with the
      // original message.
      connection.open();
      return JdbcFactory.createJdbcConnection(connection);
    } catch (Exception exception) {
      throw new DriverException(exception.getMessage());
    } 
  }
  
  /**
   * The driver reports version 0.0 here; the numbers given by LDAPDatabaseMetaData are separate
   * constants.
   */
  public int getMajorVersion() {
    return 0;
  }
  
  public int getMinorVersion() {
    return 0;
  }
  
  /**
   * Builds the same merged view of settings as connect without opening anything. A null info is
   * treated as empty, and info is then rebound to a normalized copy, so the caller's Properties
   * object is left unchanged.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    if (info == null)
      info = new Properties(); 
    // as in connect, property names are matched without spaces and case-insensitively
    Properties properties = new Properties();
    for (Object infoKey : info.keySet())
      properties.put(((String)infoKey).replace(" ", "").toLowerCase(), info.get(infoKey));
    info = properties;
    String connectionString = "";
    // Strips the prefix exactly as connect does, keeping the text after the separator character.
    if (url.toLowerCase().startsWith("jdbc:rssbus:ldap") && url
      .length() > "jdbc:rssbus:ldap".length()) {
      connectionString = url.substring("jdbc:rssbus:ldap".length() + 1);
    } else if (url.toLowerCase().startsWith("jdbc:ldap") && url
      .length() > "jdbc:ldap".length()) {
      connectionString = url.substring("jdbc:ldap".length() + 1);
    } else if (url.toLowerCase().startsWith("jdbc:cdata:ldap") && url
      .length() > "jdbc:cdata:ldap".length()) {
      connectionString = url.substring("jdbc:cdata:ldap".length() + 1);
    } 
    Hashtable<String, String> parsed = new Hashtable<>();
    // Parsing runs only when the URL starts with one of the three prefixes; a parse failure
    // becomes a DriverException.
    if (url != null && (url
      .startsWith("jdbc:ldap") || url
      .startsWith("jdbc:rssbus:ldap") || url
      .startsWith("jdbc:cdata:ldap"))) {
      try {
        parsed = ConnectionStringParser.parse(connectionString);
      } catch (Exception exception) {
        throw new DriverException(exception.getMessage());
      } 
    } 
    // Copies the parsed URL settings with spaces removed from keys and values trimmed, as connect
    // does, so they take precedence over everything added below.
    Hashtable<String, String> settings = new Hashtable<>();
    Enumeration<String> parsedKeys = parsed.keys();
    while (parsedKeys.hasMoreElements()) {
      String entryKey = parsedKeys.nextElement();
      String entryValue = parsed.get(entryKey).trim();
      settings.put(entryKey.replace(" ", ""), entryValue);
    } 
    // defaults only fill in what the URL does not set
    String key = "AuthMechanism";
    // Each block reads info under the lowercase name, falling back to the same default as connect,
    // and stores the value under that lowercase name only if settings does not already hold it.
    // With an empty URL and empty info, all 39 names end up with their defaults.
    String value = info.getProperty("authmechanism", "SIMPLE");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "AutoCache";
    value = info.getProperty("autocache", "false").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "BaseDN";
    value = info.getProperty("basedn", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "CacheConnection";
    value = info.getProperty("cacheconnection", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "CacheDriver";
    value = info.getProperty("cachedriver", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "CacheLocation";
    value = info.getProperty("cachelocation", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "CacheMetadata";
    value = info.getProperty("cachemetadata", "false").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FirewallPassword";
    value = info.getProperty("firewallpassword", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FirewallPort";
    value = info.getProperty("firewallport", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FirewallServer";
    value = info.getProperty("firewallserver", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FirewallType";
    value = info.getProperty("firewalltype", "NONE");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FirewallUser";
    value = info.getProperty("firewalluser", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "FollowReferrals";
    value = info.getProperty("followreferrals", "FALSE").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Location";
    value = info.getProperty("location", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Logfile";
    value = info.getProperty("logfile", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "MaxLogFileSize";
    value = info.getProperty("maxlogfilesize", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Offline";
    value = info.getProperty("offline", "false").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Other";
    value = info.getProperty("other", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Password";
    value = info.getProperty("password", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Port";
    value = info.getProperty("port", "389");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyAuthScheme";
    value = info.getProperty("proxyauthscheme", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyAutoDetect";
    value = info.getProperty("proxyautodetect", "True").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyPassword";
    value = info.getProperty("proxypassword", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyPort";
    value = info.getProperty("proxyport", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyServer";
    value = info.getProperty("proxyserver", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxySSLType";
    value = info.getProperty("proxyssltype", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "ProxyUser";
    value = info.getProperty("proxyuser", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "PseudoColumns";
    value = info.getProperty("pseudocolumns", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "QueryCache";
    value = info.getProperty("querycache", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Readonly";
    value = info.getProperty("readonly", "false").toString();
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "RTK";
    value = info.getProperty("rtk", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Scope";
    value = info.getProperty("scope", "WHOLESUBTREE");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Server";
    value = info.getProperty("server", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "SSLCert";
    value = info.getProperty("sslcert", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Tables";
    value = info.getProperty("tables", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Timeout";
    value = info.getProperty("timeout", "60");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "User";
    value = info.getProperty("user", "");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Verbosity";
    value = info.getProperty("verbosity", "1");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    key = "Version";
    value = info.getProperty("version", "2");
    if (!settings.containsKey(key.toLowerCase()))
      settings.put(key.toLowerCase(), value); 
    // Names are lowercased and sorted, so the result is alphabetical, running from authmechanism
    // to version when only defaults are present.
    ArrayList<String> names = new ArrayList();
    Enumeration<String> allKeys = settings.keys();
    while (allKeys.hasMoreElements())
      names.add(allKeys.nextElement().toLowerCase()); 
    Collections.sort(names);
    ArrayList<DriverPropertyInfo> infos = new ArrayList();
    for (int i = 0; i < names.size(); i++) {
      String name = names.get(i);
      String propertyValue = settings.get(name);
      // user and password are reported with a trailing space
      if (name.equalsIgnoreCase("user")) {
        name = name + " ";
      } else if (name.equalsIgnoreCase("password")) {
        name = name + " ";
      } 
      infos.add(makePropertyInfo(name, propertyValue));
    } 
    // The result has at least 39 entries, since every known lowercase name is present in settings
    // by this point.
    return infos.toArray(new DriverPropertyInfo[0]);
  }
  
  private DriverPropertyInfo makePropertyInfo(String name, String value) {
    // The value is set after construction, and a null value stays null. The other
    // DriverPropertyInfo fields keep their defaults, so no description, choices or required flag
    // is reported.
    DriverPropertyInfo driverPropertyInfo = new DriverPropertyInfo(name, null);
    driverPropertyInfo.value = (value != null) ? value.toString() : null;
    return driverPropertyInfo;
  }
  
  /**
   * Reports that the driver does not claim full JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }
  
  /**
   * Returns the java.util.logging logger named after this package.
   */
  public java.util.logging.Logger getParentLogger() {
    return java.util.logging.Logger.getLogger("cdata.jdbc.ldap");
  }
}
