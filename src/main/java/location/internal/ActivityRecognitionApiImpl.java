/*
 * Empty final implementation of ActivityRecognitionApi that declares no members of its own.
 */
package location.internal;

import location.ActivityRecognitionApi;

public final class ActivityRecognitionApiImpl implements ActivityRecognitionApi {
}
