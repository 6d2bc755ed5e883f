package surfaces

import io.flutter.embedding.engine.renderer.k_2

interface SurfaceCallback {
	fun setSurface(surface: k_2?)

	fun clearCallback()
}

class SurfaceSlot {
	@JvmField
	var surface: k_2? = null
}
