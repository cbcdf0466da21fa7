/*
 * Starts one RepositoryServerStandIn for each test class and stops it after the class, leaving url
 * for subclasses to point their clients at. The helpers log in as alice, find an item type by name
 * in a session's type list, write temporary files, build a paper ready to register and return a
 * session's Public root index.
 */
package jp.quadevex.xoonips;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import jp.quadevex.xoonips.standin.RepositoryServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the repository server stand-in on a free loopback port, with the users alice and bob.
 */
public abstract class StandInTestCase {
    protected static RepositoryServerStandIn standIn;
    protected static URL url;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 takes a free port, which is read back through getPort; alice and bob both get the
        // password secret, and item_limit=20 replaces the server's default.
        standIn = RepositoryServerStandIn.start(new String[] { "0", "alice:secret", "bob:secret", "item_limit=20" });
        url = new URL("http://127.0.0.1:" + standIn.getPort() + "/");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    protected static XooNIpsSession alice() throws Exception {
        return new XooNIpsSession(url, "alice", "secret");
    }

    /**
     * A missing type fails the test with AssertionError instead of returning null.
     */
    protected static XooNIpsItemType type(XooNIpsSession session, String name) throws Exception {
        XooNIpsItemType[] types = session.getItemTypeList();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getTypeName().equals(name)) {
                return types[i];
            }
        }
        throw new AssertionError("no item type " + name);
    }

    protected static File localFile(String content) throws Exception {
        // Deleted when the JVM exits; the content is written as UTF-8 bytes.
        File file = File.createTempFile("standin", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * A new paper in the given index, with the base values that a new item must have.
     */
    protected static XooNIpsItem newPaper(XooNIpsSession session, String title, int index) throws Exception {
        // The paper is dated 2024-05-01, sits only in the given index and has one journal value.
        XooNIpsItem item = XooNIpsItemFactory.instance().create(type(session, "xnppaper"));
        item.setTitles(new String[] { title });
        item.putValue("creation_year", "2024");
        item.putValue("creation_month", "5");
        item.putValue("creation_mday", "1");
        item.setIndexes(new int[] { index });
        item.addValue("detail_field.journal", "Journal of Tests");
        return item;
    }

    protected static int publicIndex(XooNIpsSession session) throws Exception {
        return session.getRootIndex("Public").getIndexNo();
    }
}
