/*
 * Holds the list-view summary of one item as produced by XooNIpsSession.getXooNIpsSimpleItems: ID,
 * type, space-joined title, text, owner name and dates. It keeps the session it came from so
 * getDetail can fetch the full item on demand.
 */
package jp.quadevex.xoonips;

import java.util.Calendar;

/**
 * データ閲覧画面等で大まかなアイテムの情報を格納する際に使用されるクラスです。
 */
public class XooNIpsSimpleItem {
    /**
     * Session that built this summary; getDetail depends on it remaining open.
     */
    private XooNIpsSession session;

    private int itemid;

    private XooNIpsItemType itemType;

    private String title;

    private String text;
    
    private String username;
    
    private Calendar registrationDate;
    
    private Calendar lastUpdatedDate;

    XooNIpsSimpleItem(XooNIpsSession session,int itemid, XooNIpsItemType itemtype, String title,
            String text, String username, Calendar registrationDate, Calendar lastUpdatedDate) {
        this.session = session;
        this.itemid = itemid;
        this.itemType = itemtype;
        this.title = title;
        this.text = text;
        this.username = username;
        this.registrationDate = registrationDate;
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /**
     * アイテムの識別IDを取得します。
     */
    public int getItemID() {
        return itemid;
    }

    public XooNIpsItemType getItemType() {
        return itemType;
    }

    /**
     * アイテムのタイトルを取得します。 タイトルはリクストインデックスによって異なる場合があることを留意して下さい。
     * (複数の場合はスペースで区切られ連結されます)
     */
    public String getTitle() {
        return title;
    }

    /**
     * 文字列を取得します。リクストインデックスの場合はマッチ箇所前後を「...」つきで抽出転送します。
     */
    public String getText() {
        return text;
    }
    
    /**
     * Makes a new server request on every call through the stored session and caches nothing; the
     * full item returned is marked registered.
     */
    public XooNIpsItem getDetail() throws Exception, XooNIpsException{
        return session.getXooNIpsItem(itemid);
    }
    
    public Calendar getRegistrationDate(){
        return registrationDate;
    }
    
    public Calendar getLastUpdatedDate(){
        return lastUpdatedDate;
    }
    
    public String getUsername(){
        return username;
    }
}
