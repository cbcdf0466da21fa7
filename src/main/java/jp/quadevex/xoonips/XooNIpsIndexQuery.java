/*
 * Wraps one index as a query: getQueryText returns the index's text, and getQueryXML returns
 * "index:" plus its number, for example "index:12" for index 12.
 */
package jp.quadevex.xoonips;

public class XooNIpsIndexQuery extends XooNIpsQuery {
    private int indexNo;
    private String indexString;

    /**
     * constructor
     * @param index index object
     */
    public XooNIpsIndexQuery(XooNIpsIndex index) {
        indexNo = index.getIndexNo();
        indexString = index.getIndexString();
    }


    /**
     * getIndex発行時のテキストクエリ
     */
    public String getQueryText() {
        return indexString;
    }


    /**
     * getItemIDsByDetailedSearch用XML
     * @return XML
     */
    String getQueryXML() {
        return "index:" + Integer.toString(indexNo);
    }
}
