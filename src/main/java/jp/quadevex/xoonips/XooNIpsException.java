package jp.quadevex.xoonips;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * An error of this library or of the server. One made from a server fault holds one message per
 * fault, with the fault's code: 101 when the session is unknown or timed out, 103 when there is no
 * such index.
 */
public class XooNIpsException extends Exception {
    private Vector codes = new Vector();

    public XooNIpsException(String message) {
        super(message);
    }

    /**
     * The fault's text becomes the message and its code the code of that message.
     */
    public static XooNIpsException extractXooNIpsServerError(XmlRpcException xre) {
        XooNIpsException xne = new XooNIpsException(xre.getMessage());
        xne.codes.add(new Integer(xre.code));
        return xne;
    }

    /**
     * 0 for an error of this library, which carries no server message.
     */
    public int countMessage() {
        return codes.size();
    }

    public int getCode(int i) {
        return ((Integer) codes.get(i)).intValue();
    }
}
