// Stand-in for the indoor-maps native core (libmultiplatform): one core object per Pointr that the
// shadows in this package reach through the project's native methods. Handles (CppSharedPtr) stand
// for the core's objects; the core fetches its one site from the cloud (PointrCloud) through the
// Java NetworkService as the native side does, refuses every licence, and calls back into Java
// (Pointr.setState, the managers' listeners) where the native side would.
package host.pointr;

import com.brabevel.core.beacon.BeaconManager;
import com.brabevel.core.connectivity.NetworkService;
import com.brabevel.core.connectivity.PTRHttpMethod;
import com.brabevel.core.geofence.GeofenceEvent;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.GeofenceManager;
import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositioningManager;
import com.brabevel.core.management.UserManager;
import com.brabevel.core.management.models.DataType;
import com.brabevel.core.management.models.ErrorMessage;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.performance.PerformanceManager;
import com.brabevel.core.performance.PerformanceMeasurementParams;
import com.brabevel.core.performance.PerformanceMeasurementResult;
import com.brabevel.core.positioning.internal.interfaces.PositionDataSupplier;
import com.brabevel.core.positioning.model.CalculatedPosition;
import com.brabevel.core.positioning.model.PositionAware;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.sensor.SensorDataSupplierImpl;
import com.brabevel.core.site.SiteManager;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.DirectionMessageType;
import com.brabevel.core.wayfinding.model.LiveDirection;
import com.brabevel.core.wayfinding.model.LiveDirectionType;
import com.brabevel.core.wayfinding.model.Route;
import com.brabevel.core.wayfinding.session.RouteSession;
import com.brabevel.core.wayfinding.session.RouteSessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeCore {

    // ---- handles ----

    private static final Map<CppSharedPtr, Object> targets = Collections.synchronizedMap(new WeakHashMap<>());
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** A new native handle that stands for the given core object. */
    public static CppSharedPtr handle(Object target) {
        CppSharedPtr ptr = new CppSharedPtr(nextHandle.getAndIncrement());
        targets.put(ptr, target);
        return ptr;
    }

    /** The core object a handle stands for, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T target(CppSharedPtr ptr) {
        return ptr == null ? null : (T) targets.get(ptr);
    }

    // ---- the core object ----

    final Pointr pointr;
    final String version;
    volatile PointrParams params;
    volatile NetworkService network;
    final Store store = new Store();
    final List<Object> listeners = new CopyOnWriteArrayList<>();
    final Set<String> readySites = ConcurrentHashMap.newKeySet();
    final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "pointr-core");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Future<?> lastTask;
    private Content content;

    NativeCore(Pointr pointr, String version) {
        this.pointr = pointr;
        this.version = version;
    }

    /** setParams0: the core keeps its storage in the app's internal files path. */
    void setParams(PointrParams p) {
        params = p;
        store.open(new java.io.File(p.getInternalFilesPath(), "pointr-store.json"));
    }

    /** The core's key-value storage, kept in a file once the internal files path is known. */
    static final class Store {
        private final Map<String, String> values = new ConcurrentHashMap<>();
        private java.io.File file;

        synchronized void open(java.io.File file) {
            this.file = file;
            if (file.isFile()) {
                try {
                    JSONObject saved = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.putIfAbsent(key, saved.getString(key));
                    }
                } catch (java.io.IOException | JSONException e) {
                    throw new IllegalStateException("bad store " + file, e);
                }
            }
            save();
        }

        String get(String key) {
            return values.get(key);
        }

        synchronized void put(String key, String value) {
            values.put(key, value);
            save();
        }

        synchronized void remove(String key) {
            values.remove(key);
            save();
        }

        private void save() {
            if (file == null) return;
            try {
                java.nio.file.Files.write(file.toPath(), new JSONObject(values).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("store not written " + file, e);
            }
        }
    }

    /** Listeners added through a manager, of the given type. */
    <T> List<T> listeners(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object listener : listeners) {
            if (type.isInstance(listener)) found.add(type.cast(listener));
        }
        return found;
    }

    /** Reports a state to Java the way the native side does: through Pointr.setState(int). */
    void reportState(Pointr.State state) {
        try {
            Method setState = Pointr.class.getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            setState.invoke(pointr, state.getVal());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** startCppPointr0: checks the parameters, then validates the licence with the cloud. */
    void start() {
        sessionCount++;
        PointrParams p = params;
        if (p == null || p.getBaseUrl().isEmpty() || p.getClientIntIdentifier().isEmpty()) {
            reportState(Pointr.State.MISSING_BASE_URL_OR_CLIENT_IDENTIFIER);
            return;
        }
        if (p.getLicenseKey().isEmpty()) {
            reportState(Pointr.State.LICENSE_KEY_NOT_SET);
            return;
        }
        reportState(Pointr.State.VALIDATING);
        JSONObject body = new JSONObject();
        try {
            body.put("licenseKey", p.getLicenseKey());
            body.put("clientIdentifier", p.getClientIntIdentifier());
            body.put("appId", p.getAppId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Response response = http(PTRHttpMethod.Post, PointrCloud.VALIDATE_PATH, body.toString());
        if (response == null || (!response.success && response.status <= 0)) {
            reportState(Pointr.State.NO_INTERNET);
        } else {
            // The licence server refuses every key, so validation ends here.
            reportState(Pointr.State.FAILED_VALIDATION);
        }
    }

    void stop() {
        PositionDataSupplier s = supplier;
        if (s != null) s.stop();
        SensorDataSupplierImpl sensors = sensorSupplier;
        if (sensors != null) sensors.stop();
        reportState(Pointr.State.OFF);
    }

    /** useMockData0: the file the core reads its sites from instead of the cloud, or null. */
    static volatile java.io.File mockData;

    /** A site list or a site's content: from the mock data where there is some, else from the cloud. */
    Response fetch(String path) {
        java.io.File file = mockData;
        if (file == null || !file.isFile()) return http(PTRHttpMethod.Get, path, "");
        try {
            JSONObject root = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            if (path.equals(PointrCloud.SITES_PATH)) return new Response(true, root.toString(), 200);
            JSONArray sites = root.getJSONArray("sites");
            for (int i = 0; i < sites.length(); i++) {
                if (path.equals(PointrCloud.SITES_PATH + "/" + sites.getJSONObject(i).getString("fid"))) {
                    return new Response(true, sites.getJSONObject(i).toString(), 200);
                }
            }
            return new Response(false, "", 404);
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("bad mock data " + file, e);
        }
    }

    /** A request to the cloud through the Java NetworkService; null when there is no service. */
    Response http(int method, String path, String data) {
        NetworkService service = network;
        PointrParams p = params;
        if (service == null || p == null) return null;
        CppSharedPtr response = service.submitHttp(p.getBaseUrl() + path, method, data, Collections.emptyMap());
        return target(response);
    }

    /** Runs work on the core's thread, as the native side does for asynchronous calls. */
    void async(Runnable task) {
        lastTask = worker.submit(task);
    }

    void waitUntilDone() {
        Future<?> task = lastTask;
        if (task == null) return;
        try {
            task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    boolean isBusy() {
        Future<?> task = lastTask;
        return task != null && !task.isDone();
    }

    /**
     * The site content, fetched from the cloud on first use. The core has content only once it
     * runs, that is after a valid licence; before that it has none.
     */
    synchronized Content content() {
        if (pointr.getState() != Pointr.State.RUNNING) return Content.EMPTY;
        if (content == null) {
            Response response = fetch(PointrCloud.SITES_PATH);
            if (response == null || !response.success) return Content.EMPTY;
            content = Content.parse(response.body);
        }
        return content;
    }

    /**
     * loadDataForSite0: fetches a site's content (POIs, graph, geofences) from the cloud on the
     * core's thread and tells the DataManager, PoiManager and SiteManager listeners.
     */
    void loadSite(String fid) {
        async(() -> {
            Content c = content();
            Feature site = c.site(fid);
            if (site == null) return;
            Site javaSite = new Site(handle(site));
            Measurement management = new Measurement(Measurements.DATA_MANAGEMENT, fid, "", DataType.MapContent, true, "");
            Measurement download = new Measurement(Measurements.DATA_DOWNLOAD, fid, "", DataType.MapContent, true, "");
            Measurements.begin(management);
            for (DataManager.Listener l : listeners(DataManager.Listener.class)) {
                l.onDataManagerStartDataManagementForSite(javaSite, true);
                l.onDataManagerBeginProcessingDataForSite(javaSite, DataType.MapContent, true);
            }
            Measurements.begin(download);
            Response response = fetch(PointrCloud.SITES_PATH + "/" + fid);
            Measurements.end(download);
            boolean ok = response != null && response.success;
            if (ok) {
                try {
                    Feature loaded = Content.parseSite(new JSONObject(response.body));
                    synchronized (this) {
                        c.sites.set(c.sites.indexOf(site), loaded);
                    }
                } catch (JSONException e) {
                    ok = false;
                }
            }
            Measurements.end(management);
            List<ErrorMessage> errors = ok ? null : Collections.singletonList(new ErrorMessage("Site content could not be fetched"));
            if (ok) readySites.add(fid);
            for (DataManager.Listener l : listeners(DataManager.Listener.class)) {
                l.onDataManagerEndProcessingDataForSite(javaSite, DataType.MapContent, true, ok, errors);
                l.onDataManagerCompleteAllForSite(javaSite, ok, true, errors);
            }
            if (!ok) return;
            for (DataManager.Listener l : listeners(DataManager.Listener.class)) l.onDataManagerReadyForSite(javaSite);
            for (PoiManager.Listener l : listeners(PoiManager.Listener.class)) l.onPoiManagerChangedPoisForSite(javaSite);
            for (SiteManager.Listener l : listeners(SiteManager.Listener.class)) l.onSiteManagerDataChanged();
            for (BeaconManager.Listener l : listeners(BeaconManager.Listener.class)) {
                l.onBeaconManagerChangedUuids();
                l.onBeaconManagerChangedBeacons(javaSite);
            }
        });
    }

    /** The current copy of a site, building or level feature; content loads replace them. */
    Feature current(Feature f) {
        if (f == null || f.site == null) return f;
        Feature site = content().site(f.site.fid);
        if (site == null) return null;
        switch (f.kind) {
            case "site": return site;
            case "building": return Content.find(site.buildings, f.fid);
            case "level": {
                Feature building = Content.find(site.buildings, f.building.fid);
                return building == null ? null : building.level(f.index);
            }
            default: return f;
        }
    }

    /** The loaded site of a feature, or null while its content is not loaded. */
    Feature loadedSite(Feature f) {
        Feature site = current(f == null ? null : f.site);
        return site != null && readySites.contains(site.fid) ? site : null;
    }

    // ---- POIs ----

    /** The position the positioning manager holds now, or null. */
    volatile Feature position;

    /**
     * A position reaches the core (fed from outside or from the GPS): it becomes the current
     * position and the positioning listeners hear of it, and of a new level, on the core's thread.
     */
    void feedPosition(Feature fed) {
        Feature previous = position;
        position = fed;
        async(() -> {
            CalculatedPosition calculated = new CalculatedPosition(handle(fed));
            boolean newLevel = fed.level != null && (previous == null || previous.level == null
                    || !previous.level.fid.equals(fed.level.fid));
            for (PositioningManager.Listener l : listeners(PositioningManager.Listener.class)) {
                l.onPositioningManagerCalculatedPosition(calculated);
                if (newLevel) l.onPositioningManagerDetectedPositionLevelChange(new Level(handle(fed.level)));
            }
            for (Session session : sessions) follow(session, fed);
            crossGeofences(fed);
        });
    }

    /** A list of POIs handed out as a PoiContainer, with the position it was asked from, if any. */
    static final class PoiList {
        final List<Feature> pois;
        final Feature from;

        PoiList(List<Feature> pois, Feature from) {
            this.pois = pois;
            this.from = from;
        }

        /**
         * The POIs in groups, in their order: those of a group of the site data together, each
         * other one alone; with walking times in seconds from the position.
         */
        List<PoiGroup> groups() {
            List<PoiGroup> groups = new ArrayList<>();
            List<Feature> placed = new ArrayList<>();
            for (Feature poi : pois) {
                if (placed.contains(poi)) continue;
                PoiGroup group = null;
                for (PoiGroup g : poi.site.groups) if (g.pois.contains(poi)) group = g;
                PoiGroup found = group == null ? new PoiGroup(poi.name, poi.typeCode, "") : new PoiGroup(group.name, group.type, group.description);
                for (Feature p : pois) if (p == poi || (group != null && group.pois.contains(p))) found.pois.add(p);
                for (Feature p : found.pois) found.durations.add(from == null ? null : (int) Math.round(from.distanceTo(p) / WALKING_SPEED));
                placed.addAll(found.pois);
                groups.add(found);
            }
            return groups;
        }
    }

    /** POIs shown together, and their walking times in seconds (null where unknown). */
    static final class PoiGroup {
        final String name;
        final String type;
        final String description;
        final List<Feature> pois = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();

        PoiGroup(String name, String type, String description) {
            this.name = name;
            this.type = type;
            this.description = description;
        }
    }

    /**
     * POIs of a loaded site inside a site, building or level, of the given types (all when none
     * are given); with a name, only those of that name (ignoring case); with a search text, those
     * whose name or a keyword contains it.
     */
    List<Feature> pois(Feature scope, List<String> types, String name, String search) {
        List<Feature> found = new ArrayList<>();
        Feature site = loadedSite(scope);
        if (site == null) return found;
        for (Feature poi : site.pois) {
            if (scope.kind.equals("building") && (poi.building == null || !poi.building.fid.equals(scope.fid))) continue;
            if (scope.kind.equals("level") && (poi.building == null || !poi.building.fid.equals(scope.building.fid)
                    || poi.levelIndex() != scope.index)) continue;
            if (types != null && !types.isEmpty() && !types.contains(poi.typeCode)) continue;
            if (name != null && !poi.name.equalsIgnoreCase(name)) continue;
            if (search != null && !matches(poi, search)) continue;
            found.add(poi);
        }
        return found;
    }

    private static boolean matches(Feature poi, String search) {
        String text = search.toLowerCase(java.util.Locale.ROOT);
        if (poi.name.toLowerCase(java.util.Locale.ROOT).contains(text)) return true;
        for (String keyword : poi.keywords) {
            if (keyword.toLowerCase(java.util.Locale.ROOT).contains(text)) return true;
        }
        return false;
    }

    /** Nearest first from the current position; unchanged when there is none. */
    List<Feature> byDistance(List<Feature> pois) {
        Feature from = position;
        if (from != null) pois.sort(java.util.Comparator.comparingDouble(from::distanceTo));
        return pois;
    }

    // ---- configuration ----

    /** A configuration: sections (wayfinding, positioning, ...) of keys and values. */
    static final class Config {
        final Map<String, Map<String, Object>> sections = new ConcurrentHashMap<>();

        Map<String, Object> section(String name) {
            return sections.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
        }

        /** This configuration with another's values on top. */
        Config with(Config top) {
            Config merged = new Config();
            for (Config c : new Config[]{this, top}) {
                if (c == null) continue;
                for (Map.Entry<String, Map<String, Object>> e : c.sections.entrySet()) merged.section(e.getKey()).putAll(e.getValue());
            }
            return merged;
        }

        static Config parse(JSONObject o) throws JSONException {
            Config config = new Config();
            if (o == null) return config;
            for (java.util.Iterator<String> names = o.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject values = o.getJSONObject(name);
                for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.section(name).put(key, values.get(key));
                }
            }
            return config;
        }
    }

    /** A section of a configuration handed out to Java. */
    static final class Section {
        final Map<String, Object> values;

        Section(Map<String, Object> values) {
            this.values = values;
        }
    }

    /** Values set at runtime through updateRuntimeConfiguration; they override all the others. */
    final Config runtime = new Config();

    /** The global configuration: the cloud's, then the runtime values. */
    Config globalConfig() {
        return content().configuration.with(runtime);
    }

    /** A site's configuration: global, then the site's own, then the runtime values. */
    Config siteConfig(String siteId) {
        Feature site = content().site(siteId);
        return content().configuration.with(site == null ? null : site.configuration).with(runtime);
    }

    /** A building's configuration: its site's, then the building's own, then the runtime values. */
    Config buildingConfig(String buildingId) {
        for (Feature site : content().sites) {
            Feature building = Content.find(site.buildings, buildingId);
            if (building != null) {
                return content().configuration.with(site.configuration).with(building.configuration).with(runtime);
            }
        }
        return globalConfig();
    }

    void updateRuntime(Config diff) {
        for (Map.Entry<String, Map<String, Object>> e : diff.sections.entrySet()) runtime.section(e.getKey()).putAll(e.getValue());
        async(() -> {
            for (ConfigurationManager.Listener l : listeners(ConfigurationManager.Listener.class)) l.onConfigurationUpdate();
        });
    }

    // ---- position data supplier: GPS and beacons ----

    static final int OUTDOOR = 1;
    static final int INDOOR = 3;

    /** The Java position data supplier the core gets GPS fixes and beacons from. */
    volatile PositionDataSupplier supplier;

    /**
     * Positioning starts once the core runs: feature availability, which starts on RUNNING, reports
     * the device's features, and the core then starts its position data supplier.
     */
    private void startPositioning() {
        PositionDataSupplier s = supplier;
        if (s != null && pointr.getState() == Pointr.State.RUNNING) s.start();
        SensorDataSupplierImpl sensors = sensorSupplier;
        if (sensors != null && pointr.getState() == Pointr.State.RUNNING) sensors.start();
    }

    /** The Java sensor data supplier, started with positioning. */
    volatile SensorDataSupplierImpl sensorSupplier;
    /** The device's heading from its latest inertial data, radians from north (-π to π). */
    volatile double sensorHeading = ShadowPositioningTypes.INVALID_FLOAT;

    /** Inertial data: the heading from gravity and the magnetic field, else from the rotation vector. */
    void feedInertial(float[] acceleration, float[] magneticField, float[] rotationVector) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        if (acceleration != null && magneticField != null) {
            if (!android.hardware.SensorManager.getRotationMatrix(rotation, null, acceleration, magneticField)) return;
        } else if (rotationVector != null) {
            android.hardware.SensorManager.getRotationMatrixFromVector(rotation, rotationVector);
        } else {
            return;
        }
        sensorHeading = android.hardware.SensorManager.getOrientation(rotation, orientation)[0];
    }

    /** A GPS fix becomes an outdoor position, in the site it falls within (200 m) if any. */
    void feedGps(double lat, double lon, float accuracy, long timestamp) {
        Feature at = Feature.position(lat, lon, null, null, null);
        for (Feature site : content().sites) if (site.distanceTo(at) <= 200) at.site = site;
        at.positionType = OUTDOOR;
        at.heading = sensorHeading;
        at.accuracy = accuracy;
        at.timestamp = timestamp;
        feedPosition(at);
    }

    /** A ranged beacon of a loaded site puts the position at that beacon, indoors. */
    void feedBeacon(String uuid, int major, int minor, double distance) {
        String id = uuid.toLowerCase(java.util.Locale.ROOT) + ":" + major + ":" + minor;
        for (Feature site : content().sites) {
            if (!readySites.contains(site.fid)) continue;
            for (Feature beacon : site.beacons) {
                if (!beacon.fid.equals(id)) continue;
                Feature at = beacon.positionOf();
                at.positionType = INDOOR;
                at.heading = sensorHeading;
                at.accuracy = distance;
                at.timestamp = System.currentTimeMillis();
                feedPosition(at);
                return;
            }
        }
    }

    // ---- performance ----

    /** What a measurement is about; measurements with equal fields are the same process. */
    static final class Measurement {
        final String processName;
        final String siteId;
        final String buildingId;
        final DataType dataType;
        final boolean isOnline;
        final String stringData;

        Measurement(String processName, String siteId, String buildingId, DataType dataType, boolean isOnline, String stringData) {
            this.processName = processName;
            this.siteId = siteId;
            this.buildingId = buildingId;
            this.dataType = dataType;
            this.isOnline = isOnline;
            this.stringData = stringData;
        }

        String key() {
            return processName + "|" + siteId + "|" + buildingId + "|" + dataType + "|" + isOnline + "|" + stringData;
        }
    }

    /** The process-wide measurements the core takes, and the performance listeners. */
    static final class Measurements {
        static final String DATA_MANAGEMENT = "DataManagement";
        static final String DATA_DOWNLOAD = "DataDownload";
        static final List<PerformanceManager.Listener> listeners = new CopyOnWriteArrayList<>();
        private static final Map<String, Long> started = new ConcurrentHashMap<>();
        private static final Map<String, PerformanceMeasurementResult> results = new ConcurrentHashMap<>();

        static void begin(Measurement m) {
            started.put(m.key(), System.currentTimeMillis());
        }

        /** Ends a measurement and tells the listeners; one never begun ends with no duration. */
        static PerformanceMeasurementResult end(Measurement m) {
            long now = System.currentTimeMillis();
            Long start = started.remove(m.key());
            PerformanceMeasurementResult result = new PerformanceMeasurementResult(start == null ? now : start, start == null ? 0 : now - start);
            results.put(m.key(), result);
            PerformanceMeasurementParams params = new PerformanceMeasurementParams(handle(m));
            for (PerformanceManager.Listener l : listeners) l.onPerformanceManagerMeasurementEnd(params, result);
            return result;
        }

        static PerformanceMeasurementResult get(Measurement m) {
            PerformanceMeasurementResult result = results.get(m.key());
            return result == null ? new PerformanceMeasurementResult(0, 0) : result;
        }

        static void clear() {
            started.clear();
            results.clear();
        }
    }

    // ---- app state ----

    /** The app state the Java side reported (2 is in the foreground). */
    volatile int appState;
    volatile float batteryLevel;
    volatile int chargingStatus;

    // ---- system features ----

    // The numbers of SystemFeature and SystemFeatureState, which the native side shares.
    static final int LOCATION = 0x01, BLE = 0x02, LOCATION_PERMISSION = 0x03, BLUETOOTH_PERMISSION = 0x04;
    static final int ON = 0x03, OFF = 0x02, UNSUPPORTED = 0x06, CORRUPTED = 0x09, WHILE_IN_USE = 0x04,
            ALWAYS = 0x05, DENIED = 0x08, BLE_CORRUPTED = 0x0A;

    /** The last state reported for each system feature. */
    final Map<Integer, Integer> features = new ConcurrentHashMap<>();

    /**
     * The positioning service's state from the features: location permission, location services,
     * Bluetooth permission, Bluetooth, in that order; OK when none of them stands in the way.
     */
    PositioningTypes.PositioningServiceState serviceState() {
        Integer permission = features.get(LOCATION_PERMISSION);
        if (permission != null && permission == DENIED) return PositioningTypes.PositioningServiceState.PositioningServiceNotAuthorised;
        Integer location = features.get(LOCATION);
        if (location != null && location == OFF) return PositioningTypes.PositioningServiceState.PositioningServiceNotStarted;
        Integer btPermission = features.get(BLUETOOTH_PERMISSION);
        if (btPermission != null && btPermission == DENIED) return PositioningTypes.PositioningServiceState.PositioningServiceNotAuthorised;
        Integer ble = features.get(BLE);
        if (ble != null && (ble == CORRUPTED || ble == BLE_CORRUPTED)) return PositioningTypes.PositioningServiceState.PositioningServiceError;
        if (ble != null && ble == UNSUPPORTED) return PositioningTypes.PositioningServiceState.PositioningServiceUnsupportedHardware;
        if (ble != null && ble == OFF) return PositioningTypes.PositioningServiceState.PositioningServiceNoBluetooth;
        return PositioningTypes.PositioningServiceState.PositioningServiceOK;
    }

    /** A feature's state changed: the positioning listeners hear of a new service state. */
    void featureChanged(int feature, int state) {
        startPositioning();
        PositioningTypes.PositioningServiceState before = serviceState();
        features.put(feature, state);
        PositioningTypes.PositioningServiceState after = serviceState();
        if (after == before) return;
        async(() -> {
            for (PositioningManager.Listener l : listeners(PositioningManager.Listener.class)) {
                l.onPositioningManagerPositioningServiceStateChangedTo(after);
            }
        });
    }

    // ---- user, personas, analytics ----

    static final String PREFERRED_LANGUAGE = "core:preferredLanguage";
    static final String PERSONA = "core:persona";

    String preferredLanguage() {
        String stored = store.get(PREFERRED_LANGUAGE);
        if (stored != null) return stored;
        PointrParams p = params;
        return p == null ? "" : p.getPreferredLanguage();
    }

    void setPreferredLanguage(String language) {
        store.put(PREFERRED_LANGUAGE, language);
        async(() -> {
            for (UserManager.Listener l : listeners(UserManager.Listener.class)) l.onUserManagerPreferredLanguageUpdated(language);
        });
    }

    /**
     * The current persona: the one chosen before, else the one the params name, else the one the
     * app's selection callback picks, else the default.
     */
    Persona currentPersona() {
        List<Persona> personas = content().personas;
        if (personas.isEmpty()) return null;
        String pid = store.get(PERSONA);
        PointrParams p = params;
        if (pid == null && p != null && !p.getPersonaId().isEmpty()) pid = p.getPersonaId();
        if (pid == null && p != null && p.getPersonaSelectionListener() != null) {
            List<com.brabevel.core.management.models.Persona> offered = new ArrayList<>();
            for (Persona persona : personas) offered.add(new com.brabevel.core.management.models.Persona(handle(persona)));
            pid = p.getPersonaSelectionListener().onPersonaSelectionCallback(offered);
        }
        for (Persona persona : personas) {
            if (persona.pid.equals(pid)) {
                store.put(PERSONA, pid);
                return persona;
            }
        }
        for (Persona persona : personas) if (persona.isDefault) return persona;
        return personas.get(0);
    }

    /** Sessions: each start of the core counts one. */
    volatile int sessionCount;
    private long mapUseMillis;
    private long mapUseSince = -1;

    synchronized void setMapUseTimerActive(boolean active) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (mapUseSince >= 0) mapUseMillis += now - mapUseSince;
        mapUseSince = active ? now : -1;
    }

    synchronized long mapUseMillis() {
        return mapUseMillis + (mapUseSince >= 0 ? android.os.SystemClock.elapsedRealtime() - mapUseSince : 0);
    }

    /** Sends an analytics event to the cloud, as the core does with the events it records. */
    void analytics(String type, Object... keysAndValues) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) event.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http(PTRHttpMethod.Post, PointrCloud.ANALYTICS_PATH, event.toString());
    }

    // ---- geofences ----

    static final int GEOFENCE_ENTER = 1;
    static final int GEOFENCE_EXIT = 2;

    /** A geofence entered or left. */
    static final class GeofenceCrossing {
        final Feature geofence;
        final int type;
        final long timestamp = System.currentTimeMillis();

        GeofenceCrossing(Feature geofence, int type) {
            this.geofence = geofence;
            this.type = type;
        }
    }

    /** The geofences of the position's loaded site it has entered or left tell the listeners. */
    private void crossGeofences(Feature at) {
        Feature site = loadedSite(at);
        if (site == null) return;
        for (Feature geofence : site.geofences) {
            boolean inside = contains(geofence, at);
            if (inside == geofence.inside) continue;
            geofence.inside = inside;
            GeofenceEvent event = newGeofenceEvent(handle(new GeofenceCrossing(geofence, inside ? GEOFENCE_ENTER : GEOFENCE_EXIT)));
            for (GeofenceManager.Listener l : listeners(GeofenceManager.Listener.class)) l.onGeofenceManagerGeofenceEvent(event);
        }
    }

    /** On the geofence's level and inside its polygon (ray casting). */
    static boolean contains(Feature geofence, Feature at) {
        if (geofence.level != null && (at.level == null || !geofence.level.fid.equals(at.level.fid))) return false;
        double[][] polygon = geofence.polygon;
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double[] a = polygon[i];
            double[] b = polygon[j];
            if ((a[1] > at.lon) != (b[1] > at.lon)
                    && at.lat < (b[0] - a[0]) * (at.lon - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside;
        }
        return inside;
    }

    /** GeofenceEvent has only the constructor the native side calls. */
    private static GeofenceEvent newGeofenceEvent(CppSharedPtr crossing) {
        try {
            Constructor<GeofenceEvent> c = GeofenceEvent.class.getDeclaredConstructor(CppSharedPtr.class);
            c.setAccessible(true);
            return c.newInstance(crossing);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routes ----

    /** Walking speed the core assumes, in metres a second. */
    static final double WALKING_SPEED = 1.4;

    /** A route over the site's walkable graph: its points, length and directions. */
    static final class RoutePlan {
        Object source;
        Object destination;
        final List<Feature> points = new ArrayList<>();
        final List<Step> steps = new ArrayList<>();
        double length;
    }

    /** A direction of a route: what to do at a point and how far it is to the next one. */
    static final class Step {
        Feature point;
        DirectionMessageType type;
        String message;
        float turnAngle;
        float distance;
        Transition transition;
    }

    /** A lift, stairs or other way between levels that graph nodes of one group share. */
    static final class Transition {
        String typeCode = "";
        String name = "";
        String groupId = "";
        double travelTime;
        boolean accessible;
        boolean comfortable;

        static Transition parse(JSONObject o) throws JSONException {
            if (o == null) return null;
            Transition t = new Transition();
            t.typeCode = o.getString("type");
            t.name = o.getString("name");
            t.groupId = o.getString("group");
            t.travelTime = o.getDouble("travelTime");
            t.accessible = o.optBoolean("accessible");
            t.comfortable = o.optBoolean("comfortable");
            return t;
        }

        JSONObject toJson() {
            try {
                return new JSONObject().put("type", typeCode).put("name", name).put("group", groupId).put("travelTime", travelTime)
                        .put("accessible", accessible).put("comfortable", comfortable);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        boolean same(Transition other) {
            return other != null && toJson().toString().equals(other.toJson().toString());
        }
    }

    /**
     * The shortest route from a source to the nearest of the destinations on the graph of the
     * source's loaded site (Dijkstra), or null when there is no such route.
     */
    RoutePlan route(Object source, Feature from, List<?> destinations) {
        Feature site = loadedSite(from);
        if (site == null || site.nodes.isEmpty()) return null;
        Feature start = nearestNode(site, from);
        Map<Feature, Double> distance = new java.util.HashMap<>();
        Map<Feature, Feature> previous = new java.util.HashMap<>();
        java.util.PriorityQueue<Feature> queue = new java.util.PriorityQueue<>(java.util.Comparator.comparingDouble(distance::get));
        distance.put(start, 0.0);
        queue.add(start);
        while (!queue.isEmpty()) {
            Feature node = queue.poll();
            for (Feature next : node.neighbours) {
                double d = distance.get(node) + node.distanceTo(next);
                if (d < distance.getOrDefault(next, Double.MAX_VALUE)) {
                    distance.put(next, d);
                    previous.put(next, node);
                    queue.remove(next);
                    queue.add(next);
                }
            }
        }
        RoutePlan best = null;
        for (Object destination : destinations) {
            Feature to = target(((PositionAware) destination).cppSharedPtr);
            Feature end = nearestNode(site, to);
            if (!distance.containsKey(end)) continue;
            RoutePlan plan = new RoutePlan();
            plan.source = source;
            plan.destination = destination;
            List<Feature> path = new ArrayList<>();
            for (Feature n = end; n != null; n = previous.get(n)) path.add(0, n);
            plan.points.add(Feature.position(from.lat, from.lon, site, from.building, from.level));
            for (Feature n : path) {
                Feature point = n.positionOf();
                point.transition = n.transition;
                if (n.transition != null) point.typeCode = n.transition.typeCode;
                addPoint(plan, point);
            }
            addPoint(plan, Feature.position(to.lat, to.lon, site, to.building, to.level));
            for (int i = 1; i < plan.points.size(); i++) plan.length += plan.points.get(i - 1).distanceTo(plan.points.get(i));
            if (best == null || plan.length < best.length) best = plan;
        }
        if (best != null) directions(best);
        return best;
    }

    /** Adds a point to a route unless it stands where the route already is, on the same level. */
    private static void addPoint(RoutePlan plan, Feature point) {
        Feature last = plan.points.get(plan.points.size() - 1);
        if (point.distanceTo(last) >= 0.5 || point.levelIndex() != last.levelIndex()) plan.points.add(point);
    }

    /** The nearest node, on the same level where the site has one there. */
    private static Feature nearestNode(Feature site, Feature to) {
        Feature nearest = null;
        for (Feature n : site.nodes) if (nearest == null || rank(to, n) < rank(to, nearest)) nearest = n;
        return nearest;
    }

    private static double rank(Feature to, Feature node) {
        boolean sameLevel = to.level == null || (node.level != null && node.level.fid.equals(to.level.fid));
        return to.distanceTo(node) + (sameLevel ? 0 : 1e6);
    }

    /** Directions at the start, at each turn of more than 30 degrees, and at the destination. */
    private static void directions(RoutePlan plan) {
        List<Feature> points = plan.points;
        Step first = step(points.get(0), DirectionMessageType.FollowTheLine, "Follow the line", 0);
        plan.steps.add(first);
        for (int i = 1; i < points.size() - 1; i++) {
            Transition transition = points.get(i).transition;
            if (transition != null && points.get(i + 1).transition != null && points.get(i + 1).levelIndex() != points.get(i).levelIndex()) {
                Feature exit = points.get(i + 1);
                Step step = step(points.get(i), exit.levelIndex() > points.get(i).levelIndex() ? DirectionMessageType.UpwardTransition
                        : DirectionMessageType.DownwardTransition, "Take the " + transition.name + " to " + exit.level.name, 0);
                step.transition = transition;
                plan.steps.add(step);
                i++;
                continue;
            }
            if (transition != null || points.get(i - 1).transition != null) continue;
            double angle = bearing(points.get(i), points.get(i + 1)) - bearing(points.get(i - 1), points.get(i));
            angle = ((angle + 540) % 360) - 180;
            if (Math.abs(angle) < 30) continue;
            plan.steps.add(angle > 0
                    ? step(points.get(i), DirectionMessageType.TurnRight, "Turn right", (float) angle)
                    : step(points.get(i), DirectionMessageType.TurnLeft, "Turn left", (float) angle));
        }
        plan.steps.add(step(points.get(points.size() - 1), DirectionMessageType.Destination, "Arrive at your destination", 0));
        // Each step's distance is walked along the route up to the next step.
        int p = 0;
        for (int s = 0; s + 1 < plan.steps.size(); s++) {
            double walked = 0;
            Feature until = plan.steps.get(s + 1).point;
            while (points.get(p) != until) {
                walked += points.get(p).distanceTo(points.get(p + 1));
                p++;
            }
            plan.steps.get(s).distance = (float) walked;
        }
    }

    private static Step step(Feature point, DirectionMessageType type, String message, float turnAngle) {
        Step step = new Step();
        step.point = point;
        step.type = type;
        step.message = message;
        step.turnAngle = turnAngle;
        return step;
    }

    /** Degrees clockwise from north. */
    private static double bearing(Feature a, Feature b) {
        double x = Math.toRadians(b.lon - a.lon) * Math.cos(Math.toRadians((a.lat + b.lat) / 2));
        double y = Math.toRadians(b.lat - a.lat);
        return Math.toDegrees(Math.atan2(x, y));
    }

    // ---- route sessions ----

    /** Route sessions that follow the current position. */
    final List<Session> sessions = new CopyOnWriteArrayList<>();

    /** A route session: its route from the current position and its live direction. */
    static final class Session {
        final NativeCore core;
        final List<?> destinations;
        final int initiator;
        final List<RouteSession.Listener> listeners = new CopyOnWriteArrayList<>();
        volatile RouteSessionState state;
        volatile RoutePlan route;
        volatile Live live;
        volatile float abortProgress;
        volatile int abortReason;
        RouteSession routeSession;

        Session(NativeCore core, List<?> destinations, int initiator) {
            this.core = core;
            this.destinations = destinations;
            this.initiator = initiator;
        }
    }

    /** A live direction: the next step of the route and how far it is from the position. */
    static final class Live {
        LiveDirectionType type;
        Step step;
        double distance;
    }

    /** Distance from the destination at which a session has arrived, in metres. */
    static final double ARRIVAL_DISTANCE = 3.0;

    RouteSession startSession(List<?> destinations, int initiator) {
        return startSession(new Session(this, destinations, initiator));
    }

    /** A session along a route already calculated, to its destination: the session's handle. */
    CppSharedPtr startSession(RoutePlan route, int initiator) {
        Session session = new Session(this, Collections.singletonList(route.destination), initiator);
        session.route = route;
        startSession(session);
        return handle(session);
    }

    private RouteSession startSession(Session session) {
        session.state = RouteSessionState.Active;
        session.routeSession = new RouteSession(handle(session));
        sessions.add(session);
        Feature from = position;
        if (from != null) async(() -> follow(session, from));
        return session.routeSession;
    }

    /**
     * A session follows a new position: its route is calculated once and announced with each
     * position, then its live direction.
     */
    void follow(Session session, Feature at) {
        if (session.state != RouteSessionState.Active) return;
        if (session.route == null) session.route = route(null, at, session.destinations);
        if (session.route == null) return;
        Route route = new Route(handle(session.route));
        for (RouteSession.Listener l : session.listeners) l.onRouteSessionCalculatedRoute(session.routeSession, route);
        List<Feature> points = session.route.points;
        int nearest = 0;
        for (int i = 1; i < points.size(); i++) if (at.distanceTo(points.get(i)) < at.distanceTo(points.get(nearest))) nearest = i;
        Feature destination = points.get(points.size() - 1);
        Live live = new Live();
        if (at.distanceTo(destination) <= ARRIVAL_DISTANCE) {
            live.type = LiveDirectionType.Arrived;
            live.step = session.route.steps.get(session.route.steps.size() - 1);
        } else {
            // The next step after the nearest point of the route.
            for (Step step : session.route.steps) {
                if (points.indexOf(step.point) > nearest) {
                    live.step = step;
                    break;
                }
            }
            if (live.step == null) live.step = session.route.steps.get(session.route.steps.size() - 1);
            live.type = live.step.transition != null ? LiveDirectionType.Transition
                    : live.step.type == DirectionMessageType.TurnLeft || live.step.type == DirectionMessageType.TurnRight
                    ? LiveDirectionType.Turn : LiveDirectionType.Straight;
            live.distance = at.distanceTo(live.step.point);
        }
        session.live = live;
        LiveDirection direction = new LiveDirection(handle(live));
        for (RouteSession.Listener l : session.listeners) l.onRouteSessionCalculatedLiveDirection(session.routeSession, direction);
        if (live.type == LiveDirectionType.Arrived) end(session, RouteSessionState.Arrived);
    }

    void end(Session session, RouteSessionState state) {
        session.state = state;
        sessions.remove(session);
        for (RouteSession.Listener l : session.listeners) l.onRouteSessionUpdatedState(session.routeSession, state);
    }

    /** An HTTP answer made through ApiResponse's natives. */
    static final class Response {
        final boolean success;
        final String body;
        final int status;

        Response(boolean success, String body, int status) {
            this.success = success;
            this.body = body;
            this.status = status;
        }
    }

    /** A listener added through a manager; removeListener0 gets this wrapper back. */
    static final class ListenerWrapper {
        final Object listener;

        ListenerWrapper(Object listener) {
            this.listener = listener;
        }
    }

    CppSharedPtr addListener(Object listener) {
        listeners.add(listener);
        return handle(new ListenerWrapper(listener));
    }

    void removeListener(CppSharedPtr wrapper) {
        ListenerWrapper w = target(wrapper);
        if (w != null) listeners.remove(w.listener);
    }

    // ---- content model ----

    /** A site, building, level, POI, position or geofence of the core. */
    static final class Feature {
        final String kind;
        String fid = "";
        String eid = "";
        String name = "";
        String typeCode = "";
        double lat;
        double lon;
        Feature site;
        Feature building;
        Feature level;
        // level
        int index;
        String shortName = "";
        String levelType = "";
        boolean isDefault;
        // calculated position
        int positionType;
        double accuracy;
        double heading = ShadowPositioningTypes.INVALID_FLOAT;
        double headingAccuracy;
        int headingAccuracyClass;
        long timestamp;
        // site / building children
        final List<Feature> buildings = new ArrayList<>();
        final List<Feature> levels = new ArrayList<>();
        final List<Feature> pois = new ArrayList<>();
        final List<Category> categories = new ArrayList<>();
        final List<Feature> nodes = new ArrayList<>();
        final List<Feature> geofences = new ArrayList<>();
        final List<Feature> beacons = new ArrayList<>();
        final List<PoiGroup> groups = new ArrayList<>();
        // poi
        final List<String> keywords = new ArrayList<>();
        // beacon
        boolean enabled = true;
        // graph node
        final List<Feature> neighbours = new ArrayList<>();
        Transition transition;
        // geofence
        double[][] polygon;
        // a feature made in Java with its own geometry
        ShadowGeometry.Shape shape;
        volatile boolean inside;
        // site / building configuration
        Config configuration = new Config();
        final Map<String, Object> properties = new ConcurrentHashMap<>();

        Feature(String kind) {
            this.kind = kind;
        }

        /** A bare position. */
        static Feature position(double lat, double lon, Feature site, Feature building, Feature level) {
            Feature f = new Feature("position");
            f.lat = lat;
            f.lon = lon;
            f.site = site;
            f.building = building;
            f.level = level;
            return f;
        }

        Feature positionOf() {
            return position(lat, lon, kind.equals("site") ? this : site,
                    kind.equals("building") ? this : building, kind.equals("level") ? this : level);
        }

        int levelIndex() {
            return level == null ? Integer.MIN_VALUE : level.index;
        }

        Feature level(int index) {
            for (Feature l : levels) if (l.index == index) return l;
            return null;
        }

        /** Metres between two positions (equirectangular, enough for a site). */
        double distanceTo(Feature other) {
            double r = 6371000.0;
            double x = Math.toRadians(other.lon - lon) * Math.cos(Math.toRadians((lat + other.lat) / 2));
            double y = Math.toRadians(other.lat - lat);
            return Math.sqrt(x * x + y * y) * r;
        }

        @Override
        public String toString() {
            return kind + "[" + fid + ", " + name + "]";
        }
    }

    static final class Persona {
        String pid = "";
        String name = "";
        String description = "";
        String color = "#000000";
        String styleUrl = "";
        boolean isDefault;
    }

    static final class Category {
        String name = "";
        final List<String> types = new ArrayList<>();
    }

    /** All sites the cloud serves. */
    static final class Content {
        static final Content EMPTY = new Content();
        String client = "";
        Config configuration = new Config();
        final List<Persona> personas = new ArrayList<>();
        final List<Feature> sites = new ArrayList<>();

        Feature site(String fid) {
            for (Feature s : sites) if (s.fid.equals(fid)) return s;
            return null;
        }

        Feature siteByEid(String eid) {
            for (Feature s : sites) if (s.eid.equals(eid)) return s;
            return null;
        }

        static Content parse(String json) {
            try {
                JSONObject root = new JSONObject(json);
                Content c = new Content();
                c.client = root.optString("client");
                c.configuration = Config.parse(root.optJSONObject("configuration"));
                JSONArray personas = root.optJSONArray("personas");
                for (int i = 0; personas != null && i < personas.length(); i++) {
                    JSONObject o = personas.getJSONObject(i);
                    Persona persona = new Persona();
                    persona.pid = o.getString("pid");
                    persona.name = o.optString("name");
                    persona.description = o.optString("description");
                    persona.color = o.optString("color", "#000000");
                    persona.styleUrl = o.optString("style");
                    persona.isDefault = o.optBoolean("default");
                    c.personas.add(persona);
                }
                JSONArray sites = root.getJSONArray("sites");
                for (int i = 0; i < sites.length(); i++) c.sites.add(parseSite(sites.getJSONObject(i)));
                return c;
            } catch (JSONException e) {
                throw new IllegalStateException("bad site data", e);
            }
        }

        private static Feature feature(String kind, JSONObject o) {
            Feature f = new Feature(kind);
            f.fid = o.optString("fid", o.optString("id"));
            f.eid = o.optString("eid");
            f.name = o.optString("name");
            f.typeCode = o.optString("type", kind);
            f.lat = o.optDouble("lat");
            f.lon = o.optDouble("lon");
            return f;
        }

        static Feature parseSite(JSONObject o) throws JSONException {
            Feature site = feature("site", o);
            site.site = site;
            site.polygon = outline(o);
            JSONArray buildings = o.getJSONArray("buildings");
            for (int i = 0; i < buildings.length(); i++) {
                JSONObject b = buildings.getJSONObject(i);
                Feature building = feature("building", b);
                building.polygon = outline(b);
                building.configuration = Config.parse(b.optJSONObject("configuration"));
                building.site = site;
                building.building = building;
                JSONArray levels = b.getJSONArray("levels");
                for (int j = 0; j < levels.length(); j++) {
                    JSONObject l = levels.getJSONObject(j);
                    Feature level = new Feature("level");
                    level.index = l.getInt("index");
                    level.fid = building.fid + "/" + level.index;
                    level.name = l.optString("name");
                    level.shortName = l.optString("short");
                    level.levelType = l.optString("type");
                    level.typeCode = "level";
                    level.isDefault = l.optBoolean("default");
                    level.lat = building.lat;
                    level.lon = building.lon;
                    level.site = site;
                    level.building = building;
                    level.level = level;
                    building.levels.add(level);
                }
                site.buildings.add(building);
            }
            JSONArray categories = o.optJSONArray("categories");
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                Category category = new Category();
                category.name = c.getString("name");
                JSONArray types = c.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) category.types.add(types.getString(j));
                site.categories.add(category);
            }
            JSONArray pois = o.optJSONArray("pois");
            for (int i = 0; pois != null && i < pois.length(); i++) {
                JSONObject p = pois.getJSONObject(i);
                Feature poi = feature("poi", p);
                place(site, poi, p);
                JSONArray keywords = p.optJSONArray("keywords");
                for (int j = 0; keywords != null && j < keywords.length(); j++) poi.keywords.add(keywords.getString(j));
                site.pois.add(poi);
            }
            JSONArray groups = o.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                PoiGroup group = new PoiGroup(g.getString("name"), g.getString("type"), g.optString("description"));
                JSONArray members = g.getJSONArray("pois");
                for (int j = 0; j < members.length(); j++) group.pois.add(find(site.pois, members.getString(j)));
                site.groups.add(group);
            }
            JSONObject graph = o.optJSONObject("graph");
            if (graph != null) {
                JSONArray nodes = graph.getJSONArray("nodes");
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject n = nodes.getJSONObject(i);
                    Feature node = feature("node", n);
                    place(site, node, n);
                    node.transition = Transition.parse(n.optJSONObject("transition"));
                    site.nodes.add(node);
                }
                JSONArray edges = graph.getJSONArray("edges");
                for (int i = 0; i < edges.length(); i++) {
                    Feature a = find(site.nodes, edges.getJSONArray(i).getString(0));
                    Feature b = find(site.nodes, edges.getJSONArray(i).getString(1));
                    a.neighbours.add(b);
                    b.neighbours.add(a);
                }
            }
            JSONArray beacons = o.optJSONArray("beacons");
            for (int i = 0; beacons != null && i < beacons.length(); i++) {
                JSONObject b = beacons.getJSONObject(i);
                Feature beacon = feature("beacon", b);
                beacon.fid = b.getString("uuid").toLowerCase(java.util.Locale.ROOT) + ":" + b.getInt("major") + ":" + b.getInt("minor");
                place(site, beacon, b);
                beacon.enabled = b.optBoolean("enabled", true);
                site.beacons.add(beacon);
            }
            JSONArray geofences = o.optJSONArray("geofences");
            for (int i = 0; geofences != null && i < geofences.length(); i++) {
                JSONObject g = geofences.getJSONObject(i);
                Feature geofence = feature("geofence", g);
                place(site, geofence, g);
                JSONArray polygon = g.getJSONArray("polygon");
                geofence.polygon = new double[polygon.length()][];
                for (int j = 0; j < polygon.length(); j++) {
                    geofence.polygon[j] = new double[]{polygon.getJSONArray(j).getDouble(0), polygon.getJSONArray(j).getDouble(1)};
                }
                site.geofences.add(geofence);
            }
            site.configuration = Config.parse(o.optJSONObject("configuration"));
            return site;
        }

        /** A site's or building's outline ({lat, lon} corners); null leaves it a point. */
        private static double[][] outline(JSONObject o) throws JSONException {
            JSONArray corners = o.optJSONArray("outline");
            if (corners == null) return null;
            double[][] ring = new double[corners.length()][];
            for (int i = 0; i < ring.length; i++) ring[i] = new double[]{corners.getJSONArray(i).getDouble(0), corners.getJSONArray(i).getDouble(1)};
            return ring;
        }

        private static void place(Feature site, Feature f, JSONObject o) {
            f.site = site;
            f.building = find(site.buildings, o.optString("building"));
            if (f.building != null && o.has("level")) f.level = f.building.level(o.optInt("level"));
        }

        static Feature find(List<Feature> features, String fid) {
            for (Feature f : features) if (f.fid.equals(fid)) return f;
            return null;
        }
    }
}
