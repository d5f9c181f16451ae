package unnamed

object NetworkUtils {
    /**
     * An IPv4 address held low byte first, as DhcpInfo holds it, in dotted form.
     */
    fun intToIp(address: Int): String {
        return (0 until 4).joinToString(".") { (address shr (it * 8) and 0xff).toString() }
    }
}
