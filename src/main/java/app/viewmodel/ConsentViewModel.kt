/*
 * Loads the customer's consents off the main thread and publishes them through one LiveData as a
 * Resource: first an empty one when the request starts, then one holding either the data or the
 * error.
 */
package app.viewmodel

import android.util.Log
import address.format.CustomerService
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

class ConsentViewModel : ViewModel() {

    val consentResult = MutableLiveData<Resource<ConsentResultResponse>>()

    fun fetchConsent() {
        var result = Resource<ConsentResultResponse>()
        viewModelScope.launch {
            // supervisorScope keeps a failure in the request from cancelling the launched
            // coroutine, so the exception reaches the catch below through await.
            supervisorScope {
                consentResult.value = result
                Log.e("taskResult= " , "2 taskResult "+result )
                // The request runs on the IO dispatcher; the result is published back here
                val progress = async(Dispatchers.IO) {
                    CustomerService.getInstance().getConsents()
                }
                try {
                    val data: ConsentResultResponse = progress.await()
                    // A new Resource is built instead of filling the one already emitted, so
                    // observers get a separate value for the outcome.
                    result = Resource()
                    result.data = data
                    consentResult.value = result
                } catch (ex: Exception) {
                    result = Resource()
                    result.setError(ex)
                    consentResult.value = result
                } finally {
                    progress.cancelAndJoin()
                }
            }
        }
    }
}
