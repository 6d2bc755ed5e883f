/* Stand-in for a Flutter render surface. */
package io.flutter.embedding.engine.renderer

/**
 * An empty class; Flutter's RenderSurface is an interface.
 */
class RenderSurface
