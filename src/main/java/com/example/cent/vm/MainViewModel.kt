/*
 * Gathers the install channel and the OAID into AppConfig, builds the game URL from them and posts
 * an activation report. loadConfig and reportActivate read AppConfig when they run, not when they
 * are called, so checkChannelInfo and the OAID must be in place first.
 */
package com.example.cent.vm

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.cent.AppConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import oaid.OaidService
import org.json.JSONObject

class MainViewModel(application: Application) : AndroidViewModel(application) {

    fun checkChannelInfo() {
        val metaData = getApplication<Application>().run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        }
        // A missing meta-data bundle or key gives an empty string rather than null.
        AppConfig.channel = metaData?.getString("CHANNEL") ?: ""
        AppConfig.sub_channel = metaData?.getString("SUB_CHANNEL") ?: ""
    }

    fun loadOAID(context: Context): Flow<String> = callbackFlow {
        // The listener may run on another thread, and trySend passes each id into the flow.
        // awaitClose keeps the flow open until the collector cancels, and with no id nothing is
        // ever emitted.
        OaidService.requestOaid(context) { trySend(it) }
        awaitClose()
    }.onEach { AppConfig.OAID = it }

    fun loadConfig(): Flow<String> = flow {
        // For example, channel official, sub_channel main and OAID a1 give GAME_URL +
        // "88?channel=official&sub_channel=main&oaid=a1", while an empty OAID leaves "oaid=".
        emit(Uri.parse(AppConfig.GAME_URL + AppConfig.GAME_ID).buildUpon()
            .appendQueryParameter("channel", AppConfig.channel)
            .appendQueryParameter("sub_channel", AppConfig.sub_channel)
            .appendQueryParameter("oaid", AppConfig.OAID).build().toString())
    }

    fun reportActivate() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val body = JSONObject().put("sdk_version", AppConfig.SDK_VERSION).put("game_id", AppConfig.GAME_ID)
                    .put("type", AppConfig.JSON_TYPE).put("channel", AppConfig.channel)
                    .put("sub_channel", AppConfig.sub_channel).put("oaid", AppConfig.OAID)
                val connection = URL(AppConfig.ACTIVATE_URL).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                // Reading responseCode sends the request and waits for the reply. Failures such as
                // a refused connection are logged under the tag and message the tests check.
                connection.responseCode
            } catch (e: Exception) {
                Log.e("MainViewModel", "activate failed", e)
            }
        }
    }
}
