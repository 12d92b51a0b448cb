/*
 * Submits customer details with a captcha code and hash through CustomerService's
 * loginWithCustomer on the IO dispatcher and reports progress through loginResult. Observers first
 * receive a loading Resource, then a new Resource holding either the response or the ApiException.
 * On success, the response's mfaToken is saved encrypted in PreferenceStore before the data is
 * published.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiException
import address.format.CustomerService
import app.data.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse

class RegisterViewModel : ViewModel() {

    val loginResult: MutableLiveData<Resource<LoginUserResponse>> = MutableLiveData<Resource<LoginUserResponse>>()


    fun registerCustomer(customerInfo: CustomerInfo, captchaCode: String, captchaHash: String) {
        var resource = Resource<LoginUserResponse>()
        //login
        viewModelScope.launch {
            supervisorScope{
                resource.setLoading(true)
                loginResult.value = resource

                // The network call runs on Dispatchers.IO, and supervisorScope lets its failure
                // surface through await instead of cancelling the enclosing scope.
                val job = async(Dispatchers.IO) {
                    CustomerService.getInstance().loginWithCustomer(customerInfo, captchaCode, captchaHash)
                }
                try {
                    val result = job.await()
                    val token = result.mfaToken
                    // The token is stored before the success Resource is published, so observers
                    // reacting to success can already read it.
                    PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.mfaToken, token)
                    resource = Resource<LoginUserResponse>()
                    resource.setData(result)
                    resource.setLoading(false)
                    loginResult.value = resource
                } catch (apiExcept: ApiException) {
                    resource = Resource<LoginUserResponse>()
                    resource.setError(apiExcept)
                    resource.setLoading(false)
                    loginResult.value = resource
                } finally {
                    // Once await has returned or thrown, the job has completed, so this only waits
                    // on a finished job.
                    job.cancelAndJoin()
                }
            }
        }
    }
}
