package callbacks

/** A callback that takes and returns nothing. */
typealias Callback = () -> Unit
