/*
 * Requests a password reset for a username through CustomerService on the IO dispatcher and
 * reports progress through resetResult. A single Resource instance is mutated and re-posted for
 * each state: loading, then either data or error. Any Exception thrown while awaiting the call is
 * stored as the error.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import address.format.CustomerService
import app.data.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse

class ResetPasswordViewModel : ViewModel() {

    val resetResult: MutableLiveData<Resource<GenericResponse>> =
        MutableLiveData<Resource<GenericResponse>>()

    fun resetPassword(username: String) {
        viewModelScope.launch {
            supervisorScope{
                // This object is reused for every state, so an observer holding an earlier
                // reference sees its fields change.
                val resource = Resource<GenericResponse>()
                resource.setLoading(true)
                resource.setError(null)
                resource.setData(null)
                resetResult.value = resource
                val resposne = async(Dispatchers.IO) {
                    CustomerService.getInstance().resetPassword(username)
                }
                try {
                    val result = resposne.await()
                    resource.setData(result)
                    resource.setLoading(false)
                    resource.setError(null)
                    resetResult.value = resource
                } catch (exception: Exception) {
                    // Data is cleared alongside the error, so an observer sees either a result or
                    // an error but not both.
                    resource.setError(exception)
                    resource.setLoading(false)
                    resource.setData(null)
                    resetResult.value = resource
                } finally {
                    resposne.cancelAndJoin()
                }
            }
        }
    }
}
