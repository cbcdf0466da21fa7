package jp.quadevex.xoonips;

import java.text.ParseException;
import java.util.StringTokenizer;

public class XooNIpsConferenceItem extends XooNIpsItem
{
	/** detail field author */
	private static final String FIELD_AUTHOR = "detail_field.author";

	public XooNIpsConferenceItem(XooNIpsItemType type) {
		super(type);
	}
	
	/**
	 * Adds a value; a newline-separated author value is added as one value per line.
	 */
	public void addValue(String fieldName, String value) throws XooNIpsException, ParseException 
    {
		if(fieldName.equals(FIELD_AUTHOR)) {
			// StringTokenizer skips empty lines, so "A\n\nB" adds A and B, and an empty value adds
			// nothing.
			StringTokenizer token = new StringTokenizer(value, "\n");
			while(token.hasMoreTokens()) {
				super.addValue(fieldName, token.nextToken());
			}
		} else {
			super.addValue(fieldName, value);
		}
	} 
}
