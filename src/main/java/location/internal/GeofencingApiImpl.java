/*
 * Empty final implementation of GeofencingApi that declares no members of its own.
 */
package location.internal;

import location.GeofencingApi;

public final class GeofencingApiImpl implements GeofencingApi {
}
