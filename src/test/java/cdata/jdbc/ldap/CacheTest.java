/*
 * Runs the same query twice. The first run is online with AutoCache, so its rows land in a fresh
 * temporary cache location. The second uses Offline=true after the test directory is closed, so
 * any answer must come from the cache. A different filter over the cached rows and a refused
 * DELETE are also checked on the offline connection.
 */
package cdata.jdbc.ldap;

import static cdata.jdbc.ldap.TestDirectory.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/** Job 10: AutoCache stores the rows of a SELECT; Offline answers it from the cache alone. */
public class CacheTest {
    @Test
    public void offlineAnswersFromTheCacheThatAutoCacheFilled() throws Exception {
        String cache = "CacheLocation=" + Files.createTempDirectory("cache").resolve("ldap");
        String sql = "SELECT CN, SN FROM [User] WHERE CN LIKE 'B%' ORDER BY CN";
        String url;
        try (TestDirectory dir = new TestDirectory(); Connection online = dir.connect("AutoCache=true;" + cache)) {
            assertEquals("Bill Black|Black\nBob Brown|Brown\n", run(online, sql));
            // Kept because the directory closes at the end of this block and the offline
            // connection reuses its URL.
            url = dir.url();
        }
        try (Connection offline = java.sql.DriverManager.getConnection(url + ";Offline=true;" + cache)) {
            assertEquals("Bill Black|Black\nBob Brown|Brown\n", run(offline, sql));
            // Answered from the two cached rows, where only Bob Brown has SN Brown.
            assertEquals("Bob Brown\n", run(offline, "SELECT CN FROM [User] WHERE SN = 'Brown'"));
            run(offline, "DELETE FROM [User] WHERE CN = 'Bob Brown'");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Offline"));
        }
    }
}
