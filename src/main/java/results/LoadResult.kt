/*
 * Marker type for the result of a batched load.
 */
package results

class LoadResult
