/*
 * Runs each user-facing job end to end through XooNIpsSession against the XML-RPC server that
 * StandInTestCase sets up. That base class also supplies the alice() session, url, standIn and
 * helpers such as newPaper, publicIndex, type and localFile. Some tests read standIn.getLoginCount
 * before and after a step to show whether the client logged in again. Tests that count search hits
 * register their own items, with title words no other test uses.
 */
package jp.quadevex.xoonips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.apache.xmlrpc.WebServer;
import org.junit.Test;

/**
 * One test per job of ../shared/jobs.md, through XooNIpsSession against the stand-in.
 */
public class JobsTest extends StandInTestCase {

    /**
     * Reads an uploaded or downloaded file back as UTF-8 text for comparison.
     */
    private static String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** True while this process holds the file open, as /proc/self/fd shows. */
    private static boolean isOpen(File file) throws Exception {
        // On Linux, each entry in /proc/self/fd is a link to an open file. Canonical paths resolve
        // both sides, so a link and its target compare equal.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            if (fds[i].getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    private static int code(XooNIpsException e) {
        // Returns the error code only when there is exactly one message, and 0 otherwise, so an
        // extra message also fails the code asserts.
        return e.countMessage() == 1 ? e.getCode(0) : 0;
    }

    @Test
    public void j01LogIn() throws Exception {
        assertEquals("/Public", alice().getRootIndex("Public").getIndexString());
        int logins = standIn.getLoginCount();
        // An empty user, an empty password and a null user must each be refused.
        String[][] refused = { { "", "secret" }, { "alice", "" }, { null, "secret" } };
        for (int i = 0; i < refused.length; i++) {
            try {
                new XooNIpsSession(url, refused[i][0], refused[i][1]);
                fail();
            } catch (XooNIpsException expected) {
            }
        }
        // standIn counts no login for any of the refused pairs.
        assertEquals(logins, standIn.getLoginCount());
        try {
            new XooNIpsSession(url, "alice", "wrong");
            fail();
        } catch (XooNIpsException expected) {
            // A wrong password does reach the server and comes back as the single code 102.
            assertEquals(102, code(expected));
        }
    }

    @Test
    public void j02GuestSession() throws Exception {
        XooNIpsSession alice = alice();
        // One item goes to the public index and the other to alice's own root index.
        XooNIpsItem open = newPaper(alice, "guestvisible open", publicIndex(alice));
        alice.putXooNIpsItem(open, false);
        XooNIpsItem closed = newPaper(alice, "guestvisible closed", alice.getRootIndex("alice").getIndexNo());
        alice.putXooNIpsItem(closed, false);

        // A session built from the URL alone has no user.
        XooNIpsSession guest = new XooNIpsSession(url);
        XooNIpsSearchResult found = guest.search(XooNIpsQueryFactory.createSimpleQuery("guestvisible", null, null));
        // Both titles hold the word, yet only the public item is found.
        assertEquals(1, found.getCount());
        assertEquals(open.getItemID(), found.getXooNIpsItem(0).getItemID());
        try {
            // The guest may see neither the private item nor alice's root index.
            guest.getXooNIpsItem(closed.getItemID());
            fail();
        } catch (XooNIpsException expected) {
        }
        try {
            guest.getRootIndex("alice");
            fail();
        } catch (XooNIpsException expected) {
        }
        guest.close();
    }

    @Test
    public void j03Close() throws Exception {
        XooNIpsSession session = alice();
        session.close();
        int logins = standIn.getLoginCount();
        try {
            // After close, calls fail with code 101, and the unchanged login count shows that the
            // session does not log in again, unlike the dropped session in j18SessionTimeOut.
            session.getRootIndex("Public");
            fail();
        } catch (XooNIpsException expected) {
            assertEquals(101, code(expected));
        }
        assertEquals(logins, standIn.getLoginCount());
    }

    @Test
    public void j04SiteInformation() throws Exception {
        // This static call needs only the URL, not a session, and returns eight entries.
        Map info = XooNIpsSession.getSiteInfomation(url);
        assertEquals(8, info.size());
        assertEquals(new Integer(340), info.get(XnpRpc.PRE_XOONIPS_VERSION));
        assertEquals(new Integer(10485760), info.get(XnpRpc.PRE_MAXIMUM_FILESIZE));
        assertEquals(new Integer(20), info.get(XnpRpc.PRE_PRIVATE_ITEM_NUMBER_LIMIT));

        // Binding port 0 picks a free port, and closing the probe frees that port for the server
        // started next.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // No handler is registered on this server, so the site call must fail.
        WebServer noHandler = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        noHandler.start();
        try {
            XooNIpsSession.getSiteInfomation(new URL("http://127.0.0.1:" + port + "/"));
            fail();
        } catch (IOException expected) {
            // The IOException message names the missing "XooNIps" handler.
            assertTrue(expected.getMessage().indexOf("\"XooNIps\" not found") >= 0);
        } finally {
            // The server is shut down in finally so that its port is freed even when an assert
            // fails.
            noHandler.shutdown();
        }
    }

    @Test
    public void j05BrowseIndexes() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsIndex root = session.getRootIndex("Public");
        assertEquals("Public", root.getName());
        // A root index reports -1 as its parent.
        assertEquals(-1, root.getParent());
        XooNIpsIndex[] children = session.getSubIndex(root);
        // The children come back in the order Papers, then Data.
        assertEquals(2, children.length);
        assertEquals("Papers", children[0].getName());
        assertEquals("Data", children[1].getName());
        assertEquals(root.getIndexNo(), children[1].getParent());
        // getSubIndex accepts an index number as well as an index object.
        XooNIpsIndex images = session.getSubIndex(children[1].getIndexNo())[0];
        assertEquals("/Public/Data/Images", images.getIndexString());
        XooNIpsIndex again = session.getIndex(images.getIndexNo());
        assertEquals("Images", again.getName());
        assertEquals(children[1].getIndexNo(), again.getParent());
        // A leaf index gives an empty array, not null.
        assertEquals(0, session.getSubIndex(images).length);
    }

    @Test
    public void j06IndexPathNames() throws Exception {
        XooNIpsSession session = alice();
        int publicId = publicIndex(session);
        // An unknown ID still gets an entry, mapped to the empty string, so the map has one key
        // per requested ID.
        Map paths = session.getIndexPathNames(new int[] { publicId, 9999 });
        assertEquals(2, paths.size());
        assertEquals("/Public", paths.get(new Integer(publicId)));
        assertEquals("", paths.get(new Integer(9999)));
        // No IDs give an empty map.
        assertTrue(session.getIndexPathNames(new int[0]).isEmpty());
    }

    @Test
    public void j07ItemTypes() throws Exception {
        XooNIpsItemType data = type(alice(), "xnpdata");
        assertEquals("Data", data.getTitle());
        // Field types are reported as the strings STRING, DATE and FILE.
        assertEquals("STRING", data.getFieldType("titles"));
        assertEquals("DATE", data.getFieldType("detail_field.data_date"));
        assertEquals("FILE", data.getFieldType("detail_field.data_file"));
        assertEquals("Data type", data.getDisplayName("detail_field.data_type"));
        // Every field name has a display name, so the two arrays are the same length.
        assertEquals(data.getFieldNames().length, data.getDisplayNames().length);
        assertTrue(data.hasOptions("detail_field.data_type"));
        // Option names keep the server's order; entry 1 is movie, whose label is Movie.
        assertArrayEquals(new String[] { "excel", "movie", "text", "picture", "other" }, data.getOptionNames("detail_field.data_type"));
        assertEquals("Movie", data.getOptionDisplayNames("detail_field.data_type")[1]);
        assertFalse(data.hasOptions("detail_field.experimenter"));
        assertTrue(data.isRequired("detail_field.data_file"));
        assertFalse(data.isRequired("detail_field.experimenter"));
        assertTrue(data.isMultiple("titles"));
        assertEquals("detail_field.data_file", data.getMainFileField());
        assertEquals("detail_field.preview", data.getPreviewField());
        // Paper has no preview field, so hasPreview is false.
        assertFalse(type(alice(), "xnppaper").hasPreview());
    }

    @Test
    public void j08RegisterItem() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem item = newPaper(session, "registered paper", publicIndex(session));
        XooNIpsFile reprint = new XooNIpsFile(localFile("reprint"), "reprint.pdf");
        item.addFile("detail_field.paper_pdf_reprint", reprint);
        // Passing false registers a new item, and on success the item gets a positive ID.
        session.putXooNIpsItem(item, false);
        assertTrue(item.getItemID() > 0);
        // The upload is closed by the time the put returns, so the process no longer holds the
        // local file open.
        assertFalse(isOpen(reprint.getUploadFile()));
        XooNIpsItem read = session.getXooNIpsItem(item.getItemID());
        assertEquals("registered paper", read.getTitles()[0]);
        try {
            // An item read back already has an ID, so registering it again with false is refused.
            session.putXooNIpsItem(read, false);
            fail();
        } catch (XooNIpsException expected) {
        }
    }

    @Test
    public void j09ReadItem() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem item = type(session, "xnpconference").getInstance();
        // Two titles and two authors check that repeated values keep their order.
        item.setTitles(new String[] { "A talk", "Ein Vortrag" });
        item.setKeywords(new String[] { "talk" });
        item.setComment("read back");
        item.setExt_id("conf-9");
        item.setLang("deu");
        // The creation date goes in as three separate values.
        item.putValue("creation_year", "2023");
        item.putValue("creation_month", "11");
        item.putValue("creation_mday", "30");
        item.setIndexes(new int[] { publicIndex(session) });
        item.addValue("detail_field.author", "Ann");
        item.addValue("detail_field.author", "Bob");
        item.addValue("detail_field.conference_title", "Meeting");
        item.addValue("detail_field.conference_date", "2023-11-30T09:30:00");
        item.addValue("detail_field.presentation_type", "pdf");
        item.addFile("detail_field.conference_file", new XooNIpsFile(localFile("slides"), "slides.pdf"));
        session.putXooNIpsItem(item, false);

        XooNIpsItem read = session.getXooNIpsItem(item.getItemID());
        // Conference items are read back as the XooNIpsConferenceItem subclass.
        assertTrue(read instanceof XooNIpsConferenceItem);
        assertArrayEquals(new String[] { "A talk", "Ein Vortrag" }, read.getTitles());
        assertArrayEquals(new String[] { "talk" }, read.getKeywords());
        assertEquals("read back", read.getComment());
        assertEquals("conf-9", read.getExt_id());
        assertEquals("deu", read.getLang());
        assertEquals("11", read.getValue("creation_month"));
        // The server fills in the contributor with the logged-in user.
        assertEquals("alice", read.getValue(XooNIpsItem.USERNAME));
        assertArrayEquals(new int[] { publicIndex(session) }, read.getIndexes());
        // The authors, merged when sent, come back split into two values.
        assertArrayEquals(new String[] { "Ann", "Bob" }, read.getValues("detail_field.author"));
        assertEquals("Meeting", read.getValue("detail_field.conference_title"));
        assertEquals("2023-11-30T09:30:00", read.getValue("detail_field.conference_date"));
        assertEquals(1, read.getCount("detail_field.conference_file"));
        XooNIpsFile file = read.getFile("detail_field.conference_file", 0);
        assertEquals("slides.pdf", file.getFileName());
        // getFile fetches the content, which matches what was uploaded.
        assertEquals("slides", content(file.getFile()));
    }

    @Test
    public void j10SimpleItems() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem first = newPaper(session, "simple first", publicIndex(session));
        // The titles are replaced by two separate words.
        first.setTitles(new String[] { "simple", "first" });
        session.putXooNIpsItem(first, false);
        XooNIpsItem second = newPaper(session, "simple second", publicIndex(session));
        session.putXooNIpsItem(second, false);

        // The IDs are requested in reverse order of registration, with a count of 2.
        XooNIpsSimpleItem[] simple = session.getXooNIpsSimpleItems(new int[] { second.getItemID(), first.getItemID() }, 2);
        assertEquals(2, simple.length);
        // Results follow the order of the requested IDs.
        assertEquals(second.getItemID(), simple[0].getItemID());
        // The simple title reads "simple first" although the titles are "simple" and "first", so
        // the titles come back joined by a space.
        assertEquals("simple first", simple[1].getTitle());
        assertEquals("alice", simple[1].getUsername());
        assertEquals("xnppaper", simple[1].getItemType().getTypeName());
        // getDetail gives the full item behind the simple one.
        assertEquals(first.getItemID(), simple[1].getDetail().getItemID());
        try {
            // A count of 2 with only one ID is refused.
            session.getXooNIpsSimpleItems(new int[] { first.getItemID() }, 2);
            fail();
        } catch (XooNIpsException expected) {
        }
    }

    @Test
    public void j11KeywordSearch() throws Exception {
        XooNIpsSession session = alice();
        int index = publicIndex(session);
        // The three items hold "quasar" in the title only, in a file name only, and in both.
        XooNIpsItem inItem = newPaper(session, "b quasar", index);
        session.putXooNIpsItem(inItem, false);
        XooNIpsItem inFile = newPaper(session, "c plain", index);
        XooNIpsFile file = new XooNIpsFile(localFile("x"), "quasar.pdf");
        inFile.addFile("detail_field.paper_pdf_reprint", file);
        session.putXooNIpsItem(inFile, false);
        XooNIpsItem inBoth = newPaper(session, "a quasar", index);
        inBoth.addFile("detail_field.paper_pdf_reprint", new XooNIpsFile(localFile("y"), "quasar.txt"));
        session.putXooNIpsItem(inBoth, false);

        // Sorting by title in descending order gives c plain, b quasar, a quasar, so the match
        // places read file, item, both.
        XooNIpsSearchResult found = session.search(XooNIpsQueryFactory.createSimpleQuery("quasar", XooNIpsQuery.F_TITLE,
                XooNIpsQuery.DESCENDANT));
        assertEquals(3, found.getCount());
        assertArrayEquals(new int[] { XooNIpsSearchResult.FOUND_IN_FILE, XooNIpsSearchResult.FOUND_IN_ITEM,
                XooNIpsSearchResult.FOUND_IN_BOTH }, found.getFoundIn());
        assertEquals(inFile.getItemID(), found.getXooNIpsItem(0).getItemID());
        assertEquals("a quasar", found.getXooNIpsSimpleItem()[2].getTitle());
        try {
            // size is not an accepted sort field.
            XooNIpsQueryFactory.createSimpleQuery("quasar", "size", XooNIpsQuery.ASCENDANT);
            fail();
        } catch (XooNIpsException expected) {
        }
    }

    @Test
    public void j12IndexSearch() throws Exception {
        XooNIpsSession session = alice();
        // Entry 0 under Public is Papers, as j05BrowseIndexes shows.
        XooNIpsIndex papers = session.getSubIndex(session.getRootIndex("Public"))[0];
        XooNIpsItem item = newPaper(session, "indexed paper", papers.getIndexNo());
        session.putXooNIpsItem(item, false);
        XooNIpsSearchResult found = session.search(XooNIpsQueryFactory.createIndexQuery(papers, null, null));
        assertEquals(1, found.getCount());
        assertEquals(item.getItemID(), found.getXooNIpsItem(0).getItemID());
        assertEquals(XooNIpsSearchResult.FOUND_IN_INDEX, found.getFoundIn(0));
        // For an index query, the query text is the index path.
        assertEquals("/Public/Papers", found.getQuery().getQueryText());
    }

    @Test
    public void j13UpdateItem() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem item = type(session, "xnpdata").getInstance();
        item.setTitles(new String[] { "before" });
        item.putValue("creation_year", "2024");
        item.putValue("creation_month", "1");
        item.putValue("creation_mday", "2");
        item.setIndexes(new int[] { publicIndex(session) });
        item.addValue("detail_field.data_type", "text");
        item.addFile("detail_field.data_file", new XooNIpsFile(localFile("old"), "old.txt"));
        session.putXooNIpsItem(item, false);

        XooNIpsItem read = session.getXooNIpsItem(item.getItemID());
        XooNIpsFile old = read.getFile("detail_field.data_file", 0);
        read.setTitles(new String[] { "after" });
        read.addValue("detail_field.experimenter", "Carol");
        // The old file is removed and a new one added in the same update, which leaves exactly one
        // file.
        read.removeFile("detail_field.data_file", old);
        read.addFile("detail_field.data_file", new XooNIpsFile(localFile("new"), "new.txt"));
        // Passing true updates the existing item instead of registering a new one.
        session.putXooNIpsItem(read, true);

        XooNIpsItem after = session.getXooNIpsItem(item.getItemID());
        assertEquals("after", after.getTitles()[0]);
        assertEquals("Carol", after.getValue("detail_field.experimenter"));
        assertEquals(1, after.getCount("detail_field.data_file"));
        assertEquals("new.txt", after.getFile("detail_field.data_file", 0).getFileName());
        try {
            // The old file is deleted on the server as well, so its metadata can no longer be
            // fetched.
            session.downloadFileMetadata(old.getFileID());
            fail();
        } catch (XooNIpsException expected) {
        }
    }

    @Test
    public void j14RemoveItem() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem item = newPaper(session, "ephemeral paper", publicIndex(session));
        session.putXooNIpsItem(item, false);
        session.removeXooNIpsItem(item.getItemID());
        try {
            session.getXooNIpsItem(item.getItemID());
            fail();
        } catch (XooNIpsException expected) {
        }
        // The removed item no longer appears in search results.
        assertEquals(0, session.search(XooNIpsQueryFactory.createSimpleQuery("ephemeral", null, null)).getCount());
    }

    /**
     * Delete permission is checked against the same flag as write.
     */
    private static void assertPermission(boolean read, boolean write, XooNIpsItemPermission permission) {
        assertEquals(read, permission.read());
        assertEquals(write, permission.write());
        assertEquals(write, permission.delete());
    }

    @Test
    public void j15Permissions() throws Exception {
        XooNIpsSession alice = alice();
        XooNIpsItem open = newPaper(alice, "open paper", publicIndex(alice));
        alice.putXooNIpsItem(open, false);
        XooNIpsItem own = newPaper(alice, "own paper", alice.getRootIndex("alice").getIndexNo());
        alice.putXooNIpsItem(own, false);
        XooNIpsSession bob = new XooNIpsSession(url, "bob", "secret");
        XooNIpsSession guest = new XooNIpsSession(url);

        // The owner may read and write. bob and the guest may only read the public item, and they
        // cannot see the private one at all.
        assertPermission(true, true, alice.getItemPermission(own.getItemID()));
        assertPermission(true, false, bob.getItemPermission(open.getItemID()));
        assertPermission(true, false, guest.getItemPermission(open.getItemID()));
        assertPermission(false, false, bob.getItemPermission(own.getItemID()));
        assertPermission(false, false, guest.getItemPermission(own.getItemID()));
    }

    @Test
    public void j16FileMetadataAndContent() throws Exception {
        XooNIpsSession session = alice();
        XooNIpsItem item = newPaper(session, "file paper", publicIndex(session));
        // The content is 18 bytes: "%PDF" is 4, then a space, "reprint" is 7, a space, and "bytes"
        // is 5.
        XooNIpsFile upload = new XooNIpsFile(localFile("%PDF reprint bytes"), "reprint.pdf");
        upload.setCaption("the reprint");
        item.addFile("detail_field.paper_pdf_reprint", upload);
        session.putXooNIpsItem(item, false);

        int fileId = session.getXooNIpsItem(item.getItemID()).getFile("detail_field.paper_pdf_reprint", 0).getFileID();
        XooNIpsFile file = session.downloadFileMetadata(fileId);
        assertEquals("reprint.pdf", file.getFileName());
        assertEquals("paper_pdf_reprint", file.getFileTypeName());
        assertEquals("application/pdf", file.getMimeType());
        assertEquals("the reprint", file.getCaption());
        assertEquals(18, file.getSize());
        // The count is 0 before the content is read. After the content is read once, a fresh
        // metadata fetch shows 1.
        assertEquals(0, file.getDownloadCount());
        assertEquals("%PDF reprint bytes", content(file.getFile()));
        assertEquals(1, session.downloadFileMetadata(fileId).getDownloadCount());
    }

    @Test
    public void j17QuotasAndVersion() throws Exception {
        XooNIpsSession session = alice();
        long items = session.getUsedItems();
        long disk = session.getUsedDiskSize();
        XooNIpsItem item = newPaper(session, "quota paper", publicIndex(session));
        item.addFile("detail_field.paper_pdf_reprint", new XooNIpsFile(localFile("12345"), "q.pdf"));
        session.putXooNIpsItem(item, false);
        assertEquals(items + 1, session.getUsedItems());
        // The file holds the five bytes "12345", so used disk grows by exactly 5 and used items by
        // one.
        assertEquals(disk + 5, session.getUsedDiskSize());
        // These limits match the values from getSiteInfomation in j04SiteInformation.
        assertEquals(20, session.getMaximumItems());
        assertEquals(104857600, session.getMaximumDiskSize());
        assertEquals(10485760, session.getMaximumFileSize());
        assertEquals(340, session.getVersion());
    }

    @Test
    public void j18SessionTimeOut() throws Exception {
        XooNIpsSession session = alice();
        // The server forgets every session, as happens when a session times out.
        standIn.dropSessions();
        int logins = standIn.getLoginCount();
        // The first call after the drop logs in again on its own and still succeeds. The second
        // call reuses that login, so the count rises by one only.
        assertEquals("Public", session.getRootIndex("Public").getName());
        assertEquals(logins + 1, standIn.getLoginCount());
        assertEquals("Public", session.getRootIndex("Public").getName());
        assertEquals(logins + 1, standIn.getLoginCount());
    }

    @Test
    public void j19ItemTypeClassesByName() throws Exception {
        // Every name registered in XooNIpsItemTypeFactory.
        String[] names = { "xnpbook", "xnpconference", "xnpdata", "xnpfiles", "xnpmemo", "xnpmodel", "xnppaper",
                "xnppresentation", "xnpsimulator", "xnpstimulus", "xnptool", "xnpurl" };
        XooNIpsItemTypeFactory factory = XooNIpsItemTypeFactory.instance();
        for (int i = 0; i < names.length; i++) {
            // The loop index is used as the type ID.
            XooNIpsItemType type = factory.create(i, names[i], "T", "D");
            assertEquals("jp.quadevex.xoonips.itemtype", type.getClass().getPackage().getName());
            assertEquals(names[i], type.getTypeName());
            assertEquals("Item ID", type.getDisplayName("item_id"));
            // Entry 3 of the display names is the titles label in every type's field table.
            assertEquals(type.getDisplayNames()[3], type.getDisplayName("titles"));
        }
        // detail_field.stimulus_id reuses the label "Item ID", so labels are not unique.
        assertEquals("Item ID", factory.create(1, "xnpstimulus", "T", "D").getDisplayName("detail_field.stimulus_id"));
        assertEquals("Tool file", factory.create(1, "xnptool", "T", "D").getDisplayName("detail_field.tool_data"));
        assertEquals("URL", factory.create(1, "xnpurl", "T", "D").getDisplayName("detail_field.url"));
        XooNIpsItemType simulator = factory.create(1, "xnpsimulator", "T", "D");
        // The simulator type does supply options for its type field.
        assertTrue(simulator.hasOptions("detail_field.simulator_type"));
        assertEquals("Mathematica", simulator.getOptionDisplayNames("detail_field.simulator_type")[1]);
        try {
            // An unregistered name throws ClassNotFoundException.
            factory.create(1, "xnpunknown", "T", "D");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void j20LocalFileForUpload() throws Exception {
        File src = localFile("local content");
        XooNIpsFile file = new XooNIpsFile(src, "named.txt");
        assertEquals("named.txt", file.getFileName());
        // The XooNIpsFile holds a different File object from the source file, with the same
        // content.
        assertNotSame(src, file.getFile());
        assertEquals("local content", content(file.getFile()));
        // A newly built local file counts as changed.
        assertTrue(file.isChanged());
        // An empty or null file name is refused.
        String[] refused = { "", null };
        for (int i = 0; i < refused.length; i++) {
            try {
                new XooNIpsFile(src, refused[i]);
                fail();
            } catch (XooNIpsException expected) {
            }
        }
    }
}
