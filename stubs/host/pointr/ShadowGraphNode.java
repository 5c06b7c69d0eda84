// Stand-in for the native side of GraphNode in libmultiplatform: a node of a site's walkable graph
// (NativeCore.Feature of kind "node") and its transition, serialized as JSON.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.TransitionInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

@Implements(className = "com.brabevel.core.wayfinding.model.GraphNode", isInAndroidSdk = false)
public class ShadowGraphNode extends ShadowPTRFeature {

    private static NativeCore.Transition transition(CppSharedPtr ptr) {
        NativeCore.Transition transition = feature(ptr).transition;
        return transition == null ? new NativeCore.Transition() : transition;
    }

    /** A type code as words: "escalator_up" reads "Escalator up". */
    @Implementation
    protected static String getUserFriendlyTransitionString(String typeCode, boolean shouldLocalize) {
        String words = typeCode.replace('_', ' ').replace('-', ' ').trim();
        return words.isEmpty() ? "" : words.substring(0, 1).toUpperCase(Locale.ROOT) + words.substring(1).toLowerCase(Locale.ROOT);
    }

    @Implementation
    protected static CppSharedPtr deserialize0(String serializedGraphNode) {
        try {
            JSONObject o = new JSONObject(serializedGraphNode);
            NativeCore.Feature node = new NativeCore.Feature("node");
            node.fid = o.getString("fid");
            node.typeCode = o.getString("type");
            node.lat = o.getDouble("lat");
            node.lon = o.getDouble("lon");
            node.transition = NativeCore.Transition.parse(o.optJSONObject("transition"));
            return NativeCore.handle(node);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a graph node: " + serializedGraphNode, e);
        }
    }

    @Implementation
    protected boolean isTransition0(CppSharedPtr cppSharedPtrGraphNode) {
        return feature(cppSharedPtrGraphNode).transition != null;
    }

    @Implementation
    protected String getTransitionGroupId0(CppSharedPtr cppSharedPtrGraphNode) {
        return transition(cppSharedPtrGraphNode).groupId;
    }

    @Implementation
    protected String getTransitionName0(CppSharedPtr cppSharedPtrGraphNode) {
        return transition(cppSharedPtrGraphNode).name;
    }

    @Implementation
    protected double getTravelTime0(CppSharedPtr cppSharedPtrGraphNode) {
        return transition(cppSharedPtrGraphNode).travelTime;
    }

    @Implementation
    protected boolean isAccessible0(CppSharedPtr cppSharedPtrGraphNode) {
        return transition(cppSharedPtrGraphNode).accessible;
    }

    @Implementation
    protected boolean isComfortable0(CppSharedPtr cppSharedPtrGraphNode) {
        return transition(cppSharedPtrGraphNode).comfortable;
    }

    @Implementation
    protected TransitionInfo getTransitionInfo0(CppSharedPtr cppSharedPtrGraphNode) {
        return new TransitionInfo(NativeCore.handle(transition(cppSharedPtrGraphNode)));
    }

    @Implementation
    protected String serialize0(CppSharedPtr cppSharedPtrGraphNode) {
        NativeCore.Feature node = feature(cppSharedPtrGraphNode);
        try {
            return new JSONObject().put("fid", node.fid).put("type", node.typeCode).put("lat", node.lat).put("lon", node.lon)
                    .put("transition", node.transition == null ? null : node.transition.toJson()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean isEqual0(CppSharedPtr cppSharedPtrGraphNode, CppSharedPtr cppSharedPtrGraphNode2) {
        return feature(cppSharedPtrGraphNode).fid.equals(feature(cppSharedPtrGraphNode2).fid);
    }
}
