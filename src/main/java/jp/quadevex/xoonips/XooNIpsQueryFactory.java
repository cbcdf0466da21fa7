/*
 * Builds a keyword query from text or an index query from an index, then applies the sort option.
 * Any Exception from building or sorting comes back as a XooNIpsException that carries only the
 * original message.
 */
package jp.quadevex.xoonips;

public class XooNIpsQueryFactory {

    public static XooNIpsQuery createSimpleQuery(String queryText, String sortField,
                       String sortDirection) throws XooNIpsException {
        try {
            XooNIpsQuery query = new XooNIpsKeywordQuery(queryText);
            // A rejected sort option discards the new query, and the caller gets "Sort option
            // Error" as the message.
            query.setSortOption(sortField, sortDirection);
            return query;
        } catch (Exception e) {
            throw new XooNIpsException(e.getMessage());
        }
    }
    
    public static XooNIpsQuery createIndexQuery(XooNIpsIndex source, String sortField,
                       String sortDirection)throws XooNIpsException {
        try {
            XooNIpsQuery query = new XooNIpsIndexQuery(source);
            query.setSortOption(sortField, sortDirection);
            return query;
        } catch (Exception e) {
            throw new XooNIpsException(e.getMessage());
        }
    }
}
