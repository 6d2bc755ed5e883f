/*
 * Wraps a metrics store, exposed as a field for Java callers.
 */
package app.logging.store

import persistence.MetricsStore

class Uploader(@JvmField val metricsStore: MetricsStore)
