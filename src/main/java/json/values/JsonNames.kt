package json.values

/**
 * With an empty target list, Kotlin lets this annotation be placed on no declaration.
 */
@Target()
@Retention(AnnotationRetention.RUNTIME)
public annotation class JsonNames(vararg val names: String)
