/*
 * Map state used to route marker clicks: the marker records by map marker, and an optional cluster
 * controller whose router decides whether a click belongs to a cluster.
 */
package mapcontrol

import mapmodel.MapMarker
import mapplugin.MarkerRecord

class MapsController {
	/** Null while clustering is off. */
	@JvmField
	var clusterController: ClusterController? = null

	@JvmField
	val markers = Markers()

	class ClusterController {
		@JvmField
		val clickRouter = ClickRouter()
	}

	class ClickRouter {
		@JvmField
		val clusteredMarkerIds = HashSet<String>()

		/** True when the marker belongs to a cluster, which then takes the click. */
		fun handleClick(markerId: String): Boolean = markerId in clusteredMarkerIds
	}

	class Markers {
		@JvmField
		val byMarker = HashMap<MapMarker?, MarkerRecord>()
	}
}
