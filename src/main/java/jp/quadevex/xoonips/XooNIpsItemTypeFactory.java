/*
 * Builds item-type objects from a type name: the constructor fills a table mapping names such as
 * "xnpbook" to class names, instance() lazily creates one shared factory on its first call, and
 * create() looks up the name, loads that class and calls its (int, String, String, String)
 * constructor by reflection.
 */
package jp.quadevex.xoonips;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class XooNIpsItemTypeFactory {
	private static XooNIpsItemTypeFactory factory = null;
	private Hashtable class_name_hash = new Hashtable();

	public XooNIpsItemTypeFactory(){
		class_name_hash.put("xnpbook", "jp.quadevex.xoonips.itemtype.BookItemType");
		class_name_hash.put("xnpconference", "jp.quadevex.xoonips.itemtype.ConferenceItemType");
		class_name_hash.put("xnpdata", "jp.quadevex.xoonips.itemtype.DataItemType");
		class_name_hash.put("xnpfiles", "jp.quadevex.xoonips.itemtype.FilesItemType");
		class_name_hash.put("xnpmemo", "jp.quadevex.xoonips.itemtype.MemoItemType");
		class_name_hash.put("xnpmodel", "jp.quadevex.xoonips.itemtype.ModelItemType");
		class_name_hash.put("xnppaper", "jp.quadevex.xoonips.itemtype.PaperItemType");
		class_name_hash.put("xnppresentation", "jp.quadevex.xoonips.itemtype.PresentationItemType");
		class_name_hash.put("xnpsimulator", "jp.quadevex.xoonips.itemtype.SimulatorItemType");
		class_name_hash.put("xnpstimulus", "jp.quadevex.xoonips.itemtype.StimulusItemType");
		class_name_hash.put("xnptool", "jp.quadevex.xoonips.itemtype.ToolItemType");
		class_name_hash.put("xnpurl", "jp.quadevex.xoonips.itemtype.UrlItemType");
	}

	public static XooNIpsItemTypeFactory instance(){
		if (factory==null){
			factory = new XooNIpsItemTypeFactory();
		}
		return factory;
	}
	
	public XooNIpsItemType create(int typeid, String aTypeName, String aTitle,String description)
			throws ClassNotFoundException, IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
		// A name missing from the table is reported as ClassNotFoundException, the same exception
		// a listed but unloadable class gives.
		if (class_name_hash.containsKey(aTypeName)){
			Class clazz = Class.forName( (String)class_name_hash.get(aTypeName)); 
			// These types must match a public constructor exactly; Integer.TYPE stands for
			// primitive int, so typeid is boxed below and unboxed again by newInstance.
			Class[] cs = new Class[4];
			cs[0] = Integer.TYPE;
			cs[1] = String.class;
			cs[2] = String.class;
			cs[3] = String.class;
			Constructor constructor = clazz.getConstructor(cs);
			Object object = constructor.newInstance( new Object[] { new Integer(typeid), aTypeName, aTitle,description});
			// The cast throws ClassCastException if the listed class is not an XooNIpsItemType.
			return (XooNIpsItemType)object;
		}else{
			throw new ClassNotFoundException("unknown item type name:"+aTypeName);
		}
	}

}
