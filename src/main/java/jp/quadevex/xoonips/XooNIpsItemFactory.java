/*
 * Chooses the item class for an item type by its type name. A registered subclass is loaded
 * through reflection and built with its one-argument constructor; otherwise a plain XooNIpsItem is
 * returned. A shared instance is created lazily by instance().
 */
package jp.quadevex.xoonips;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class XooNIpsItemFactory 
{
	private static XooNIpsItemFactory factory = null;
	private Hashtable class_name_hash        = new Hashtable();
	
	public XooNIpsItemFactory() {
		class_name_hash.put("xnpconference", "jp.quadevex.xoonips.XooNIpsConferenceItem");
		class_name_hash.put("xnppaper",      "jp.quadevex.xoonips.XooNIpsPaperItem");
	}
	
	public static XooNIpsItemFactory instance() {
		if (factory == null) {
			factory = new XooNIpsItemFactory();
		}
		return factory;
	}
	
	/**
	 * Creates an instance of the item class registered for the type's name,
	 * or a plain XooNIpsItem if none is registered.
	 */
	public XooNIpsItem create(XooNIpsItemType type) throws ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, InvocationTargetException, NoSuchMethodException, InstantiationException
    {
        // A null type name makes Hashtable.containsKey throw NullPointerException.
        String aTypeName = type.getTypeName();
        if (class_name_hash.containsKey(aTypeName)) {
            
            Class clazz = Class.forName((String)class_name_hash.get(aTypeName));
            // The lookup needs a public constructor whose only parameter is XooNIpsItemType, as
            // XooNIpsConferenceItem declares; otherwise NoSuchMethodException is thrown.
            Constructor constructor = clazz.getConstructor(new Class[]{XooNIpsItemType.class
																      });
            Object object = constructor.newInstance(new Object[]{
            	type
            });
            return (XooNIpsItem)object;
        }
		return new XooNIpsItem(type);
	}
}
