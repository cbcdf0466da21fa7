/*
 * Builds RPC item objects by type name. A table maps each known type name to a fully qualified
 * class name; that class is loaded and constructed through reflection, and any other name gets a
 * plain XnpRpcItem. One create overload takes an id, uid, last-modified and registration dates and
 * a url, and the shorter one has none of these. Each overload looks for the subclass constructor
 * whose parameter list mirrors its own. A shared instance is created lazily by instance(), and
 * reflection failures reach the caller as the checked exceptions in the throws clauses.
 */
package jp.quadevex.xoonips;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Hashtable;

public class XnpRpcItemFactory 
{
	/**
	 * Created on the first instance() call and returned by every later one.
	 */
	private static XnpRpcItemFactory factory = null;
	/**
	 * Maps type-name strings to class-name strings; the raw Hashtable returns Object, so lookups
	 * cast the value to String.
	 */
	private Hashtable class_name_hash        = new Hashtable();
	
	public XnpRpcItemFactory() {
		// Both mapped classes extend XnpRpcItem and declare public constructors with both
		// parameter lists that create looks up, and each merges author detail fields.
		class_name_hash.put("xnpconference", "jp.quadevex.xoonips.XnpRpcConferenceItem");
		class_name_hash.put("xnppaper",      "jp.quadevex.xoonips.XnpRpcPaperItem");
	}
	
	public static XnpRpcItemFactory instance() {
		if (factory == null) {
			factory = new XnpRpcItemFactory();
		}
		return factory;
	}
	
	/**
	 * Creates an instance of the item class registered for the type name,
	 * or a plain XnpRpcItem if none is registered.
	 */
	public XnpRpcItem create(String       aTypeName,
	                         int          id,
	                         int          item_type_id,
	                         String       uid,
	                         String[]     titles,
	                         String[]     keywords,
	                         String       description,
	                         String       ext_id,
	                         Calendar     last_modified_data,
	                         Calendar     registration_date,
	                         String       creation_year,
	                         String       creation_month,
	                         String       creation_mday,
	                         String       lang,
	                         String       url,
	                         int[]        indexes,
	                         int[]        related_to,
	                         XnpRpcKeyValue[] detail_field) throws ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, InvocationTargetException, NoSuchMethodException, InstantiationException
    {
        // Type names must match a key exactly and case-sensitively; a null name makes
        // Hashtable.containsKey throw NullPointerException.
        if (class_name_hash.containsKey(aTypeName)) {
            
            // Class.forName throws ClassNotFoundException if the mapped class name cannot be
            // loaded.
            Class clazz = Class.forName((String)class_name_hash.get(aTypeName));
            // getConstructor matches public parameter types exactly and in order: int, int,
            // String, String[], String[], String, String, two Calendars, three Strings (creation year,
            // month and day), String, String, int[],
            // int[], XnpRpcKeyValue[]. Any difference in that order throws NoSuchMethodException.
            Constructor constructor = clazz.getConstructor(new Class[]{int.class,
                                                                       int.class,
                                                                       String.class,
                                                                       String[].class,
                                                                       String[].class,
                                                                       String.class,
                                                                       String.class,
                                                                       Calendar.class,
                                                                       Calendar.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       int[].class,
                                                                       int[].class,
                                                                       XnpRpcKeyValue[].class
																      });
            // The ints are boxed as Integer, and newInstance unwraps them for the int parameters.
            // Arguments must follow the same order as the Class array above, and an exception
            // thrown inside the constructor arrives wrapped in InvocationTargetException.
            Object object = constructor.newInstance(new Object[]{
            	new Integer(id),
                new Integer(item_type_id),
            	uid, 
                titles,
                keywords,
                description,
                ext_id,
                last_modified_data,
                registration_date,
                creation_year,
                creation_month,
                creation_mday,
                lang,
                url,
                indexes,
                related_to,
                detail_field 
            });
            // The cast holds for both mapped classes because they extend XnpRpcItem; a registered
            // class that did not would throw ClassCastException here.
            return (XnpRpcItem)object;
        }
		// Any name other than the two keys falls through to the base class, so no subclass author
		// merging takes place.
		return new XnpRpcItem(id, 
		                      item_type_id, 
		                      uid, 
		                      titles, 
		                      keywords, 
		                      description, 
		                      ext_id, 
		                      last_modified_data, 
		                      registration_date, 
		                      creation_year, 
		                      creation_month, 
		                      creation_mday, 
		                      lang, 
		                      url, 
		                      indexes, 
		                      related_to, 
		                      detail_field);
	}
	
	/**
	 * Creates a new (unregistered) instance of the item class registered for
	 * the type name, or a plain XnpRpcItem if none is registered.
	 */
	public XnpRpcItem create(String       aTypeName,
	                         int          item_type_id,
	                         String[]     titles,
	                         String[]     keywords,
	                         String       description,
	                         String       ext_id,
	                         String       creation_year,
	                         String       creation_month,
	                         String       creation_mday,
	                         String       lang,
	                         int[]        indexes,
	                         int[]        related_to,
	                         XnpRpcKeyValue[] detail_field) throws ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, InvocationTargetException, NoSuchMethodException, InstantiationException
    {
        // Same lookup as the longer overload, but the constructor sought has no id, uid, date or
        // url parameters, which matches the second constructor of each mapped class.
        if (class_name_hash.containsKey(aTypeName)) {
            Class clazz = Class.forName((String)class_name_hash.get(aTypeName));
            // Parameter types must match in order: int, String[], String[], String, String,
            // three Strings (creation year, month and day), String, int[], int[], XnpRpcKeyValue[].
            Constructor constructor = clazz.getConstructor(new Class[]{int.class,
                                                                       String[].class,
                                                                       String[].class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       String.class,
                                                                       int[].class,
                                                                       int[].class,
                                                                       XnpRpcKeyValue[].class
																      });
            // Only item_type_id needs boxing here; the order must match the Class array just
            // above.
            Object object = constructor.newInstance(new Object[]{
                new Integer(item_type_id),
                titles,
                keywords,
                description,
                ext_id,
                creation_year,
                creation_month,
                creation_mday,
                lang,
                indexes,
                related_to,
                detail_field 
            });
            return (XnpRpcItem)object;

        }
		return new XnpRpcItem(item_type_id, 
		                      titles, 
		                      keywords, 
		                      description, 
		                      ext_id, 
		                      creation_year, 
		                      creation_month, 
		                      creation_mday, 
		                      lang, 
		                      indexes, 
		                      related_to, 
		                      detail_field);
	}
}
