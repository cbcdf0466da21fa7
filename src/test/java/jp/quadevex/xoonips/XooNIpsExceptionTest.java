/*
 * Checks that a fault with code 101 becomes a XooNIpsException holding one message with that code
 * and text, and that an exception built from local text holds none.
 */
package jp.quadevex.xoonips;

import static org.junit.Assert.assertEquals;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.Test;

public class XooNIpsExceptionTest {
    @Test
    public void faultGivesItsCodeAndText() {
        XooNIpsException xne = XooNIpsException.extractXooNIpsServerError(new XmlRpcException(101, "session timed out"));
        assertEquals(1, xne.countMessage());
        assertEquals(101, xne.getCode(0));
        assertEquals("session timed out", xne.getMessage());
        assertEquals(0, new XooNIpsException("local").countMessage());
    }
}
