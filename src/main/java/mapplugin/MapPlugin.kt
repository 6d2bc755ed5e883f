package mapplugin

import mapmodel.MapMarker

class MarkerRecord(@JvmField val markerId: String)

interface MarkerClickListener {
	fun isItemVisible(marker: MapMarker?): Boolean
}
