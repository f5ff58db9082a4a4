/*
 * Builds a preference tree from XML pull-parser events. Each start tag creates a preference from
 * the element name, attaches it to the element on top of a stack and is then pushed; each end tag
 * pops. The first element becomes the returned root. Parse and I/O errors are rethrown as
 * InflateException, and the parser is closed on every path.
 */
package zte.com.cn.camera.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds a preference tree from an XML resource whose elements are named after the classes of
 * this package (PreferenceGroup, ListPreference, IconListPreference). Only groups have children.
 */
public class PreferenceInflater {
    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    /**
     * Returns the root element of the XML.
     */
    public CameraPreference inflate(int xmlId) {
        XmlResourceParser parser = mContext.getResources().getXml(xmlId);
        try {
            ArrayList<CameraPreference> stack = new ArrayList<CameraPreference>();
            CameraPreference root = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference pref = create(parser.getName(), parser);
                    // An empty stack means this start tag is the outermost element, so it becomes
                    // the root instead of a child.
                    if (stack.isEmpty()) {
                        root = pref;
                    } else {
                        CameraPreference parent = stack.get(stack.size() - 1);
                        // An element nested inside a ListPreference or IconListPreference fails
                        // here, with the parser's position in the message.
                        if (!(parent instanceof PreferenceGroup)) {
                            throw new InflateException(parser.getPositionDescription()
                                    + ": only a PreferenceGroup can have children");
                        }
                        ((PreferenceGroup) parent).addChild(pref);
                    }
                    // Leaves are pushed too, so each END_TAG pop matches its own start tag and the
                    // stack depth follows the XML nesting.
                    stack.add(pref);
                } else if (type == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                }
            }
            // Null when the XML has no elements at all.
            return root;
        } catch (XmlPullParserException e) {
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(e);
        } finally {
            parser.close();
        }
    }

    // The parser is also the attribute set of the current element.
    private CameraPreference create(String name, XmlResourceParser attrs) {
        // Names are matched exactly, with no package prefix.
        if ("PreferenceGroup".equals(name)) {
            return new PreferenceGroup(mContext, attrs);
        } else if ("ListPreference".equals(name)) {
            return new ListPreference(mContext, attrs);
        } else if ("IconListPreference".equals(name)) {
            return new IconListPreference(mContext, attrs);
        }
        // Any other element name stops the whole inflation.
        throw new InflateException(attrs.getPositionDescription() + ": unknown preference " + name);
    }
}
