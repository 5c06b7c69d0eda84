// Stand-in for MapLibre's GL surface and render thread (libmaplibre's renderer): no thread, no GL; the surface is created at once on the main thread.
package host.maplibre;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.renderer.surfaceview.SurfaceViewMapRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(className = "org.maplibre.android.maps.renderer.surfaceview.MapLibreSurfaceView", isInAndroidSdk = false)
public class ShadowMapLibreSurfaceView extends ShadowSurfaceView {

    private MapRenderer.RenderingRefreshMode mode = MapRenderer.RenderingRefreshMode.WHEN_DIRTY;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(SurfaceViewMapRenderer renderer) {
        main.post(() -> renderer.onSurfaceCreated(null));
    }

    @Implementation
    protected void setRenderingRefreshMode(MapRenderer.RenderingRefreshMode mode) {
        this.mode = mode;
    }

    @Implementation
    protected MapRenderer.RenderingRefreshMode getRenderingRefreshMode() {
        return mode;
    }

    /**
     * Render requests do nothing here, so nothing is ever drawn, whereas MapLibre's surface view
     * renders a frame on its GL thread.
     */
    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        main.post(r);
    }

    @Implementation
    protected void waitForEmpty() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }
}
