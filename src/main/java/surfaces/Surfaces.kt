package surfaces

import io.flutter.embedding.engine.renderer.RenderSurface

interface SurfaceCallback {
	fun setSurface(surface: RenderSurface?)

	fun clearCallback()
}

class SurfaceSlot {
	@JvmField
	var surface: RenderSurface? = null
}
