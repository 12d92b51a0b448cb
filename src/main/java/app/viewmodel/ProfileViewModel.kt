package app.viewmodel

import address.format.CustomerService
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.CustomerSession
import app.data.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

class ProfileViewModel : ViewModel() {

    val customerInfo = MutableLiveData<Resource<CustomerInfo>>()
    private val consentResultLiveData = MutableLiveData<Resource<ConsentResultResponse>>()

    fun fetchCustomerInfo() {
        var result = Resource<CustomerInfo>()
        viewModelScope.launch {
            supervisorScope {
                // Loading is flagged before the request starts, so observers can show progress.
                result.isLoading = true
                customerInfo.value = result
                // The request runs on the IO dispatcher; the result is published back here
                val progress = async(Dispatchers.IO) {
                    CustomerService.getInstance().fetchCustomerInfo()
                }
                try {
                    val data = progress.await()
                    // A new Resource replaces the loading one rather than changing the instance
                    // observers already hold.
                    result = Resource()
                    result.data = data
                    result.isLoading = false
                    // The session is set only after a successful fetch and before observers are
                    // notified, as they read the customer from it; on failure it is not touched.
                    val session = CustomerSession.getInstance()
                    session.setCustomerInfo(result.data)
                    customerInfo.value = result
                } catch (ex: Exception) {
                    result = Resource()
                    result.setError(ex)
                    result.isLoading = false
                    customerInfo.value = result
                } finally {
                    // Cancels and waits for the IO job if await threw; otherwise it has already
                    // finished.
                    progress.cancelAndJoin()
                }
            }
        }
    }
}
