/*
 * Describes the conference item type: its English field labels, the fixed choices for the
 * presentation type field, and that the author field takes several values. Field keys and labels
 * come from one static table. The first constructor call turns it into a key lookup and an ordered
 * label list shared by all instances. The option, hasOptions and isMultiple overrides answer only
 * for their own field and pass every other key to the superclass.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsException;
import jp.quadevex.xoonips.XooNIpsItemType;

public class ConferenceItemType extends XooNIpsItemType {
    /**
     * Key-to-label lookup filled from field_info on first construction, so it stays null until an
     * instance exists.
     */
    private static Map map = null;
    /**
     * Labels in table order; display_names[3] is "Presentation Title", the label this type gives
     * the "titles" key.
     */
    private static String[] display_names = null;
    /**
     * Each row is {key, label}; the row order fixes the order of getDisplayNames.
     */
    private static String[][] field_info = {
        {"item_id",                    "Item ID",               },
        {"itemtype",                   "Item type ID",          },
        {"username",                   "Contributor",           },
        {"titles",                     "Presentation Title",    },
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
        {"detail_field.conference_id", "Item ID",               },
        {"detail_field.presentation_type",
                                "Presentation Type",            },
        {"detail_field.author",        "Author",                },
        {"detail_field.conference_title","Conference Title",    },
        {"detail_field.place",         "Place",                 },
        {"detail_field.abstract",      "Abstract",              },
        {"detail_field.conference_from","Date(From)",           },
        {"detail_field.conference_to", "Date(To)",              },
        {"detail_field.attachment_dl_limit",
                                "Download Limitation",          },
        {"detail_field.attachment_dl_notify",
                                "Download Notification",        },
        {"detail_field.conference_file",
                                "Presentation File",            },
        {"detail_field.conference_paper",
                                "Conference Paper",             },
    };
    /**
     * Key checked by isMultiple.
     */
    private static final String FIELD_AUTHOR = "detail_field.author";

    public ConferenceItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

        // The tables are static, so this guard builds them once, and each later constructor skips
        // both loops.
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
        // The key is compared with equals on fieldName, so a null field name throws a
        // NullPointerException before the superclass is reached.
        if (fieldName.equals("detail_field.presentation_type")){
            // Stored codes. They line up by index with the labels from getOptionDisplayNames, so
            // code 2 "illustrator" shows as "Illustrator". A new array is built on each call.
            return new String[] {"powerpoint", "pdf", "illustrator","other"};
        }
        return super.getOptionNames(fieldName);
    }

    public String[] getOptionDisplayNames(String fieldName) {
        // Must list the same choices in the same order as getOptionNames, or codes and labels pair
        // up wrongly.
        if (fieldName.equals("detail_field.presentation_type")) {
            return new String[] {"PowerPoint", "PDF", "Illustrator", "Other"};
        }
        return super.getOptionDisplayNames(fieldName);
    }

    public boolean hasOptions(String fieldName) throws XooNIpsException {
        // Reports true for the one field that has options here; the superclass decides for every
        // other key.
        if(fieldName.equals("detail_field.presentation_type")){
            return true;
        }
        return super.hasOptions(fieldName);
    }

    public String[] getDisplayNames() {
        // The shared static array is returned, not a copy.
        return display_names;
    }

    public String getDisplayName(String fieldName) {
        // Returns null when fieldName is not a key in field_info.
        return (String) map.get(fieldName);
    }

    public boolean isMultiple(String fieldName) throws XooNIpsException {
        // Only the author field is marked multi-valued here; other keys get the superclass answer.
        if (fieldName.equals(FIELD_AUTHOR)) {
            return true;
        }
        return super.isMultiple(fieldName);
    }
}
