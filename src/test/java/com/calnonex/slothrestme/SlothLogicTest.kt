/*
 * Runs SlothString and SlothRequest against a local HttpServer whose /echo answers with the
 * request method, raw query, "token" header and body as JSON, /broken answers 500 and /text
 * answers plain text. The tests check GET and POST parsing with delivery on the main thread,
 * failure codes with the code handler, and the local callback fed from the cache. Results come
 * back through the main looper, so each test runs it with waitFor. stop() resets the static
 * SlothClient state that the tests set.
 */
package com.calnonex.slothrestme

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SlothLogicTest {

    class Echo(val method: String? = null, val query: String? = null, val token: String? = null, val body: String? = null)

    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        // Port 0 binds a free port, and base is built from the port actually bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val echo = Echo(ex.requestMethod, ex.requestURI.rawQuery, ex.requestHeaders.getFirst("token"), body)
            reply(ex, 200, SlothGson.toJson(echo))
        }
        server.createContext("/broken") { ex -> reply(ex, 500, "oops") }
        server.createContext("/text") { ex -> reply(ex, 200, "not json") }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        // Resets the fixed header, cache and code handlers held statically by SlothClient, so that
        // one test's settings do not reach the next.
        server.stop(0)
        SlothClient.fixHeader("token", null)
        SlothClient.cache = null
        SlothClient.codeHandlers.clear()
    }

    private fun reply(ex: com.sun.net.httpserver.HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        // The content length is set to the exact byte count before the body is written.
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Runs the main looper until [done] holds, as the app's main thread would. */
    private fun waitFor(done: () -> Boolean) {
        // The loop gives up after 10 seconds, and the final assert then fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun getAndPostAreParsedAndDeliveredOnMain() {
        SlothClient.fixHeader("token", "t1")
        var got: Echo? = null
        var onMain = false
        var completed = false
        // The query must come back as "name=a+b": the space is encoded as '+' and the parameter
        // with a null value is left out.
        SlothString.request("$base/echo").param("name", "a b").param("skip", null)
            .onSuccess(Echo::class.java) { onMain = Looper.myLooper() == Looper.getMainLooper(); got = it }
            .onCompleted { completed = true }.get()
        waitFor { got != null }
        assertTrue(onMain && completed)
        assertEquals("GET", got!!.method)
        assertEquals("name=a+b", got!!.query)
        assertEquals("t1", got!!.token)

        var posted: Echo? = null
        SlothRequest.post("$base/echo".request().jsonObject(mapOf("id" to 7))
            .onSuccess(Echo::class.java) { _, resp -> posted = resp })
        waitFor { posted != null }
        assertEquals("POST", posted!!.method)
        // The map is expected as compact JSON, {"id":7}.
        assertEquals("{\"id\":7}", posted!!.body)
    }

    @Test
    fun failuresReportCodesAndRunCodeHandler() {
        val handled = CountDownLatch(1)
        // Keyed by status code and host, so it must fire for the 500 from /broken.
        SlothClient.codeHandlers["500_127.0.0.1"] = { _, _ -> handled.countDown() }
        // The port is bound and closed at once, so nothing listens there and the request fails as
        // NETWORK_ERROR.
        val port = ServerSocket(0).use { it.localPort }
        val cases = mapOf(
            "$base/broken" to 500,
            "$base/text" to SlothNetworkConstants.PARSER_ERROR,
            "http://127.0.0.1:$port/none" to SlothNetworkConstants.NETWORK_ERROR
        )
        for ((url, expected) in cases) {
            var code: Int? = null
            var message = ""
            url.request().onSuccess(Echo::class.java) { }.onFailed { c, msg -> code = c; message = msg }.get()
            waitFor { code != null }
            assertEquals(expected, code)
            assertTrue(message.isNotEmpty())
        }
        assertTrue(handled.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun cachedBodyGoesToLocalCallback() {
        // The size argument is 1 shl 20, that is 1048576.
        SlothClient.cache = SlothCache(Files.createTempDirectory("sloth").toFile(), 1 shl 20)
        fun request(onLocal: (Any) -> Unit, onDone: () -> Unit) =
            SlothString.request("$base/echo").param("page", "1").onSuccess(Echo::class.java) { onDone() }
                .apply { cache = true; local = { _, obj -> onLocal(obj) } }
        var first = false
        var firstLocal: Any? = null
        request({ firstLocal = it }, { first = true }).get()
        waitFor { first }
        // Nothing is cached before the first request, so its local callback stays unused.
        assertEquals(null, firstLocal)

        var cached: Any? = null
        request({ cached = it }, {}).get()
        waitFor { cached != null }
        // The second request's local callback gets the first response, which carries query
        // "page=1".
        assertEquals("page=1", (cached as Echo).query)
    }
}
