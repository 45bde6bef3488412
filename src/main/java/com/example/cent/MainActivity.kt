/*
 * Runs a full-screen activity that asks the view model to check channel info, then waits for the
 * first OAID emission or a one-second timeout, whichever comes first, before loading config and
 * reporting activation. The config flow is observed with the main dispatcher and this activity.
 * loadUrl sets up a WebView with MainWebViewClient. The two payment helpers open WeChat or Alipay
 * links and show a toast when no app can handle them.
 */
package com.example.cent

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.cent.vm.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

class MainActivity : AppCompatActivity() {

    private val vm: MainViewModel by viewModels()
    companion object {
        //支付 scheme 开始 ==================================================
        const val WECHAT_PAY_SCHEME = "weixin" // 微信 scheme
        const val ALIPAY_PAY_SCHEME = "alipays" // 支付宝 scheme
        //支付 scheme 结束 ==================================================
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //初始化数据信息
        vm.checkChannelInfo()
        initData()
        initView()
    }

    private fun initView() {
        //隐藏手机自带的顶部状态栏，导航栏
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView: View = this.window.decorView
        // Sticky immersive mode lets a swipe show the bars only for a moment before they hide
        // again.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
    }

    private fun initData() {
        // Run-once guard: both the OAID path and the timeout invoke this and then null it on the
        // main thread, so whichever runs second finds null and does nothing.
        var deal: (() -> Unit)? = {
            loadConfig()
            vm.reportActivate()
        }

        val flow = vm.loadOAID(this)
        lifecycleScope.launch(Dispatchers.IO) {
            // Every emission switches to Main, but only the first one still finds deal set.
            flow.collect {
                withContext(Dispatchers.Main) {
                    deal?.invoke()
                    deal = null
                }
            }
        }
        //兼任功能 ;如果 1秒钟后 OAID 好了，就不执行，就是防止 oaid 过久不返回,就直接执行任务
        MainScope().launch {
            delay(1000)
            deal?.invoke()
            deal = null
        }
    }



    private fun loadConfig(){
        val flow = vm.loadConfig()
        lifecycleScope.launch(Dispatchers.IO) {
            flow.observeConfig(Dispatchers.Main, this@MainActivity)
        }
    }


    internal fun loadUrl(mWebView:WebView,url:String){
        //开启JavaScript
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.useWideViewPort = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置自适应屏幕，两者合用
        mWebView.settings.loadWithOverviewMode = true
        //设置WebViewClient
        mWebView.webViewClient = MainWebViewClient(url,this)
        mWebView.loadUrl(url)
    }
    /**
     * 通过 scheme 方式启动 app
     *
     * @param wxUrl 微信地址
     */
    internal  fun startWxByUrl(wxUrl: String?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(wxUrl)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "未安装微信，请安装后尝试", Toast.LENGTH_SHORT).show()
        }
    }

    internal  fun startAlipayByUrl(url: String?) {
        try {
            // URI_INTENT_SCHEME parses intent: style URIs. Clearing the component and selector
            // makes the intent resolve by its action and data only, not by a class named in the
            // URL.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "未安装支付宝，请安装后尝试", Toast.LENGTH_SHORT).show()
        }
    }
}
