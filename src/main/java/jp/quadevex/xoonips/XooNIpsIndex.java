/*
 * Holds one index of the repository together with the session it came from. Only code in this
 * package can construct it, through the package-private constructor. After construction every
 * value is read-only.
 */
package jp.quadevex.xoonips;

/**
 * Indexを表すクラスです。A root index has the parent -1.
 */
public class XooNIpsIndex {
    private XooNIpsSession session;
    private int indexNo;
    private String name;
    /**
     * A root index has -1 here, not a real index number.
     */
    private int parent;
    private String openLevel;
    private String indexString;

    XooNIpsIndex(XooNIpsSession session, int indexNo, String name, int parent, String openLevel,
            String indexString) {
        this.session = session;
        this.indexNo = indexNo;
        this.name = name;
        this.parent = parent;
        this.openLevel = openLevel;
        this.indexString = indexString;
    }

    public int getIndexNo() {
        return indexNo;
    }

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    public String getOpenLevel() {
        return openLevel;
    }

    /**
     * The index path, such as "/Public/Papers": the text an index query shows.
     */
    public String getIndexString() {
        return indexString;
    }
}
