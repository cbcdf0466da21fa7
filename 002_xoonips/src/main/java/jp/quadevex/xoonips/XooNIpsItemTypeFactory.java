package jp.quadevex.xoonips;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Maps item type names to the classes that implement them and builds those classes by reflection.
 */
public class XooNIpsItemTypeFactory {

    private static XooNIpsItemTypeFactory factory = null;
    private Hashtable class_name_hash;

    public XooNIpsItemTypeFactory() {
        class_name_hash = new Hashtable();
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

    /**
     * Created lazily on the first call and reused after that. The public constructor still allows
     * separate instances with their own tables.
     */
    public static XooNIpsItemTypeFactory instance() {
        if (factory == null) {
            factory = new XooNIpsItemTypeFactory();
        }
        return factory;
    }

    public XooNIpsItemType create(int itid, String itname, String title, String desc)
            throws java.lang.ClassNotFoundException, java.lang.IllegalArgumentException,
            java.lang.InstantiationException, java.lang.IllegalAccessException,
            InvocationTargetException, java.lang.SecurityException,
            java.lang.NoSuchMethodException {
        // Names are matched exactly, so an unlisted name fails here without loading any class.
        // Every listed class must be on the classpath with a public constructor of this exact
        // signature, otherwise forName or getConstructor throws.
        if (class_name_hash.containsKey(itname)) {
            // item type classes are instantiated through their (int, String, String, String) constructor
            Class it_class = java.lang.Class.forName((String) class_name_hash.get(itname));
            java.lang.reflect.Constructor constr = it_class.getConstructor(new Class[] {Integer.TYPE,
                java.lang.String.class, java.lang.String.class, java.lang.String.class});
            return (XooNIpsItemType) constr.newInstance(new Object[] {new Integer(itid), itname,
                    title, desc});
        } else {
            throw new ClassNotFoundException("unknown item type name:" + itname);
        }
    }
}
