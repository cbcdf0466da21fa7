/*
 * Wraps a keyword string as a query: the text is returned unchanged, and the XML form is that text
 * prefixed with "keyword:".
 */
package jp.quadevex.xoonips;

public class XooNIpsKeywordQuery extends XooNIpsQuery {
	private String keywords;		// keywords to search with.
	
	public XooNIpsKeywordQuery(String keywords) {
		super();
		this.keywords = keywords;
	}
	/** 
	 * @see jp.quadevex.xoonips.XooNIpsQuery#getQueryText()
	 */
	public String getQueryText() {
		return keywords;
	}
	/** 
	 * @see jp.quadevex.xoonips.XooNIpsQuery#getQueryXML()
	 */
	String getQueryXML() {
		return "keyword:"+keywords;
	}
}
