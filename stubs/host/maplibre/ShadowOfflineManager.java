// Stand-in for libmaplibre's offline database (OfflineManager's natives): it keeps the regions it is
// asked to create in memory, one database for each app's files directory, and hands them back
// through MapLibre's own callbacks.
package host.maplibre;

import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionDefinition;
import org.maplibre.android.storage.FileSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Regions live only in a static in-memory map for the life of the process, not in a database file,
 * and each one is keyed by its app's files directory.
 */
@Implements(className = "org.maplibre.android.offline.OfflineManager", isInAndroidSdk = false)
public class ShadowOfflineManager {

    private static final Map<String, List<OfflineRegion>> databases = new HashMap<>();
    private static long nextId = 1;

    /** The database of the running app: its files directory is its own. */
    private static List<OfflineRegion> regions() {
        return databases.computeIfAbsent(RuntimeEnvironment.getApplication().getFilesDir().getPath(), path -> new ArrayList<>());
    }

    @Implementation
    protected synchronized void listOfflineRegions(FileSource fileSource, OfflineManager.ListOfflineRegionsCallback callback) {
        callback.onList(regions().toArray(new OfflineRegion[0]));
    }

    @Implementation
    protected synchronized void getOfflineRegion(FileSource fileSource, long regionID, OfflineManager.GetOfflineRegionCallback callback) {
        for (OfflineRegion region : regions()) {
            if (region.getId() == regionID) {
                callback.onRegion(region);
                return;
            }
        }
        callback.onRegionNotFound();
    }

    @Implementation
    protected synchronized void createOfflineRegion(FileSource fileSource, OfflineRegionDefinition definition, byte[] metadata,
            OfflineManager.CreateOfflineRegionCallback callback) {
        OfflineRegion region = ReflectionHelpers.callConstructor(OfflineRegion.class,
                ClassParameter.from(long.class, 0L), ClassParameter.from(FileSource.class, fileSource),
                ClassParameter.from(long.class, nextId++), ClassParameter.from(OfflineRegionDefinition.class, definition),
                ClassParameter.from(byte[].class, metadata));
        regions().add(region);
        callback.onCreate(region);
    }

    @Implementation
    protected synchronized void nativeResetDatabase(OfflineManager.FileSourceCallback callback) {
        for (OfflineRegion region : regions()) ((ShadowOfflineRegion) Shadow.extract(region)).stop();
        regions().clear();
        if (callback != null) callback.onSuccess();
    }
}
