package app.actions

/** Runs the listed actions in order. */
class ListAction(private val actions: List<Any?>, @Suppress("UNUSED_PARAMETER") kind: Int) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = actions.forEach { (it as () -> Any?)() }
}
