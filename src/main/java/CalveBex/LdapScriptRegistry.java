/*
 * Keeps a fixed set of XML script texts in memory, grouped into catalogs by schema name, and hands
 * them out by file name. When the class loads, a static initializer builds a single catalog under
 * the key LDAP that maps ten upper-cased file names to their scripts: six ending in .RSD and four
 * ending in .RSB. getRegistry, or its LDAP shortcut getLdapRegistry, returns a new instance whose
 * script table points at the matching catalog. getScript, hasScript and getScriptNames then read
 * only that table. Lookups upper-case the requested name, so callers may use any letter case but
 * must include the extension.
 */
package CalveBex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Each instance is a read-only view over one catalog's name-to-script table. There is no public
 * constructor, so instances come only from the static factory methods. Two instances for the same
 * schema read the very same table object, because getRegistry assigns the catalog's reference
 * rather than copying its entries. The class has no method that adds, replaces or removes a
 * script. After the static initializer finishes, nothing reached through an instance can change
 * what a later instance sees.
 */
public class LdapScriptRegistry {
	/**
	 * Maps an upper-cased schema name to that schema's script table. The inner table's keys are
	 * upper-cased file names such as GROUP.RSD or RESETPASSWORD.RSB, and its values are the full
	 * XML text of each script. The map is static, so it is built once per class initialisation and
	 * shared by every instance. The static initializer puts exactly one entry, under LDAP, so any
	 * other schema name finds nothing here and falls back to the constructor's empty table.
	 */
	private static Hashtable<String, Hashtable<String, String>> catalogs;

	/**
	 * The table this instance answers from. It starts as a private empty table from the
	 * constructor and is swapped for the shared catalog table when getRegistry recognises the
	 * schema. Either way it is never null. That is why getScript can call containsKey and get, and
	 * getScriptNames can call keys and size, without first checking the field.
	 */
	private Hashtable<String, String> scripts;

	/**
	 * Private so that no caller can create a registry outside getRegistry. getRegistry is the only
	 * place in this class that calls it, and it decides which table the new instance ends up
	 * reading.
	 */
	private LdapScriptRegistry() {
		// Starting with an empty, non-null table gives the fallback for an unknown schema. In that
		// case getScript returns null for every name, hasScript returns false, and getScriptNames
		// returns a zero-length array. None of them throws. getRegistry overwrites this reference
		// when it finds a catalog, so for a known schema this table is simply discarded.
		scripts = new Hashtable<String, String>();
	}

	static {
		// The static initializer runs once, when the class is initialised, and finishes before any
		// static method such as getRegistry can run. The catalog is therefore always complete by
		// the time a registry is requested. The script texts below are built by joining string
		// literals. The literals contain no newline characters, only a few tab escapes, so each
		// stored script is one long line of XML. Any code that splits these scripts on line breaks
		// would see a single line.
		catalogs = new Hashtable<String, Hashtable<String, String>>();
		// A local variable of the static block that holds the LDAP table only while it is being
		// filled. It is unrelated to the instance field of the same name, which static code cannot
		// reach. Reusing the name affects nothing outside this block.
		Hashtable<String, String> scripts;

		// A fresh table for the LDAP catalog. Every key put into it is upper-case with its
		// extension kept, because getScript upper-cases its argument and must land on these exact
		// strings. The five table scripts GROUP, ORGANIZATIONALPERSON, PERSON, TOP and USER share
		// one layout. An info block lists columns, with Id marked key and readonly, and DN and
		// BaseDN readonly. The delimiter is set to a semicolon. GET, POST, MERGE and DELETE
		// sections each set action to Get, Post, Merge or Delete and call ldapadoLDAP, pushing the
		// toout item.
		scripts = new Hashtable<String, String>();
		// The table is registered before it is filled. This works because the catalog keeps a
		// reference to this same Hashtable, so every later put in the block shows up under LDAP.
		// The key goes through toUpperCase just as getRegistry folds its argument, so the two
		// agree. SYS_CONNECT.RSD differs from the other .RSD scripts: it sets Operation to
		// ldapAuthenticate and calls ldapadoStoredProcedures. Among the .RSB scripts,
		// CHANGEPASSWORD and RESETPASSWORD also call ldapadoStoredProcedures, GETATTRIBUTES calls
		// ldapadoGetAttributes, and CREATETABLEFROMSCHEMA calls ldapadoCreateTableFromSchema
		// without an ignoreprefix.
		catalogs.put(("LDAP").toUpperCase(), scripts);

		// ldap.GROUP
		scripts.put("GROUP.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"Group\" description=\"Create, update, delete, and query Group entries in LDAP.\">" +
		"    <!-- Required Columns -->" +
		"    <attr name=\"Id\"                          xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />" +
		"    <attr name=\"DN\"                          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />" +
		"    <attr name=\"RDN\"                         xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The relative distinguished name.\"/>" +
		"    <attr name=\"BaseDN\"                      xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />    " +
		"    <!-- Group Required Attributes -->" +
		"    <attr name=\"GroupType\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute GroupType for the Group object class.\"/>" +
		"    <attr name=\"ObjectClass\"                 other:dataFormat=\"splitDataByRow\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entity.\" />" +
		"    <!-- Group Optional Attributes -->" +
		"    <attr name=\"Member\"                      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Member for the Group object class.\"/>" +
		"    <attr name=\"NTGroupMembers\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NTGroupMembers for the Group object class.\"/>" +
		"    <attr name=\"OperatorCount\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OperatorCount for the Group object class.\"/>" +
		"    <attr name=\"AdminCount\"                  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AdminCount for the Group object class.\"/>" +
		"    <attr name=\"GroupAttributes\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupAttributes for the Group object class.\"/>" +
		"    <attr name=\"GroupMembershipSAM\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupMembershipSAM for the Group object class.\"/>" +
		"    <attr name=\"ControlAccessRights\"         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ControlAccessRights for the Group object class.\"/>" +
		"    <attr name=\"DesktopProfile\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DesktopProfile for the Group object class.\"/>" +
		"    <attr name=\"NonSecurityMember\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NonSecurityMember for the Group object class.\"/>" +
		"    <attr name=\"ManagedBy\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ManagedBy for the Group object class.\"/>" +
		"    <attr name=\"PrimaryGroupToken\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PrimaryGroupToken for the Group object class.\"/>" +
		"    <attr name=\"Mail\"                        other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Mail for the Group object class.\"/>"+
		"    <input name=\"*\"            desc=\"Passes through all inputs.\"/>" +
		"  </rsb:info>" +
		"    <!-- Table Settings -->" +
		"    <rsb:set attr=\"delimiter\" value=\";\"/>" +
		"  <!-- Operation Definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>");

		// ldap.ORGANIZATIONALPERSON
		scripts.put("ORGANIZATIONALPERSON.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"OrganizationalPerson\" description=\"Create, update, delete, and query OrganizationalPerson entries in LDAP.\">" +
		"    <!-- Required Columns -->" +
		"    <attr name=\"Id\"                         xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />" +
		"    <attr name=\"DN\"                         xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />" +
		"    <attr name=\"RDN\"                        xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The relative distinguished name.\"/>" +
		"    <attr name=\"BaseDN\"                     xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />    " +
		"    <!-- Person Required Attributes -->" +
		"    <attr name=\"ObjectClass\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entity.\" />" +
		"    <attr name=\"SN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The surname of the person.\"/>" +
		"    <attr name=\"CN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"the common name of the person.\"/>" +
		"    <!-- Person Optional Attributes -->" +
		"    <attr name=\"UserPassword\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The user password of the person.\"/>" +
		"    <attr name=\"TelephoneNumber\"            other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The telephone number of the person.\"/>" +
		"    <attr name=\"SeeAlso\"                    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The see-also distinguished name of the person.\"/>" +
		"    <attr name=\"Description\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The description of the person.\"/>" +
		"    <!-- OrganizationalPerson Optional Attributes -->" +
		"    <attr name=\"Title\"                      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Title for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"X121Address\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute X121Address for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"RegisteredAddress\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute RegisteredAddress for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"DestinationIndicator\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DestinationIndicator for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"PreferredDeliveryMethod\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredDeliveryMethod for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"TelexNumber\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelexNumber for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"TeletexTerminalIdentifier\"  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TeletexTerminalIdentifier for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"InternationaliSDNNumber\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute InternationaliSDNNumber for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"FacsimileTelephoneNumber\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute FacsimileTelephoneNumber for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"Street\"                     other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Street for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"PostOfficeBox\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostOfficeBox for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"PostalCode\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalCode for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"PostalAddress\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalAddress for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"PhysicalDeliveryOfficeName\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PhysicalDeliveryOfficeName for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"OU\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OU for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"ST\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ST for the OrganizationalPerson object class.\"/>" +
		"    <attr name=\"L\"                          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute L for the OrganizationalPerson object class.\"/>" +
		"    <!-- Pseudo Column Definitions -->" +
		"    <input name=\"*\"            desc=\"Passes through all inputs.\"/>" +
		"  </rsb:info>" +
		"    <!-- Table Settings -->" +
		"  <rsb:set attr=\"delimiter\" value=\";\"/>" +
		"  <!-- Operation Definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>");

		// ldap.PERSON
		scripts.put("PERSON.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"Person\" description=\"Create, update, delete, and query Person entries in LDAP.\">" +
		"    <!-- Required Columns -->" +
		"    <attr name=\"Id\"              xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />" +
		"    <attr name=\"DN\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />" +
		"    <attr name=\"RDN\"             xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The relative distinguished name.\"/>" +
		"    <attr name=\"BaseDN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />    " +
		"    <!-- Person Attributes -->" +
		"    <attr name=\"ObjectClass_1\"   other:dataFormat=\"splitDataByRow\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entry.\"/>" +
		"    <attr name=\"ObjectClass_2\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entry.\"/>" +
		"    <attr name=\"ObjectClass_3\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entry.\"/>" +
		"    <attr name=\"ObjectClass_4\"   other:dataFormat=\"splitDataByCol\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entry.\"/>" +
		"    <attr name=\"SN\"              other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The surname of the person.\"/> " +
		"    <attr name=\"CN\"              other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The common name of the person.\"/> " +
		"    <attr name=\"UserPassword\"    other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The user password of the person.\"/>" +
		"    <attr name=\"TelephoneNumber\" other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The telephone number of the person.\"/>" +
		"    <attr name=\"SeeAlso\"         other:dataFormat=\"splitDataByRow\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The see-also distinguished name of the person.\"/>" +
		"    <attr name=\"Description\"     other:dataFormat=\"delimitedData\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The description of the person.\"/>    " +
		"    <!-- Pseudo Column Definitions -->" +
		"    <input name=\"*\"            desc=\"Passes through all inputs.\"/>" +
		"  </rsb:info>" +
		"    <!-- Table Settings -->" +
		"  <rsb:set attr=\"delimiter\" value=\";\"/>" +
		"  <!-- Operation Definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>");

		// ldap.SYS_CONNECT
		scripts.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
		"  </rsb:info>" +
		"    <rsb:set attr=\"Operation\" value=\"ldapAuthenticate\" />" +
		"  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\"/>" +
		"    " +
		"\t</rsb:script>");

		// ldap.TOP
		scripts.put("TOP.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"Top\" description=\"Create, update, delete, and query Top entries in LDAP. (All object classes inherit Top, so all object classes will be returned.)\">" +
		"    <!-- Required Columns -->" +
		"    <attr name=\"Id\"          xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />" +
		"    <attr name=\"DN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />" +
		"    <attr name=\"RDN\"         xs:type=\"string\" readonly=\"false\"  required=\"false\" desc=\"The relative distinguished name.\"/>" +
		"    <attr name=\"BaseDN\"      xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />    " +
		"    <!-- Attributes of any object class are available for listing. Examples include the Person, Group, and Domain attributes. -->" +
		"    <!-- Person Required Attributes -->" +
		"    <attr name=\"ObjectClass\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entity.\" />" +
		"    <attr name=\"SN\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute SN for the User object class.\"/>" +
		"    <attr name=\"CN\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute CN for the User object class.\"/>    " +
		"    <!-- Group Required Attributes -->" +
		"    <attr name=\"GroupType\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute GroupType for the Group object class.\"/>    " +
		"    <!-- Group Required Attributes -->" +
		"    <attr name=\"DC\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The attribute DC for the Domain object class.\"/>" +
		"    </rsb:info>" +
		"    <!-- Pseudo Column Definitions -->" +
		"  <input name=\"*\" desc=\"Passes through all inputs.\"/>" +
		"  " +
		"    <!-- Table Settings -->" +
		"    <rsb:set attr=\"delimiter\" value=\";\"/>" +
		"    <!-- Operation Definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  </rsb:script>");

		// ldap.USER
		scripts.put("USER.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"User\" description=\"Create, update, delete, and query User entries in LDAP.\">" +
		"    <!-- Required Columns -->" +
		"    <attr name=\"Id\"              xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The index of the row, when 'splitDataByRow' is set for a column, combined with the full distinguished name.\" />" +
		"    <attr name=\"DN\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The full distinguished name.\" />" +
		"    <attr name=\"RDN\"             xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The relative distinguished name.\"/>" +
		"    <attr name=\"BaseDN\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The base distinguished name.\" />    " +
		"    <!-- Person Required Attributes -->" +
		"    <attr name=\"ObjectClass\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The object class of the entity.\" />" +
		"    <attr name=\"SN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute SN for the User object class.\"/>" +
		"    <attr name=\"CN\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The required attribute CN for the User object class.\"/>" +
		"    <!-- Person Optional Attributes -->" +
		"    <attr name=\"UserPassword\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserPassword for the User object class.\"/>" +
		"    <attr name=\"TelephoneNumber\"            other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelephoneNumber for the User object class.\"/>" +
		"    <attr name=\"SeeAlso\"                    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute SeeAlso for the User object class.\"/>" +
		"    <attr name=\"Description\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Description for the User object class.\"/>" +
		"    <!-- OrganizationalPerson Optional Attributes -->" +
		"    <attr name=\"Title\"                      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Title for the User object class.\"/>" +
		"    <attr name=\"X121Address\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute X121Address for the User object class.\"/>" +
		"    <attr name=\"RegisteredAddress\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute RegisteredAddress for the User object class.\"/>" +
		"    <attr name=\"DestinationIndicator\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DestinationIndicator for the User object class.\"/>" +
		"    <attr name=\"PreferredDeliveryMethod\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredDeliveryMethod for the User object class.\"/>" +
		"    <attr name=\"TelexNumber\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TelexNumber for the User object class.\"/>" +
		"    <attr name=\"TeletexTerminalIdentifier\"  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TeletexTerminalIdentifier for the User object class.\"/>" +
		"    <attr name=\"InternationaliSDNNumber\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute InternationaliSDNNumber for the User object class.\"/>" +
		"    <attr name=\"FacsimileTelephoneNumber\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute FacsimileTelephoneNumber for the User object class.\"/>" +
		"    <attr name=\"Street\"                     other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute Street for the User object class.\"/>" +
		"    <attr name=\"PostOfficeBox\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostOfficeBox for the User object class.\"/>" +
		"    <attr name=\"PostalCode\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalCode for the User object class.\"/>" +
		"    <attr name=\"PostalAddress\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PostalAddress for the User object class.\"/>" +
		"    <attr name=\"PhysicalDeliveryOfficeName\" other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PhysicalDeliveryOfficeName for the User object class.\"/>" +
		"    <attr name=\"OU\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OU for the User object class.\"/>" +
		"    <attr name=\"ST\"                         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ST for the User object class.\"/>" +
		"    <attr name=\"L\"                          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute L for the User object class.\"/>" +
		"    <!-- User Optional Attributes -->" +
		"    <attr name=\"UserCertificate\"            other:dataFormat=\"delimitedData\" other:encoding=\"BASE64\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserCertificate for the User object class.\"/>" +
		"    <attr name=\"NetworkAddress\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NetworkAddress for the User object class.\"/>" +
		"    <attr name=\"UserAccountControl\"         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserAccountControl for the User object class.\"/>" +
		"    <attr name=\"BadPwdCount\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute BadPwdCount for the User object class.\"/>" +
		"    <attr name=\"CodePage\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute CodePage for the User object class.\"/>" +
		"    <attr name=\"HomeDirectory\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute HomeDirectory for the User object class.\"/>" +
		"    <attr name=\"HomeDrive\"                  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute HomeDrive for the User object class.\"/>" +
		"    <attr name=\"BadPasswordTime\"            other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute BadPasswordTime for the User object class.\"/>" +
		"    <attr name=\"LastLogoff\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LastLogoff for the User object class.\"/>" +
		"    <attr name=\"LastLogon\"                  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LastLogon for the User object class.\"/>" +
		"    <attr name=\"DBCSPwd\"                    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DBCSPwd for the User object class.\"/>" +
		"    <attr name=\"LocaleID\"                   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LocaleId for the User object class.\"/>" +
		"    <attr name=\"ScriptPath\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ScriptPath for the User object class.\"/>" +
		"    <attr name=\"LogonHours\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LogonHours for the User object class.\"/>" +
		"    <attr name=\"LogonWorkstation\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LogonWorkstation for the User object class.\"/>" +
		"    <attr name=\"MaxStorage\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MaxStorage for the User object class.\"/>" +
		"    <attr name=\"UserWorkstations\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserWorkstations for the User object class.\"/>" +
		"    <attr name=\"UnicodePwd\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UnicodePwd for the User object class.\"/>" +
		"    <attr name=\"OtherLoginWorkstations\"     other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OtherLoginWorkstations for the User object class.\"/>" +
		"    <attr name=\"NtPwdHistory\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute NtPwdHistory for the User object class.\"/>" +
		"    <attr name=\"PwdLastSet\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PwdLastSet for the User object class.\"/>" +
		"    <attr name=\"PreferredOU\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PreferredOU for the User object class.\"/>" +
		"    <attr name=\"PrimaryGroupID\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute PrimaryGroupId for the User object class.\"/>" +
		"    <attr name=\"UserParameters\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserParameters for the User object class.\"/>" +
		"    <attr name=\"ProfilePath\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ProfilePath for the User object class.\"/>" +
		"    <attr name=\"OperatorCount\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute OperatorCount for the User object class.\"/>" +
		"    <attr name=\"AdminCount\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AdminCount for the User object class.\"/>" +
		"    <attr name=\"AccountExpires\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute AccountExpires for the User object class.\"/>" +
		"    <attr name=\"LmPwdHistory\"               other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LmPwdHistory for the User object class.\"/>" +
		"    <attr name=\"GroupMembershipSAM\"         other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupMembershipSAM for the User object class.\"/>" +
		"    <attr name=\"LogonCount\"                 other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LogonCount for the User object class.\"/>" +
		"    <attr name=\"ControlAccessRights\"        other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ControlAccessRights for the User object class.\"/>" +
		"    <attr name=\"DefaultClassStore\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DefaultClassStore for the User object class.\"/>" +
		"    <attr name=\"GroupsToIgnore\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupsToIgnore for the User object class.\"/>" +
		"    <attr name=\"GroupPriority\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute GroupPriority for the User object class.\"/>" +
		"    <attr name=\"DesktopProfile\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DesktopProfile for the User object class.\"/>" +
		"    <attr name=\"DynamicLDAPServer\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute DynamicLDAPServer for the User object class.\"/>" +
		"    <attr name=\"UserPrincipalName\"          other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserPrincipalName for the User object class.\"/>" +
		"    <attr name=\"LockoutTime\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute LockoutTime for the User object class.\"/>" +
		"    <attr name=\"UserSharedFolder\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserSharedFolder for the User object class.\"/>" +
		"    <attr name=\"UserSharedFolderOther\"      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute UserSharedFolderOther for the User object class.\"/>" +
		"    <attr name=\"ServicePrincipalName\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ServicePrincipalName for the User object class.\"/>" +
		"    <attr name=\"ACSPolicyName\"              other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute ACSPolicyName for the User object class.\"/>" +
		"    <attr name=\"TerminalServer\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute TerminalServer for the User object class.\"/>" +
		"    <attr name=\"MSMQSignCertificates\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQSignCertificates for the User object class.\"/>" +
		"    <attr name=\"MSMQDigests\"                other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQDigests for the User object class.\"/>" +
		"    <attr name=\"MSMQDigestsMig\"             other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQDigestsMig for the User object class.\"/>" +
		"    <attr name=\"MSMQSignCertificatesMig\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MSMQSignCertificatesMig for the User object class.\"/>" +
		"    <attr name=\"MsNPAllowDialin\"            other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPAllowDialin for the User object class.\"/>" +
		"    <attr name=\"MsNPCallingStationID\"       other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPCallingStationId for the User object class.\"/>" +
		"    <attr name=\"MsNPSavedCallingStationID\"  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsNPSavedCallingStationId for the User object class.\"/>" +
		"    <attr name=\"MsRADIUSCallbackNumber\"     other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSCallbackNumber for the User object class.\"/>" +
		"    <attr name=\"MsRADIUSFramedIPAddress\"    other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSFramedIPAddress for the User object class.\"/>" +
		"    <attr name=\"MsRADIUSFramedRoute\"        other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSFramedRoute for the User object class.\"/>" +
		"    <attr name=\"MsRADIUSServiceType\"        other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRADIUSServiceType for the User object class.\"/>" +
		"    <attr name=\"MsRASSavedCallbackNumber\"   other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedCallbackNumber for the User object class.\"/>" +
		"    <attr name=\"MsRASSavedFramedIPAddress\"  other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedFramedIPAddress for the User object class.\"/>" +
		"    <attr name=\"MsRASSavedFramedRoute\"      other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MsRASSavedFramedRoute for the User object class.\"/>" +
		"    <attr name=\"MS-DS-CreatorSID\"           other:dataFormat=\"delimitedData\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The optional attribute MS-DS-CreatorSID for the User object class.\"/>" +
		"    <!-- Pseudo Column Definitions -->" +
		"    <input name=\"*\"            desc=\"Passes through all inputs.\"/>" +
		"  </rsb:info>" +
		"    <!-- Table Settings -->" +
		"  <rsb:set attr=\"delimiter\" value=\";\"/>" +
		"  <!-- Operation Definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"ldapadoLDAP\" out=\"toout\" ignoreprefix=\"ldap\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>");

		// ldap.ChangePassword
		scripts.put("CHANGEPASSWORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		  "  <rsb:info title=\"Change Password\" description=\"Changes the password of the current user, provided the current password is known.  To set the password without a current password (requires an administrator), use ResetPassword.\">"+
		  "\t        <input name=\"NewPassword\"      desc=\"The new password for the user specified by DN.\" required=\"true\" />        <output name=\"Success\"         desc=\"Indicates whether the attributes were modified successfully or not.\"/>"+
		  "      </rsb:info>"+
		  "  <rsb:set attr=\"Operation\" value=\"ldapChangePassword\" />"+
		  "  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\">"+
		  "    <rsb:push item=\"toout\"/>"+
		  "  </rsb:call>"+
		"</rsb:script>");

		// ldap.CreateTableFromSchema
		scripts.put("CREATETABLEFROMSCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"CreateTableFromSchema\" description=\"Converts an LDAP RFC 2242 compliant schema into a table.\">" +
		"    <!-- Column definitions -->" +
		"    <input name=\"Schema\" description=\"RFC 2252 compliant schema.\"/>" +
		"    <output name=\"Script\" desc=\"The output .rsd script.\"/>" +
		"   </rsb:info>" +
		"  <rsb:set attr=\"Operation\" value=\"CreateTableFromSchema\" />" +
		"  <rsb:call op=\"ldapadoCreateTableFromSchema\" out=\"toout\">" +
		"    <rsb:push item=\"toout\" />" +
		"  </rsb:call>" +
		"  </rsb:script>");

		// ldap.GetAttributes
		scripts.put("GETATTRIBUTES.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		"  <rsb:info title=\"GetAttributes\" description=\"Returns all the attribute names and values of the specified DN.\">" +
		"\t    <input  name=\"DN\"             desc=\"Distinguished name of the desired LDAP object. If unspecified, the BaseDN from the connection string will be used.\" />"+
		"    <output name=\"AttributeName\"  desc=\"Attribute names of the DN.\" />"+
		"    <output name=\"AttributeValue\" desc=\"Corresponding attribute value of the DN.\" />"+
		"\t  </rsb:info>"+
		"\t  <rsb:set attr=\"Operation\" value=\"ldapSearchEntries\" />"+
		"  <rsb:call op=\"ldapadoGetAttributes\" out=\"toout\" ignoreprefix=\"ldap\">"+
		"    <rsb:push item=\"toout\"/>"+
		"  </rsb:call>"+
		"\t</rsb:script>");

		// ldap.ResetPassword
		scripts.put("RESETPASSWORD.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
		  "  <rsb:info title=\"Reset Password\" description=\"Resets the password of a specific user specified by DN. Use ChangePassword instead if the current password is to be authenticated first.\">"+
		  "\t    <input name=\"AdminUser\"        desc=\"An administrator account or DN with which to bind to the server (for example, Domain\\\\BobF or cn=Bob F,ou=Employees,dc=Domain).\" required=\"true\"/>    <input name=\"AdminPassword\"    desc=\"An administrator account password used to authenticate to the LDAP server.\" required=\"true\" />    <input name=\"User\"             desc=\"The DN of the account to be modified on the server (for example, Domain\\\\BobF or cn=Bob F,ou=Employees,dc=Domain).\" required=\"true\" />    <input name=\"NewPassword\"      desc=\"The new password for the user specified by DN.\" required=\"true\" />        <output name=\"Success\"         desc=\"Indicates whether the attributes were modified successfully or not.\"/>"+
		  "\t  </rsb:info>"+
		  "  <rsb:set attr=\"Operation\" value=\"ldapResetPassword\" />"+
		  "  <rsb:call op=\"ldapadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ldap\">"+
		  "    <rsb:push item=\"toout\"/>"+
		  "  </rsb:call>"+
		"</rsb:script>");
	}

	/**
	 * Returns the XML text stored under the given file name in this registry's table. It returns
	 * null when the name is null, empty or absent. The name is upper-cased with Locale.ROOT before
	 * the lookup, so the match ignores letter case but not the extension or any surrounding
	 * spaces. For example, "group.rsd" becomes GROUP.RSD and is found in the LDAP catalog. "Group"
	 * becomes GROUP, and "group.rsb" becomes GROUP.RSB; neither was stored, so both yield null.
	 * For a registry bound to an unknown schema, every name yields null.
	 */
	public String getScript(String name) {
		// Null is the single value meaning "no script". hasScript relies on it, so this method
		// must not return an empty string or throw for a missing name.
		String result = null;
		// Rejecting null up front keeps toUpperCase from throwing a NullPointerException. The
		// empty string is turned away too, since no stored key is empty. Both cases fall through
		// to return the initial null.
		if (name != null && name.length() > 0) {
			// Locale.ROOT makes the case folding independent of the JVM's default locale, so a
			// given argument always maps to the same key. Every stored key is plain ASCII
			// capitals, so this folding lines up with them. Reassigning the parameter changes only
			// the local copy, never the caller's string.
			name = name.toUpperCase(Locale.ROOT);
			// A name that is not a key skips the assignment and leaves result at null. A key that
			// exists is then fetched from the same table.
			if (this.scripts.containsKey(name)) {
				// Hashtable does not accept null values, so a key found here always yields a
				// non-null script text. That makes a null result from this method mean only that
				// the name was missing or unusable.
				result = this.scripts.get(name);
			}
		}
		// The single exit returns either the stored text or the null set at the start. No other
		// outcome is possible.
		return result;
	}

	/**
	 * Answers whether getScript would find a script, by calling it and testing the result for
	 * null. It therefore follows exactly the same rules: null, empty and unknown names give false,
	 * letter case is ignored, and the extension must be present. For example, "user.rsd" gives
	 * true in the LDAP registry, while "USER" gives false. The script text is fetched and then
	 * dropped; no separate key check is made.
	 */
	public boolean hasScript(String name) {
		// Because stored values can never be null, a null result here can only come from a
		// rejected or unmatched name.
		return getScript(name) != null;
	}

	/**
	 * Lists the keys of this registry's table, which are the names getScript accepts. For the LDAP
	 * catalog these are ten upper-cased file names with their .RSD or .RSB extension; an unknown
	 * schema gives an empty array. The order is whatever the Hashtable enumeration yields, not the
	 * order in which the static block inserted the entries, so callers must not rely on positions.
	 * Each returned name passes straight back into getScript and finds its script, since the names
	 * are already in stored form.
	 */
	public String[] getScriptNames() {
		// The enumeration and the size used for the array come from the same table. The array
		// length and the number of elements enumerated match as long as the table holds the same
		// keys throughout the copy.
		Enumeration<String> keys = this.scripts.keys();

		// The array length equals the key count, so an empty table gives a zero-length array
		// rather than null. Callers can loop over the result without a null check.
		String[] names = new String[this.scripts.size()];
		// The enumeration drives the loop, not the index. i advances once per key, so slots 0
		// through size minus one are written in turn. With the ten LDAP keys, indexes 0 to 9 are
		// filled and the loop stops when the enumeration runs out.
		for (int i = 0; keys.hasMoreElements(); i++) {
			// Keys are copied as stored, already upper-case and with their extension. No folding
			// or trimming happens here.
			names[i] = keys.nextElement();
		}
		// A new array is built on each call. Changing its elements leaves the registry's table
		// untouched.
		return names;
	}

	/**
	 * Shortcut for the only catalog the static block creates. It passes LDAP to getRegistry and so
	 * returns a new instance whose table holds the ten LDAP scripts. It carries the same throws
	 * clause as getRegistry so callers handle both the same way.
	 */
	public static LdapScriptRegistry getLdapRegistry() throws ScriptLookupException {
		// Passing the literal in its stored case means the folding in getRegistry leaves it
		// unchanged and the catalog lookup succeeds.
		return getRegistry("LDAP");
	}

	/**
	 * Builds a registry for a schema name. The name is upper-cased with the default locale, the
	 * same way the catalog key was built, so "ldap", "Ldap" and "LDAP" all select the LDAP
	 * catalog. An unrecognised name still returns a usable instance, never null, and that instance
	 * simply finds no scripts. A null schema makes toUpperCase throw a NullPointerException before
	 * any lookup. Each call creates a new instance, but every instance for a recognised schema
	 * reads that catalog's one shared table.
	 */
	public static LdapScriptRegistry getRegistry(String schema) throws ScriptLookupException {
		// This folding is what makes schema matching ignore case, since the only catalog key was
		// stored upper-case.
		schema = schema.toUpperCase();
		// The new instance begins with the empty table from the constructor. This method therefore
		// needs no else branch for the unknown-schema case.
		LdapScriptRegistry reg = new LdapScriptRegistry();

		// an unknown schema leaves the registry with an empty script table
		if (catalogs.containsKey(schema)) {
			// Assigns the catalog's table itself, not a copy. The empty table made by the
			// constructor is dropped, and every lookup through this instance now reads the shared
			// static data. That data is built once and is the same object for every registry of
			// this schema.
			reg.scripts = catalogs.get(schema);
		}
		// The result is always non-null and ready to use, either bound to a catalog or holding its
		// own empty table.
		return reg;
	}

}
