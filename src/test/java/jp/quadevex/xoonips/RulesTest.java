/*
 * Runs three checks against the server that StandInTestCase starts once for the class. Detail
 * fields put with XnpRpc must come back from getItem under their detail_field. keys, with every
 * value as text. A search with more than fifty hits must be readable both whole and by offset. A
 * query must refuse bad sort options while keeping its last valid one. Items stay on the server
 * for the rest of the class, so the search test uses a word no other test writes.
 */
package jp.quadevex.xoonips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The rules that the jobs rest on: detail fields on the wire, search paging and sort options.
 */
public class RulesTest extends StandInTestCase {

    @Test
    public void detailFieldsTravelWithoutPrefixAndComeBackWithItAsText() throws Exception {
        XnpRpc rpc = new XnpRpc(url);
        String session = rpc.login("alice", "secret");
        int dataType = type(alice(), "xnpdata").getItemTypeID();
        // Of these five entries only data_type, data_date and data_file are expected back:
        // experimenter and detail_field.nothing must be dropped, and data_file's 0 must be
        // replaced by the id of the file sent below.
        XnpRpcKeyValue[] detail = { new XnpRpcKeyValue("detail_field.data_type", "picture"),
                new XnpRpcKeyValue("detail_field.data_date", "2024-02-03T04:05:06"),
                new XnpRpcKeyValue("experimenter", "unprefixed"), new XnpRpcKeyValue("detail_field.nothing", "x"),
                new XnpRpcKeyValue("detail_field.data_file", 0) };
        XnpRpcItem item = new XnpRpcItem(dataType, new String[] { "wire item" }, new String[0], null, null, "2024", "2",
                "3", "eng", new int[] { publicIndex(alice()) }, new int[0], detail);
        // Its filetype data_file matches the detail key whose value should read back as this
        // file's id.
        XnpRpcFile[] files = { new XnpRpcFile("d.bin", "data_file", localFile("data"), "cap") };
        int id = rpc.putItem(session, item, files);

        // Keyed by field name, so the size check below counts the distinct keys returned.
        Hashtable back = new Hashtable();
        XnpRpcKeyValue[] read = rpc.getItem(session, String.valueOf(id), "item_id").getDetail_field();
        for (int i = 0; i < read.length; i++) {
            back.put(read[i].getKey(), read[i].getValue());
        }
        assertEquals(3, back.size());
        assertEquals("picture", back.get("detail_field.data_type"));
        assertEquals("2024-02-03T04:05:06", back.get("detail_field.data_date"));
        // The value arrives as a string; parsing it and fetching the metadata shows that it names
        // the uploaded d.bin.
        int fileId = Integer.parseInt((String) back.get("detail_field.data_file"));
        assertEquals("d.bin", rpc.getFileMetadata(session, fileId).getOriginalname());
    }

    @Test
    public void searchResultPagesPastFifty() throws Exception {
        XooNIpsSession session = new XooNIpsSession(url, "bob", "secret");
        // Titles are created in descending order and zero-padded, so pagingword 05 sorts before
        // pagingword 10; only a sort by title, not creation order, gives 00 to 54 below.
        for (int i = 54; i >= 0; i--) {
            XooNIpsItem item = newPaper(session, "pagingword " + (i < 10 ? "0" : "") + i, publicIndex(session));
            session.putXooNIpsItem(item, false);
        }
        XooNIpsSearchResult found = session.search(XooNIpsQueryFactory.createSimpleQuery("pagingword", "title", "asc"));
        assertEquals(55, found.getCount());
        XooNIpsSimpleItem[] all = found.getXooNIpsSimpleItem();
        for (int i = 0; i < 55; i++) {
            assertEquals("pagingword " + (i < 10 ? "0" : "") + i, all[i].getTitle());
        }
        // Expected to be the window that starts at hit 49: its element 4 is hit 49 + 4 = 53, past
        // the fiftieth.
        assertEquals("pagingword 53", found.getXooNIpsSimpleItem(49, 5)[4].getTitle());
    }

    @Test
    public void sortOptionsAreChecked() throws Exception {
        // With no field and an unknown direction, neither part of the sort is set.
        XooNIpsQuery query = XooNIpsQueryFactory.createSimpleQuery("x", null, "sideways");
        assertNull(query.getSortField());
        assertNull(query.getSortDirection());
        query.setSortOption(XooNIpsQuery.F_CREATION_DATE, XooNIpsQuery.DESCENDANT);
        // Refused cases are a missing direction, an upper-case direction, a capitalised field and
        // a field outside the allowed set, so the check is case-sensitive.
        String[][] refused = { { "title", null }, { "title", "ASC" }, { "Title", "asc" }, { "size", "asc" } };
        for (int i = 0; i < refused.length; i++) {
            try {
                query.setSortOption(refused[i][0], refused[i][1]);
                // fail throws AssertionError, which is an Error, so the catch below cannot swallow
                // it when no exception comes.
                fail();
            } catch (Exception expected) {
            }
        }
        // Each refused call must leave the option set above unchanged.
        assertEquals("creation_date", query.getSortField());
        assertEquals("desc", query.getSortDirection());
    }
}
