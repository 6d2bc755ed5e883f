/*
 * A marker record by id, and a listener told of marker clicks.
 */
package mapplugin

import mapmodel.MapMarker

class MarkerRecord(@JvmField val markerId: String)

interface MarkerClickListener {
	fun onMarkerClick(marker: MapMarker?): Boolean
}
