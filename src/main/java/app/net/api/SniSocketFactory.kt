/*
 * Wraps a platform SSLSocketFactory so that TLS sockets layered over a connection to a CDN address
 * present that address's mapped certificate host as the SNI name. Only the layered createSocket
 * consults HostConfig's CDN list; every other method forwards to the delegate unchanged.
 */
package app.net.api

import app.hostconfig.HostConfig
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class SniSocketFactory(
    private val delegate: SSLSocketFactory
) : SSLSocketFactory() {

    /**
     * OkHttp opens its TLS sockets through this layered overload, wrapping the raw connection, so
     * this is the only place the mapping takes effect.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        val socket = delegate.createSocket(s, host, port, autoClose) as SSLSocket

        // 找到映射的 SNI 主机名
        val cdnList = HostConfig.ipCdnResponse.defaultInfoList
        val sniHostname = cdnList.find { it.ip == host }?.certificateHost

        if (sniHostname != null) {
            // 通过反射设置 SNI
            try {
                // setHostname is not part of the SSLSocket API, so it is looked up by reflection.
                // If the runtime class lacks it, the trace is printed and the socket is returned
                // with no mapped name.
                val method = socket.javaClass.getMethod("setHostname", String::class.java)
                method.invoke(socket, sniHostname)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port)
    override fun createSocket(address: InetAddress?, port: Int): Socket = delegate.createSocket(address, port)
    override fun createSocket(host: String?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = delegate.createSocket(host, port, localAddress, localPort)
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = delegate.createSocket(address, port, localAddress, localPort)
}
