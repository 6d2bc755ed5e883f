/*
 * Another name for the plugin's completion function, which takes an Outcome.
 */
package functions

typealias TaskResultFunction = authplugin.CompletionFunction
