package mapevents

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.ui.map.models.events_listeners.MapEventsListener

/**
 * The map events listener that PointrBridge puts into the intent of the map widget activity [T]:
 * a parcelable [MapEventsListener] with the interface's own handling of every event. It carries no
 * state, so it writes nothing to the parcel.
 */
class MapEventsListenerCreator<T> : MapEventsListener, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapEventsListenerCreator<*>> {
            override fun createFromParcel(source: Parcel): MapEventsListenerCreator<*> = MapEventsListenerCreator<Any>()

            override fun newArray(size: Int): Array<MapEventsListenerCreator<*>?> = arrayOfNulls(size)
        }
    }
}
