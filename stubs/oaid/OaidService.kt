// Stand-in for the phone maker's OAID service: answers ANDROID_ID on another thread, if there is one.
package oaid

import android.content.Context
import android.provider.Settings
import kotlin.concurrent.thread

object OaidService {
    fun requestOaid(context: Context, listener: (String) -> Unit) {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!id.isNullOrEmpty()) thread { listener(id) }
    }
}
