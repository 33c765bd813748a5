/*
 * Base ViewModel that gives subclasses a main-thread coroutine scope through launchUI, cancelled
 * in onCleared, so jobs end with the ViewModel.
 */
package com.welvibex.tools.mvvm.view_model

import android.util.Log
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class CommonViewModel : ViewModel() {
    /**
     * SupervisorJob keeps one failed or cancelled launch from cancelling the scope or its other
     * jobs.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Runs block on the main thread until the ViewModel is cleared; failures are logged, not thrown. */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = uiScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Rethrown so that cancelled jobs end as cancelled instead of being logged as
            // failures.
            throw e
        } catch (e: Exception) {
            Log.e("CommonViewModel", "launchUI failed", e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // After this, launchUI still returns a Job, but it is already cancelled and block does not
        // run.
        uiScope.cancel()
    }
}
