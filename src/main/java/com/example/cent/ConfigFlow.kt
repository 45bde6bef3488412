/*
 * Collects each URL from the flow and loads it into the activity's web view on the given context.
 */
package com.example.cent

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

suspend fun Flow<String>.observeConfig(context: CoroutineContext, activity: MainActivity) = collect { url ->
    withContext(context) { activity.loadUrl(activity.requireViewById(R.id.web_view), url) }
}
