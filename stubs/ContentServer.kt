// Stand-in for the content server that hosts the theme images, which can't be had here: serves the
// placeholder images under stubs/content over loopback, at the app's content_base_url.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URL

object ContentServer {

    fun start(baseUrl: String) {
        val url = URL(baseUrl)
        val server = try {
            HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        } catch (served: BindException) {
            return
        }
        server.createContext("/") { exchange ->
            val file = File("stubs/content", exchange.requestURI.path)
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { file.inputStream().use { input -> input.copyTo(it) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }
}
