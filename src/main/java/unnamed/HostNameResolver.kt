package unnamed

import org.xbill.DNS.DClass
import org.xbill.DNS.Message
import org.xbill.DNS.PTRRecord
import org.xbill.DNS.Record
import org.xbill.DNS.ReverseMap
import org.xbill.DNS.Section
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.Type
import java.net.InetAddress

object HostNameResolver {
    /**
     * Asks dnsServer for the PTR record of address, and gives its name without the final dot, or ""
     * when there is none.
     */
    fun resolve(address: InetAddress, dnsServer: String): String {
        val query = Message.newQuery(Record.newRecord(ReverseMap.fromAddress(address), Type.PTR, DClass.IN))
        val answer = SimpleResolver(dnsServer).send(query).getSection(Section.ANSWER)
        val record = answer.filterIsInstance<PTRRecord>().firstOrNull() ?: return ""
        return record.target.toString(true)
    }
}
