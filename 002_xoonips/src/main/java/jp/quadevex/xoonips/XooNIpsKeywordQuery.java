package jp.quadevex.xoonips;

public class XooNIpsKeywordQuery extends XooNIpsQuery {

    private String keywords;

    public XooNIpsKeywordQuery(String query) {
        this.keywords = query;
    }

    public String getQueryText() {
        return keywords;
    }

    /**
     * The text is appended unescaped; a null query gives "keyword:null".
     */
    String getQueryXML() {
        return "keyword:" + keywords;
    }
}
