/*
 * Robolectric tests that start MainActivity with a chosen ANDROID_ID, which OaidService returns as
 * the OAID. They check the full-screen setup, the loaded game URL, the activation report and the
 * handling of pay links. Before each test, OAID is cleared and ACTIVATE_URL points at a closed
 * port, so activation fails unless a test starts its own server.
 */
package com.example.cent

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is the URL expected for GAME_ID 88 with the channel meta-data and an empty OAID; tests
     * append the id when one arrives.
     */
    private val page = AppConfig.GAME_URL + "88?channel=official&sub_channel=main&oaid="

    @Before
    fun reset() {
        AppConfig.OAID = ""
        AppConfig.ACTIVATE_URL = "http://127.0.0.1:1/" // the activation server is down
    }

    private fun start(androidId: String? = "a1"): MainActivity {
        // A null id makes OaidService skip its callback, so no OAID ever arrives.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, androidId)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private val MainActivity.webView get() = requireViewById<WebView>(R.id.web_view)

    // Idles the main looper, its clock held, until the page loads or 5 s pass.
    private fun MainActivity.awaitPage(): String? {
        // 250 rounds of 20 ms make the 5 s. idle() runs only tasks that are already due, so a
        // delayed task waits for idleFor.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(webView).lastLoadedUrl?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun startsFullScreenAndKeepsTheBarsHidden() {
        val activity = start()
        val decorView = activity.window.decorView
        val immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(R.style.NoStatusBarTheme, activity.applicationInfo.theme)
        // Clearing the flags and dispatching the change must bring the immersive flags back.
        assertEquals(immersive, decorView.systemUiVisibility)
        decorView.systemUiVisibility = 0
        decorView.dispatchSystemUiVisibilityChanged(0)
        assertEquals(immersive, decorView.systemUiVisibility)
    }

    @Test
    fun loadsTheGamePageWithChannelAndOaidAndReportsActivation() {
        val bodies = ArrayBlockingQueue<String>(1)
        // Port 0 takes a free port. The handler queues the request body and answers 200 with no
        // body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { bodies.add(it.requestBody.readBytes().decodeToString()); it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        AppConfig.ACTIVATE_URL = "http://127.0.0.1:${server.address.port}/"
        assertEquals(page + "a1", start().awaitPage())
        // The key order follows the put calls in reportActivate; poll returns null if no request
        // arrives within 10 s.
        assertEquals("""{"sdk_version":"1","game_id":"88","type":1,"channel":"official","sub_channel":"main","oaid":"a1"}""",
            bodies.poll(10, TimeUnit.SECONDS))
        server.stop(0)
    }

    @Test
    fun withoutOaidOrActivationServerThePageLoadsAfterOneSecond() {
        val activity = start(null)
        // With no OAID, nothing loads while the clock is held. Advancing it one second lets the
        // activity load the page with an empty oaid.
        assertNull(activity.awaitPage())
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(page, activity.awaitPage())
        // The report runs on an IO thread, so this waits up to 5 s for its log line.
        repeat(250) { if (ShadowLog.getLogsForTag("MainViewModel").isEmpty()) Thread.sleep(20) }
        assertEquals("activate failed", ShadowLog.getLogsForTag("MainViewModel").first().msg)
    }

    @Test
    fun handsPayLinksToTheirAppsAndLoadsPagesWithTheReferer() {
        val activity = start()
        val url = activity.awaitPage()
        val view = activity.webView
        val client = shadowOf(view).webViewClient
        val app = shadowOf(activity.application)
        for ((link, toast) in mapOf("weixin://wap/pay" to "未安装微信，请安装后尝试", "alipays://platformapi/startapp" to "未安装支付宝，请安装后尝试")) {
            assertTrue(client.shouldOverrideUrlLoading(view, link))
            // With activity checks off, the intent is only recorded. Turning checks on makes the
            // intent unresolvable, so the second call must show that app's toast.
            assertEquals(link, app.nextStartedActivity.dataString)
            app.checkActivities(true) // no app takes it
            client.shouldOverrideUrlLoading(view, link)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            app.checkActivities(false)
        }
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pay.example/h5"))
        assertEquals("https://pay.example/h5", shadowOf(view).lastLoadedUrl)
        // The Referer sent is the page URL the client was built with.
        assertEquals(url, shadowOf(view).lastAdditionalHttpHeaders["Referer"])
    }
}
