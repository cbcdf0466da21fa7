/*
 * Holds the sort option shared by all query kinds, a field name plus a direction, and leaves the
 * query text and its XML form to subclasses. setSortOption accepts only the five field constants
 * and the two direction constants declared at the bottom. A null field means no sorting. The
 * getters return whatever the last successful call stored, and both are null until then.
 */
package jp.quadevex.xoonips;

public abstract class XooNIpsQuery {

    private String sortField;
    private String sortDirection;

    public XooNIpsQuery() {
        sortField = null;
        sortDirection = null;
    }

    /**
     * A null field clears both values and ignores the direction, so (null, "sideways") is
     * accepted. A known field needs a direction of exactly "asc" or "desc": ("title", null) or
     * ("title", "up") throws. Any other field throws too. A throwing call leaves the previous
     * field and direction unchanged.
     */
    public void setSortOption(String sortField, String sortDirection) throws Exception {

        if (sortField == null) {
            this.sortField = null;
            this.sortDirection = null;
        } else if (sortField.equals(F_TITLE) || sortField.equals(F_EXT_ID)
                || sortField.equals(F_LAST_MODIFIED) || sortField.equals(F_REGISTRATION_DATE)
                || sortField.equals(F_CREATION_DATE)) {
            if (sortDirection == null) {
                throw new Exception("Sort option Error");
            } else if (!sortDirection.equals(ASCENDANT) && !sortDirection.equals(DESCENDANT)) {
                throw new Exception("Sort option Error");
            }

            this.sortField = sortField;
            this.sortDirection = sortDirection;
        } else {
            throw new Exception("Sort option Error");
        }
    }

    public String getSortField() {
        return sortField;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    /**
     * Package-private, so code outside jp.quadevex.xoonips can see only getQueryText.
     */
    abstract String getQueryXML();

    public abstract String getQueryText();

    public static final String ASCENDANT = "asc";
    public static final String DESCENDANT = "desc";
    
    public static final String F_TITLE = "title";
    public static final String F_EXT_ID = "ext_id";
    public static final String F_LAST_MODIFIED = "last_modified_date";
    public static final String F_REGISTRATION_DATE = "registration_date";
    public static final String F_CREATION_DATE = "creation_date";

}
