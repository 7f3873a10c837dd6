package com.valmelor.gamesdk.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.UserProfile
import com.valmelor.gamesdk.plugin.base.service.HeartbeatService
import com.valmelor.gamesdk.plugin.base.ui.RealNameAuthActivity
import com.valmelor.gamesdk.server.GameServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The start: does the SDK host's part (its start-up, the login, a game screen) and runs the
 * real-name screen and the heartbeat against the game server's stand-in. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        // Raising MockWebServer's logger to WARNING keeps its per-request info lines out of the
        // printed output.
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val gameServer = GameServer()
        StandInHost.server = gameServer.start()
        val app = RuntimeEnvironment.getApplication()
        StandInHost.start(app)
        // The cached profile has certify false and realnameAuthState -1, so the real-name screen
        // has a signed-in user to submit for.
        PluginCache.putUserProfile(Gson().fromJson("""{"userid":"10086","sessionid":"a1b2c3","username":"player1",
            "certify":false,"realnameAuthState":-1,"isnewuser":0}""", UserProfile::class.java))
        // setup() takes the activity through create, start and resume, so it can act as the game
        // screen that starts the plug-in's screens.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Under Robolectric the starter only records the intent on the game's shadow, so the next
        // line builds the screen from that recorded intent.
        RealNameAuthActivity.starter(game, RealNameAuthActivity.SCENE_LOGIN_REMIND)
        val screen = Robolectric.buildActivity(RealNameAuthActivity::class.java, shadowOf(game).nextStartedActivity)
            .setup().get()
        val name = screen.findViewById<EditText>(R.id.edit_realname)
        val id = screen.findViewById<EditText>(R.id.edit_id)
        val submit = screen.findViewById<android.widget.Button>(R.id.abc_submit)
        println("real-name screen: [${name.hint}] [${id.hint}] button [${submit.text}] " +
            "close ${if (screen.findViewById<View>(R.id.abc_close).visibility == View.VISIBLE) "shown" else "hidden"}")
        name.setText("张三")
        id.setText("11010120000307123X")
        submit.performClick()
        // The loop idles the main looper every 10 ms until the screen finishes or five seconds
        // pass. A timeout is not an error here; the printout then shows closed false.
        val end = System.currentTimeMillis() + 5000
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val profile = PluginCache.userProfile
        println("real-name screen: toast [${ShadowToast.getTextOfLatestToast()}], closed ${screen.isFinishing}, " +
            "profile verified ${profile.isRealnameAuth}, age ${profile.age}; host got ${StandInHost.calls}")

        HeartbeatService.starter(app)
        // startCommand(0, 1) delivers the recorded start, and the direct run() sends one ping at
        // once instead of waiting for it to be scheduled.
        Robolectric.buildService(HeartbeatService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get().run()
        println("heartbeat: one ping sent")

        // generateSequence stops at the first null, so draining ends after 200 ms pass with no
        // further request, and each recorded request is printed once.
        for (request in generateSequence { gameServer.server.takeRequest(200, TimeUnit.MILLISECONDS) }) {
            println("server answered: ${request.method} ${request.path} ${request.body.readUtf8()}")
        }
        gameServer.server.shutdown()
    }
}
