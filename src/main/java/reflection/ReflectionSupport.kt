/*
 * Formats a constructor as text, such as "a.Foo(int, String)" for a two-argument constructor.
 */
package reflection

import java.lang.reflect.Constructor

object ReflectionSupport {
	/** "Owner(ParamType, ...)". */
	@JvmStatic
	fun describeConstructor(c: Constructor<*>): String =
		c.declaringClass.name + c.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
