// Stand-in for the native side of TransitionInfo in libmultiplatform: a lift, stairs or other way
// between levels (NativeCore.Transition), serialized as JSON.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each transition as a NativeCore.Transition behind the handle that NativeCore.handle
 * returns; the getters read its fields back through NativeCore.target, serialize0 writes its JSON,
 * deserialize0 parses JSON and turns malformed input into IllegalArgumentException, and isEqual0
 * defers to Transition.same.
 */
@Implements(className = "com.brabevel.core.wayfinding.model.TransitionInfo", isInAndroidSdk = false)
public class ShadowTransitionInfo {

    private static NativeCore.Transition transition(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected static CppSharedPtr createTransitionInfo0(String typeCode, String name, String groupId, double travelTime,
            boolean isAccessible, boolean isComfortable) {
        NativeCore.Transition t = new NativeCore.Transition();
        t.typeCode = typeCode;
        t.name = name;
        t.groupId = groupId;
        t.travelTime = travelTime;
        t.accessible = isAccessible;
        t.comfortable = isComfortable;
        return NativeCore.handle(t);
    }

    @Implementation
    protected static CppSharedPtr deserialize0(String serializedTransitionInfo) {
        try {
            return NativeCore.handle(NativeCore.Transition.parse(new JSONObject(serializedTransitionInfo)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a transition: " + serializedTransitionInfo, e);
        }
    }

    @Implementation
    protected String getTypeCode0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).typeCode;
    }

    @Implementation
    protected String getName0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).name;
    }

    @Implementation
    protected String getGroupId0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).groupId;
    }

    @Implementation
    protected double getTravelTime0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).travelTime;
    }

    @Implementation
    protected boolean isAccessible0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).accessible;
    }

    @Implementation
    protected boolean isComfortable0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).comfortable;
    }

    /** The site data holds one language: the name as it stands. */
    @Implementation
    protected String getLocalizedName0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).name;
    }

    @Implementation
    protected String serialize0(CppSharedPtr cppSharedPtr) {
        return transition(cppSharedPtr).toJson().toString();
    }

    @Implementation
    protected boolean isEqual0(CppSharedPtr cppSharedPtr, CppSharedPtr otherCppSharedPtr) {
        return transition(cppSharedPtr).same(transition(otherCppSharedPtr));
    }
}
