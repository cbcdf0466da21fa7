/*
 * Splits an author value on newlines and adds each line as a separate value; every other field
 * goes straight to the base class.
 */
package jp.quadevex.xoonips;

import java.text.ParseException;
import java.util.StringTokenizer;

public class XooNIpsPaperItem extends XooNIpsItem {
	private static final String  FIELD_AUTHOR = "detail_field.author";

	public XooNIpsPaperItem(XooNIpsItemType type) {
		super(type);
	}
    /**
     * @exception XooNIpsException
     * @exception ParseException
     */
	public void addValue(String fieldName, String value) throws XooNIpsException, ParseException 
    {
		if (fieldName.equals(FIELD_AUTHOR)==false){
			super.addValue(fieldName, value);
			return;
		}
		//	new line
		StringTokenizer tokenizer = new StringTokenizer(value,"\n");
		// StringTokenizer skips empty tokens, so blank lines and an empty value add nothing.
		while(tokenizer.hasMoreTokens()){
			super.addValue(fieldName, tokenizer.nextToken());
		}
	}
}
