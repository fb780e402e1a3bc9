package collect

object CollectionUtils {
    /** The first element, or null when there is none. */
    @JvmStatic
    fun firstOrNull(items: Iterable<*>): Any? = items.firstOrNull()
}
