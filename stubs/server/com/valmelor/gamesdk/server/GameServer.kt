/*
 * Stand-in for the game's server, which is not part of this project (see README.md): it listens
 * on 127.0.0.1 and answers each path of HttpService in the form the plug-in reads.
 */
package com.valmelor.gamesdk.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter

class GameServer : Dispatcher() {

    val server = MockWebServer().also { it.setDispatcher(this) }

    /** Seconds played, as the heartbeats reported them. */
    private var mPlayed = 0

    /** Starts on a free port of 127.0.0.1 and gives the server's address. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val form = request.body.clone().readUtf8().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val data = when (request.path) {
            "/index/hangout_8m" -> return MockResponse().setBody("0")
            "/index/healthV3" -> {
                mPlayed += form["duration"]?.toInt() ?: 0
                """{"sum_duration":$mPlayed}"""
            }
            "/user/certify_gov" -> """{"age":${age(form.getValue("card"))},"status":0}"""
            "/index/guideImageWhenExit", "/user/offline", "/userinfoingame/gameDuration" -> "null"
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setBody("""{"code":0,"message":"ok","data":$data}""")
    }

    /** The age from the birth date in an 18-character ID card number. */
    private fun age(card: String): Int =
        Period.between(LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).years
}
