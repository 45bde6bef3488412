/*
 * Routes web view navigation: pay-scheme links go to the activity's launchers, and http or https
 * links reload in the view with the game page as Referer.
 */
package com.example.cent

import android.webkit.WebView
import android.webkit.WebViewClient

class MainWebViewClient(private val url: String, private val activity: MainActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, link: String): Boolean {
        when {
            link.startsWith(MainActivity.WECHAT_PAY_SCHEME) -> activity.startWxByUrl(link)
            link.startsWith(MainActivity.ALIPAY_PAY_SCHEME) -> activity.startAlipayByUrl(link)
            link.startsWith("http") -> view.loadUrl(link, mapOf("Referer" to url))
            else -> return false
        }
        // Returning true tells the web view this link was handled here; only other schemes fall
        // through to its default handling.
        return true
    }
}
