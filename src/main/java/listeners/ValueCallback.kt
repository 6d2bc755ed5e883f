/*
 * Another name for the plugin's success function, which takes a non-null value.
 */
package listeners

typealias ValueCallback = authplugin.SuccessFunction
