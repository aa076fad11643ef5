package json.values

/**
 * Alternate JSON names of a model property.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
public annotation class JsonNames(vararg val names: String)
