/*
 * Checks that paper and conference items join repeated author values into one newline-joined
 * detail entry when built for sending, and split such a value back into separate authors when
 * read. Other types such as xnpdata leave author values as they are. rpcItem builds the sending
 * side through XnpRpcItemFactory. The second test builds the reading side through
 * XooNIpsItemFactory from an item type made by hand.
 */
package jp.quadevex.xoonips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Papers and conferences send their authors as one newline-joined value and split it on reading.
 */
public class AuthorFieldTest {
    private static final String AUTHOR = "detail_field.author";

    /**
     * Only the detail array matters to these tests; the other arguments are fixed filler for the
     * factory.
     */
    private XnpRpcItem rpcItem(String typeName) throws Exception {
        // An unrelated key sits between the two author entries, so the result shows both that the
        // authors are gathered and where the merged entry is placed.
        XnpRpcKeyValue[] detail = { new XnpRpcKeyValue(AUTHOR, "Ann"), new XnpRpcKeyValue("detail_field.volume", "3"),
                new XnpRpcKeyValue(AUTHOR, "Bob") };
        return XnpRpcItemFactory.instance().create(typeName, 1, new String[] { "t" }, new String[0], "", "", "2024",
                "1", "2", "eng", new int[0], new int[0], detail);
    }

    @Test
    public void authorsAreMergedLastForPaperAndConferenceOnly() throws Exception {
        String[] merging = { "xnppaper", "xnpconference" };
        for (int i = 0; i < merging.length; i++) {
            XnpRpcKeyValue[] detail = rpcItem(merging[i]).getDetail_field();
            assertEquals(2, detail.length);
            assertEquals("detail_field.volume", detail[0].getKey());
            assertEquals(AUTHOR, detail[1].getKey());
            // Three entries become two: volume keeps its place, and the authors, joined by a
            // newline, move to the end.
            assertEquals("Ann\nBob", detail[1].getValue());
        }
        // For xnpdata nothing is merged, so all three entries remain.
        assertEquals(3, rpcItem("xnpdata").getDetail_field().length);
    }

    @Test
    public void mergedAuthorsAreSplitOnReading() throws Exception {
        String[] splitting = { "xnppaper", "xnpconference" };
        for (int i = 0; i < splitting.length; i++) {
            XooNIpsItemType type = new XooNIpsItemType(1, splitting[i], "t", "d");
            type.addField(AUTHOR, "Author", XooNIpsItemType.StringType, true, false, false, false, null, null);
            XooNIpsItem item = XooNIpsItemFactory.instance().create(type);
            // The blank line between the names and the empty value add no authors, so exactly two
            // values remain.
            item.addValue(AUTHOR, "Ann\n\nBob");
            item.addValue(AUTHOR, "");
            assertArrayEquals(new String[] { "Ann", "Bob" }, item.getValues(AUTHOR));
        }
        XooNIpsItemType plain = new XooNIpsItemType(2, "xnpdata", "t", "d");
        plain.addField(AUTHOR, "Author", XooNIpsItemType.StringType, true, false, false, false, null, null);
        XooNIpsItem item = XooNIpsItemFactory.instance().create(plain);
        item.addValue(AUTHOR, "Ann\nBob");
        // Without splitting, the newline stays inside one value, and the factory gives the base
        // item class.
        assertEquals(1, item.getCount(AUTHOR));
        assertTrue(item.getClass() == XooNIpsItem.class);
    }
}
