package jp.quadevex.xoonips;

/**
 * One hit of searchItem: the item id and where it was found (the FOUND_IN_ values of
 * XooNIpsSearchResult).
 */
public class XnpRpcSearchResult {
    private int itemid;
    private int matchFor;

    public XnpRpcSearchResult(Integer itemid, Integer matchFor) {
        this.itemid = itemid.intValue();
        this.matchFor = matchFor.intValue();
    }

    public int getItemid() {
        return itemid;
    }

    public int getMatchFor() {
        return matchFor;
    }
}
