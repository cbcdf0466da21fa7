/*
 * Builds XooNIpsItemType by hand with addField and gets items from it with getInstance. The tests
 * show that labels and options come from those definitions, that date values are parsed when
 * added, and that file fields accept only files while other fields refuse them. type() gives each
 * test a new type with one field of each kind used here.
 */
package jp.quadevex.xoonips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;

import org.junit.Test;

/**
 * Values by field type, and the field definitions that an item type answers from.
 */
public class ItemValuesTest {
    private XooNIpsItemType type() throws Exception {
        XooNIpsItemType type = new XooNIpsItemType(5, "xnpdata", "Data", "d");
        type.addField("titles", "Title", "STRING", true, false, true, false, null, null);
        type.addField("lang", "Language", "STRING", false, false, false, false, null, null);
        type.addField("detail_field.data_date", "Date", "DATE", false, false, false, false, null, null);
        // This is the only field given option names with matching labels; both arrays are read
        // back in the same order.
        type.addField("detail_field.data_type", "Type", "STRING", false, false, true, true,
                new String[] { "picture", "other" }, new String[] { "Picture", "Other" });
        type.addField("detail_field.data_file", "Data file", "FILE", true, false, false, false, null, null);
        return type;
    }

    @Test
    public void typeAnswersFromFieldDefinitions() throws Exception {
        XooNIpsItemType type = type();
        // Labels come back in the order the fields were added.
        assertArrayEquals(new String[] { "Title", "Language", "Date", "Type", "Data file" }, type.getDisplayNames());
        assertEquals("Type", type.getDisplayName("detail_field.data_type"));
        assertArrayEquals(new String[] { "picture", "other" }, type.getOptionNames("detail_field.data_type"));
        assertArrayEquals(new String[] { "Picture", "Other" }, type.getOptionDisplayNames("detail_field.data_type"));
        assertEquals(true, type.hasOptions("detail_field.data_type"));
        assertEquals(false, type.hasOptions("titles"));
        // titles has no options, so it gives null rather than an empty array.
        assertNull(type.getOptionNames("titles"));
        // lang was added with no options, yet it reports 14 of them and hasOptions is true, so the
        // type supplies language options of its own.
        assertEquals(14, type.getOptionNames("lang").length);
        assertEquals(true, type.hasOptions("lang"));
    }

    @Test
    public void dateValueIsParsedAndShownInThePattern() throws Exception {
        XooNIpsItem item = type().getInstance();
        item.addValue("detail_field.data_date", "2024-03-05T10:20:30");
        // The date comes back in the same pattern it was given in.
        assertEquals("2024-03-05T10:20:30", item.getValue("detail_field.data_date"));
        try {
            // Text not in that pattern throws ParseException, not XooNIpsException.
            item.addValue("detail_field.data_date", "5 March");
            fail();
        } catch (ParseException expected) {
        }
        try {
            // A field the type does not define is refused.
            item.addValue("detail_field.nothing", "x");
            fail();
        } catch (XooNIpsException expected) {
        }
    }

    @Test
    public void filesTakeTheirFieldNameAndOnlyStoredOnesAreRemovedFromTheServer() throws Exception {
        XooNIpsItem item = type().getInstance();
        File src = File.createTempFile("values", ".txt");
        FileOutputStream out = new FileOutputStream(src);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        XooNIpsFile local = new XooNIpsFile(src, "a.txt");
        // Built from an ID alone, this file refers to one already stored on the server.
        XooNIpsFile stored = new XooNIpsFile(7);
        item.addFile("detail_field.data_file", local);
        item.addFile("detail_field.data_file", stored);
        // addFile names the file after its field, with the detail_field. prefix dropped.
        assertEquals("data_file", local.getFileTypeName());
        try {
            // A file on a non-FILE field is refused, and so is a plain value on a FILE field.
            item.addFile("titles", new XooNIpsFile(8));
            fail();
        } catch (XooNIpsException expected) {
        }
        try {
            item.addValue("detail_field.data_file", "7");
            fail();
        } catch (XooNIpsException expected) {
        }
        item.removeFile("detail_field.data_file", local);
        item.removeFile("detail_field.data_file", stored);
        assertEquals(0, item.getCount("detail_field.data_file"));
        // Both files leave the item, but only the stored one, ID 7, is queued for removal from the
        // server; the local one was never uploaded.
        assertEquals(1, item.getRemoveFiles().length);
        assertEquals(7, item.getRemoveFiles()[0].getFileID());
    }
}
