/*
 * Cleans up an item's detail fields after the superclass constructor has stored them. Every entry
 * keyed "detail_field.author" is taken out, and the values are joined in array order into one
 * newline-separated author entry at the end of the array. Both constructors pass their arguments
 * straight to the superclass and then run this merge.
 */
package jp.quadevex.xoonips;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class XnpRpcConferenceItem extends XnpRpcItem
{
	/** detail field prefix */
	private static final String DETAIL_FIELD_PREFIX = "detail_field.";

	/** detail field author */
	private static final String FIELD_AUTHOR    = "author";

	public XnpRpcConferenceItem(int id, int item_type_id, String uid, String[] titles, String[] keywords, String description, String ext_id, Calendar last_modified_data, Calendar registration_date, String creation_year, String creation_month, String creation_mday, String lang, String url, int[] indexes, int[] related_to, XnpRpcKeyValue[] detail_field) {
		super(id, item_type_id, uid, titles, keywords, description, ext_id, last_modified_data, registration_date, creation_year, creation_month, creation_mday, lang, url, indexes, related_to, detail_field);
		// This runs after super, so the inherited detail_field array is already set; the loop
		// reads its length, so the array must not be null.
		setDetailField();
	}
	
	public XnpRpcConferenceItem(int item_type_id, String[] titles, String[] keywords, String description, String ext_id, String creation_year, String creation_month, String creation_mday, String lang, int[] indexes, int[] related_to, XnpRpcKeyValue[] detail_field) {
		super(item_type_id, titles, keywords, description, ext_id, creation_year, creation_month, creation_mday, lang, indexes, related_to, detail_field);
		setDetailField();
	}
	
	/**
	 * Joins all author fields into a single newline-separated author field.
	 */
	private void setDetailField() {
		List l               = new Vector();
		String author   = "";
        // Example: [author=A, title=T, author=B] becomes [title=T, author="A\nB"], and the other
        // entries keep their relative order.
        for(int i=0; i < detail_field.length; ++i) {
            XnpRpcKeyValue keyval = detail_field[i];
            if (!keyval.getKey().equals(DETAIL_FIELD_PREFIX + FIELD_AUTHOR)) {
            	l.add(keyval);
            } else {
                if (author.length() > 0) {
                	author += "\n";
                }
            	author += keyval.getValue();
            }
        }
		// This entry is appended even when no author entry was seen, in which case its value is
		// the empty string.
		l.add(new XnpRpcKeyValue(DETAIL_FIELD_PREFIX + FIELD_AUTHOR, author));
        detail_field = (XnpRpcKeyValue[])l.toArray(new XnpRpcKeyValue[0]);
	}
}
