/*
 * Holds top-level helpers for Android version checks, formatting MaxRet results, and running
 * coroutines on the main, default or IO dispatcher. The scope launchers share one module-level
 * Job; releaseScope cancels it, and with it the coroutines launched under it, and the next
 * launcher call then puts a fresh job and scope in place. The with helpers only switch dispatcher
 * inside the caller's coroutine and never touch the shared job.
 */
package com.welrinor.airsdk.utils

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenranor.maxme.model.MaxRet

fun isAndroidO() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

fun isAndroidQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/**
 * Falls back from msg to desc to defaultMsg, and an empty string counts as absent, so msg "" with
 * desc "busy" gives "busy".
 */
fun MaxRet.errorMsg(defaultMsg:String = "") =
    if (msg?.isNotEmpty() == true) msg
else if(desc?.isNotEmpty() == true)desc!!
else defaultMsg

fun MaxRet.roomMsg() = "code = ${code},msg = ${msg},desc = ${desc},extras = ${extras}"


private var job = Job()
var scope = CoroutineScope(job)
internal fun scopeMain(block:suspend CoroutineScope.()->Unit){
    // After releaseScope, a launch into the cancelled job would cancel the block before it runs,
    // so a new Job and scope are made first.
    if (job.isCancelled) { job=Job(); scope = CoroutineScope(job) }
    scope.launch(Dispatchers.Main) {
        block()
    }
}
internal suspend fun <T> withMain(function:suspend CoroutineScope.() -> T):T{
    return withContext(Dispatchers.Main){
        function()
    }
}

internal fun scopeDe(block:suspend CoroutineScope.()->Unit){
    if (job.isCancelled) { job=Job(); scope = CoroutineScope(job) }
    scope.launch(Dispatchers.Default) {
        block()
    }
}
internal suspend fun <T> withDe(function:suspend CoroutineScope.() -> T):T{
    return withContext(Dispatchers.Default){
        function()
    }
}
internal fun releaseScope(){
    job.cancel()
}

internal fun scopeIo(block:suspend CoroutineScope.()->Unit){
    if (job.isCancelled) { job=Job(); scope = CoroutineScope(job) }
    scope.launch(Dispatchers.IO) {
        block()
    }
}
internal suspend fun <T> withIo(function:suspend CoroutineScope.() -> T):T{
    return withContext(Dispatchers.IO){
        function()
    }
}
