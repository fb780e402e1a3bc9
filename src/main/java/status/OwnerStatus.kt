package status

/** Whether an owner is closed or cancelled. */
class OwnerStatus(@Volatile var closed: Boolean = false, @Volatile var cancelled: Boolean = false)
