package cdata.jdbc.ldap;

import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The base of the tests that share one directory and one admin connection per class. */
public abstract class DirectoryTest {
    static TestDirectory dir;
    static Connection connection;

    @BeforeClass
    public static void start() throws Exception {
        dir = new TestDirectory();
        connection = dir.connect("");
    }

    @AfterClass
    public static void stop() throws Exception {
        connection.close();
        dir.close();
    }
}
