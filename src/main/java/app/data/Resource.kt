package app.data

/** A value loaded in the background, with its [status] and, on failure, a message. */
class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
    }
}
