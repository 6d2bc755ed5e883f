/*
 * A surface callback, and a slot that holds the current render surface or null.
 */
package surfaces

import io.flutter.embedding.engine.renderer.RenderSurface

interface SurfaceCallback {
	fun setSurface(surface: RenderSurface?)

	fun clearSurface()
}

class SurfaceSlot {
	@JvmField
	var surface: RenderSurface? = null
}
