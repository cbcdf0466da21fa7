/*
 * Describes the presentation item type: its English field labels and the six allowed presentation
 * formats. The constructor converts one static {key, label} table into a shared map and an ordered
 * label array, doing so only on the first construction. The three option methods recognise only
 * detail_field.presentation_type and hand every other key to the superclass. Their answers must
 * agree: hasOptions true, plus two parallel arrays of codes and labels.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsException;
import jp.quadevex.xoonips.XooNIpsItemType;

public class PresentationItemType extends XooNIpsItemType {
    /**
     * Lookup from key to label, created by the first constructor call and shared by all instances.
     */
    private static Map map = null;
    /**
     * Same order and length as field_info, so label i belongs to row i.
     */
    private static String[] display_names = null;
    /**
     * Row layout {key, label}. Keys must not repeat, since the map keeps only the last label for a
     * key.
     */
    private static String[][] field_info = {
        {"item_id",                    "Item ID",               },
        {"itemtype",                   "Item type ID",          },
        {"username",                   "Contributor",           },
        {"titles",                     "Title",                 },
        {"keywords",                   "Free Keywords",         },
        {"comment",                    "Comment",               },
        {"ext_id",                     "ID",                    },
        {"last_modified_date",         "Last Modified Date",    },
        {"registration_date",          "Creation Date",         },
        {"creation_date",              "Date",                  },
        {"lang",                       "Language",              },
        {"url",                        "URL",                   },
        {"indexes",                    "Index",                 },
        {"related_to",                 "Related to",            },
        {"detail_field.presentation_id", "Item ID",             },
        {"detail_field.presentation_type",
                                "Presentation type",            },
        {"detail_field.creator",       "Creator",               },
        {"detail_field.use_cc",        "Use Creative Commons",  },
        {"detail_field.cc_commercial_use",
                                "Allow commercial uses",        },
        {"detail_field.cc_modification",
                                "Allow modifications",          },
        {"detail_field.rights",        "Rights",                },
        {"detail_field.readme",        "Readme",                },
        {"detail_field.attachment_dl_limit",
                                "Download Limitation",          },
        {"detail_field.attachment_dl_notify",
                                "Download Notification",        },
        {"detail_field.presentation_file",
                                "Presentation File",            },
        {"detail_field.preview", "Preview",                     },
    };

    public PresentationItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

        // Static tables need building once; the null test skips the loops for every later
        // instance.
        if (map == null) {
            map = new Hashtable<String, String>();
            for (int i = 0; i < field_info.length; i++) {
                map.put(field_info[i][0], field_info[i][1]);
            }
        }
        if (display_names == null) {
            display_names = new String[field_info.length];
            for (int i = 0; i < field_info.length; i++) {
                display_names[i] = field_info[i][1];
            }
        }
    }

    public String[] getOptionNames(String fieldName) {
        // equals is called on fieldName, so a null argument throws a NullPointerException.
        if (fieldName.equals("detail_field.presentation_type")){
            // Six stored codes. They pair by index with getOptionDisplayNames, so "justsystem" at
            // index 2 shows as "JustSystem".
            return new String[] {"powerpoint", "lotus", "justsystem", "html", "pdf", "other"};
        }
        return super.getOptionNames(fieldName);
    }

    public String[] getOptionDisplayNames(String fieldName) {
        // Must list the same six choices in the same order as getOptionNames.
        if (fieldName.equals("detail_field.presentation_type")) {
            return new String[] {"PowerPoint", "Lotus", "JustSystem", "HTML", "PDF", "Other" };
        }
        return super.getOptionDisplayNames(fieldName);
    }

    public boolean hasOptions(String fieldName) throws XooNIpsException {
        // True for presentation_type only; any other field is left to the superclass.
        if(fieldName.equals("detail_field.presentation_type")){
            return true;
        }
        return super.hasOptions(fieldName);
    }

    public String[] getDisplayNames() {
        // Callers share this one array, so any change they make is seen by all instances.
        return display_names;
    }

    public String getDisplayName(String fieldName) {
        // Returns null for a key not in field_info.
        return (String) map.get(fieldName);
    }
}
