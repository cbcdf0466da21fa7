/*
 * Collects search hits, each with an item id and a match code, in an array that addResult fills
 * and grows. The other methods index only the first count entries. They check the bounds, then
 * resolve item ids through the session into full or simple items, or return the stored match
 * codes. Single-index methods and range methods share the same bounds rule, and the no-argument
 * forms cover the whole range 0..count.
 */
package jp.quadevex.xoonips;

public class XooNIpsSearchResult {

    private XooNIpsSession session;
    private XooNIpsQuery query;
    /**
     * Capacity can exceed count, and slots at or past count are unused.
     */
    private XnpRpcSearchResult[] resultList;
    private int count;
    private int pageSize;

    XooNIpsSearchResult(XooNIpsQuery query, XooNIpsSession session, int pageSize) {
        this.query = query;
        this.session = session;
        this.pageSize = pageSize;
        // Initial capacity is one page.
        resultList = new XnpRpcSearchResult[pageSize];
        count = 0;
    }

    public void addResult(int retrieved, XnpRpcSearchResult[] result) {
        // Grows when the new total would reach or exceed capacity, even on an exact fit. For
        // example, with pageSize 10, count 8 and retrieved 5, 13 >= 10, so the new array holds
        // 8+5+20=33 slots. Only the first count entries are copied.
        if (count + retrieved >= resultList.length) {
            XnpRpcSearchResult[] newlist = new XnpRpcSearchResult[count + retrieved + (2 * pageSize)];
            for (int i=0;i<count;i++) {
                newlist[i] = resultList[i];
            }
            resultList = newlist;
        }

        // Reads the first retrieved elements of result, so result must hold at least that many.
        for (int i=0;i<retrieved;i++) {
            resultList[count] = result[i];
            count ++;
        }
    }

    public XooNIpsQuery getQuery() {
        return this.query;
    }

    public int getCount() {
        return this.count;
    }

    public XooNIpsItem getXooNIpsItem(int index) throws java.lang.Exception, XooNIpsException{
        if (index >= 0 && index < count) {
            int itemid = resultList[index].getItemid();
            return session.getXooNIpsItem(itemid);
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }

    public XooNIpsItem[] getXooNIpsItem() throws java.lang.Exception ,XooNIpsException{
        return getXooNIpsItem(0, count);
    }

    /**
     * Needs index+length <= count, so index == count with length 0 returns an empty array. Each
     * item costs one separate session call.
     */
    public XooNIpsItem[] getXooNIpsItem(int index, int length) throws java.lang.Exception ,XooNIpsException{
        if (index >= 0 && length >= 0 && (index + length) <= count) {
            XooNIpsItem[] result = new XooNIpsItem[length];
            for (int i=0;i<length;i++) {
                result[i] = session.getXooNIpsItem(resultList[index + i].getItemid());
            }
            return result;
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }

    public XooNIpsSimpleItem getXooNIpsSimpleItem(int index) throws java.lang.Exception ,XooNIpsException{
        if (index >= 0 && index < count) {
            int itemid = resultList[index].getItemid();
            // Wraps the single id in a one-element array and keeps the first returned item.
            int[] item = new int[1];
            item[0] = itemid;
            return session.getXooNIpsSimpleItems(item, 1)[0];
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }

    public XooNIpsSimpleItem[] getXooNIpsSimpleItem() throws java.lang.Exception,XooNIpsException{
        return getXooNIpsSimpleItem(0, count);
    }

    /**
     * Fetches in batches of at most pageSize ids. With pageSize 10, index 5 and length 23, the
     * batches are 10, 10 and 3.
     */
    public XooNIpsSimpleItem[] getXooNIpsSimpleItem(int index, int length) throws java.lang.Exception,XooNIpsException{
        if (index >= 0 && length >= 0 && (index + length) <= count) {
            XooNIpsSimpleItem[] result = new XooNIpsSimpleItem[length];
            int pageTop = index;
            int pageBorder = index + length;
            int curSize = pageSize;
            // The id buffer is reused across batches, so slots past curSize keep stale ids, which
            // is why curSize is passed along with it.
            int[] items = new int[curSize];
            // fetch the items from the session in chunks of at most pageSize
            while (pageTop < pageBorder) {
                curSize = Math.min(pageSize, pageBorder - pageTop);
                for (int i=0;i<curSize;i++) {
                    items[i] = resultList[pageTop + i].getItemid();
                }
                XooNIpsSimpleItem[] itemdata = session.getXooNIpsSimpleItems(items, curSize);
                for (int i=0;i<curSize;i++) {
                    // pageTop - index turns the hit position into a slot in result, which starts
                    // at 0.
                    result[pageTop - index + i] = itemdata[i];
                }
                pageTop += curSize;
            }
            return result;
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }

    /**
     * Returns the match code stored with the hit. It makes no session call.
     */
    public int getFoundIn(int index) throws XooNIpsException {
        if (index >= 0 && index < count) {
            return resultList[index].getMatchFor();
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }

    public int[] getFoundIn() throws XooNIpsException {
        return getFoundIn(0, count);
    }

    public int[] getFoundIn(int index, int length) throws XooNIpsException {
        if (index >= 0 && length >= 0 && (index + length) <= count) {
            int[] foundin = new int[length];
            for (int i=0;i<length;i++) {
                foundin[i] = resultList[index + i].getMatchFor();
            }
            return foundin;
        } else {
            throw new XooNIpsException("Error Index Out of Bounds");
        }
    }


    public static final int FOUND_IN_ITEM = 1;
    public static final int FOUND_IN_FILE = 2;
    public static final int FOUND_IN_BOTH = 3;
    public static final int FOUND_IN_INDEX = 4;


}
