package unnamed

/**
 * A router's default log-in: the four strings of one array of R.array.routersData, in their order.
 */
data class RouterPssModel(
    val type: String,
    val password: String,
    val brand: String,
    val username: String
)
