/*
 * Runs one full round trip against a XooNIps server, taking the XML-RPC address, user name and
 * password from the first three arguments. It logs in, lists the item types and builds an item of
 * the type named xnppaper with titles, keywords, a creation date, an index, detail values and a
 * file. It registers the item, searches for it, reads it back with its file, updates its title,
 * prints its permissions and the user's quota, and then removes it. Every step uses the one
 * session opened here, and that session is closed only after the removal.
 */
package jp.quadevex.xoonips.example;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import jp.quadevex.xoonips.XooNIpsFile;
import jp.quadevex.xoonips.XooNIpsItem;
import jp.quadevex.xoonips.XooNIpsItemPermission;
import jp.quadevex.xoonips.XooNIpsItemType;
import jp.quadevex.xoonips.XooNIpsQueryFactory;
import jp.quadevex.xoonips.XooNIpsSearchResult;
import jp.quadevex.xoonips.XooNIpsSession;

/**
 * What a caller does: arguments are the server's XML-RPC address, a user and a password.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Opening the session logs in, so every later call on it runs as args[1].
        XooNIpsSession session = new XooNIpsSession(new URL(args[0]), args[1], args[2]);
        System.out.println("logged in as " + args[1]);

        // This stays null unless the server lists a type named xnppaper, and all of the item
        // building below depends on it.
        XooNIpsItemType paper = null;
        XooNIpsItemType[] types = session.getItemTypeList();
        for (int i = 0; i < types.length; i++) {
            System.out.println("item type " + types[i].getTypeName() + ": " + types[i].getFieldNames().length + " fields");
            if (types[i].getTypeName().equals("xnppaper")) {
                paper = types[i];
            }
        }

        // The reprint is a temporary file holding a few text bytes, so the upload and read-back
        // can be checked without a real PDF.
        File pdf = File.createTempFile("example", ".pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write("%PDF-1.4 an example reprint".getBytes("UTF-8"));
        out.close();
        // getInstance gives an empty item bound to this type, so addValue and addFile can check
        // field names against the type's definitions.
        XooNIpsItem item = paper.getInstance();
        item.setTitles(new String[] { "Spiking neurons in the example cortex" });
        item.setKeywords(new String[] { "neuron" });
        item.putValue("creation_year", "2024");
        item.putValue("creation_month", "5");
        item.putValue("creation_mday", "1");
        // setIndexes stores the index number as text under indexes, and getIndexes parses it back.
        item.setIndexes(new int[] { session.getRootIndex("Public").getIndexNo() });
        // addValue looks up the field type first and throws XooNIpsException for a name the type
        // does not define. Two calls on the same field keep both authors, in this order.
        item.addValue("detail_field.author", "Ann Author");
        item.addValue("detail_field.author", "Bob Writer");
        item.addValue("detail_field.journal", "Journal of Examples");
        // addFile strips the detail_field. prefix, so this file's type name becomes
        // paper_pdf_reprint.
        item.addFile("detail_field.paper_pdf_reprint", new XooNIpsFile(pdf, "reprint.pdf"));
        // false is passed for this first registration and true for the update further down.
        session.putXooNIpsItem(item, false);
        // getItemID parses the item_id value and gives -1 while none is set.
        int id = item.getItemID();
        System.out.println("registered item " + id);

        XooNIpsSearchResult found = session.search(XooNIpsQueryFactory.createSimpleQuery("spiking", "title", "asc"));
        // Reading hit 0 assumes the search found at least one item.
        System.out.println("search 'spiking': " + found.getCount() + " found, first " + found.getXooNIpsSimpleItem(0).getTitle()
                + " found in " + found.getFoundIn(0));

        // The item is fetched again from the server, so the printed values are the stored ones
        // rather than the local object's.
        item = session.getXooNIpsItem(id);
        System.out.println("read back: " + item.getTitles()[0] + " by " + String.join(", ", item.getValues("detail_field.author")));
        XooNIpsFile file = item.getFile("detail_field.paper_pdf_reprint", 0);
        System.out.println("file " + file.getFileName() + " (" + file.getMimeType() + ", " + file.getSize() + " bytes): "
                + new String(Files.readAllBytes(file.getFile().toPath()), "UTF-8"));

        // setTitles replaces every title at once instead of adding one.
        item.setTitles(new String[] { "Spiking neurons, revised" });
        session.putXooNIpsItem(item, true);
        System.out.println("updated: " + session.getXooNIpsItem(id).getTitles()[0]);

        XooNIpsItemPermission permission = session.getItemPermission(id);
        System.out.println("permission: read " + permission.read() + ", write " + permission.write() + ", delete "
                + permission.delete());
        System.out.println("quota: " + session.getUsedItems() + " of " + session.getMaximumItems() + " items, "
                + session.getUsedDiskSize() + " of " + session.getMaximumDiskSize() + " bytes");

        // The item is removed before the session is closed, because removal needs the open
        // session.
        session.removeXooNIpsItem(id);
        System.out.println("removed item " + id);
        session.close();
        System.out.println("closed");
    }
}
