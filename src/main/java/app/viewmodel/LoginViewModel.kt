package app.viewmodel

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import address.format.CustomerService
import app.api.OrderApi
import app.config.AppData
import app.config.CustomerSession
import app.data.Resource
import app.navigation.App
import push.PushManager
import app.tasks.LoginTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import sg.com.brabera.mcdonalds.util.DebugLogger
import sg.com.brabera.mcdonalds.util.MarketUtils
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse
import sg.com.brabera.wos.rests.v2.data.response.order.UpdateCashlessResolutionResponse

/**
 * Runs customer account calls off the main thread and reports each through its own LiveData as a
 * Resource. The Resource first carries loading true, then either data or an exception. Every
 * launcher starts in viewModelScope, so unfinished work is cancelled when the ViewModel is
 * cleared.
 */
class LoginViewModel : ViewModel() {

    /**
     * Receives data true once the whole sequence in loadCustomerData completes, or data false
     * together with the exception from whichever step threw.
     */
    val customerLoadResult = MutableLiveData<Resource<Boolean>>()
    val loginUserResult = MutableLiveData<Resource<LoginUserResponse>>()
    val cashlessResult = MutableLiveData<Resource<UpdateCashlessResolutionResponse>>()
    val consentResult = MutableLiveData<Resource<ConsentResultResponse>>()
    val logoutResult = MutableLiveData<Resource<GenericResponse>>()
    val updateConsentResult= MutableLiveData<Resource<GenericResponse>>()

    /**
     * isForced is passed to fetchCashlessResolution to choose between the forced and the plain
     * endpoint. The default false uses the plain one.
     */
    fun callUpdateCashless(isForced: Boolean = false) {
        var taskResult = Resource<UpdateCashlessResolutionResponse>()

        // supervisorScope stops a failure in the async child from cancelling this launch. The
        // exception then surfaces at await and reaches the catch below.
        viewModelScope.launch { supervisorScope {
            taskResult!!.setLoading(true)
            // Assigning value must happen on the main thread. viewModelScope launches on the main
            // dispatcher, so only the network call is moved to Dispatchers.IO.
            cashlessResult.value = taskResult

            val resultApd = async(Dispatchers.IO) {
                fetchCashlessResolution(isForced)
            }

            try {
                val response = resultApd.await()
                taskResult!!.setData(response)
                taskResult.setLoading(false)
                // On success the Resource that carried the loading flag is reused, so observers
                // receive the same instance again with its data set.
                cashlessResult.value = taskResult
            }  catch (ex: Exception) {
                // A fresh Resource is built on failure, so the error is published without anything
                // set on the earlier instance.
                taskResult = Resource()
                taskResult!!.setError(ex)
                taskResult!!.setLoading(false)
                cashlessResult.value = taskResult
            } finally {
                // If the outer coroutine is cancelled while waiting at await, this cancels the IO
                // child and waits for it to stop. Otherwise the child has already completed.
                resultApd.cancelAndJoin()
            }
        } }
    }

    /**
     * Loads consents on Dispatchers.IO. consentResult first gets a Resource with loading true and
     * data and error cleared. After that it gets a new Resource holding either the response or the
     * exception.
     */
    fun getConsentApi() {

        var taskResult = Resource<ConsentResultResponse>()

        viewModelScope.launch {

            supervisorScope {

                taskResult!!.setLoading(true)
                taskResult.setError(null)
                taskResult?.setData(null)
                consentResult.value = taskResult

                Log.e("taskResult= ", "2 taskResult " + taskResult)

                val resultApd = async(Dispatchers.IO) {
                    CustomerService.getInstance().getConsents()
                }

                try {
                    val response = resultApd.await()

                    // On success a new instance replaces the one already delivered in the loading
                    // state, rather than changing that one.
                    taskResult = Resource()
                    taskResult!!.setData(response)
                    taskResult!!.setLoading(false)
                    taskResult!!.setError(null)
                    consentResult.value = taskResult
                } catch (ex: Exception) {
                    taskResult = Resource()
                    taskResult!!.setError(ex)
                    Log.e("CONSENT API", "getConsentApi ERROR = " + ex.message)
                    taskResult!!.setLoading(false)
                    taskResult?.setData(null)
                    consentResult.value = taskResult
                } finally {
                    resultApd.cancelAndJoin()
                }
            }
        }
    }

    /**
     * Steps run in this order on IO. The auth token may be refreshed, then customer info is
     * fetched and the username stored. Guest credentials are handled next, followed by a silent
     * relogin. Finally the session info is set, the session started and push registration
     * attempted. An exception from any step ends the block and is reported as data false.
     */
    fun loadCustomerData() {

        val taskResult = Resource<Boolean>()
        viewModelScope.launch {

            supervisorScope {
                taskResult.setLoading(true)
                taskResult.setError(null)
                taskResult.setData(null)
                customerLoadResult.value = taskResult

                // This is read on the main thread before the IO block starts. It is true only when
                // both the decrypted username and the decrypted password are non-empty.
                val hasCredentials = !TextUtils.isEmpty(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.username)) &&
                        !TextUtils.isEmpty(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password))

                val resultApd = async(Dispatchers.IO) {
                    // The token is refreshed only when token login is enabled, both credentials
                    // exist and mobile SSO is disabled.
                    if (AppData.getBoolean(MarketUtils.ConfigKey.rest_token_login_enabled) && hasCredentials &&
                            !AppData.getBoolean(MarketUtils.ConfigKey.mobile_sso_enabled)) {
                        storeAuthToken()
                    }

                    val info = fetchCustomerInfo()


                        // For a guest, the guest's user name and password are stored encrypted.
                        // Outside country CY, with token login on and SSO off, storeAuthToken then
                        // runs using them.
                        info?.let { customerInfo ->
                            if (customerInfo.isGuest) {
                                PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, customerInfo.userName)
                                PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, customerInfo.password)
                                if (AppData.getBoolean(MarketUtils.ConfigKey.rest_token_login_enabled) && !App.getInstance().country.equals("CY", ignoreCase = true) && !AppData.getBoolean(MarketUtils.ConfigKey.mobile_sso_enabled)) {
                                    storeAuthToken()
                                }
                            }
                        }

                    // For a guest, both credential keys are written with null after the token step
                    // above has run.
                    info?.let { customerInfo ->
                        if (customerInfo.isGuest) {
                            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, null as String?)
                            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, null as String?)
                        }
                    }
                    // reloginSilently catches its own exceptions, so a failed address fetch does
                    // not stop the session from starting.
                    reloginSilently()
                    // The customer info is placed in the session before startSession is called.
                    CustomerSession.getInstance().customerInfo = info
                    CustomerSession.getInstance().startSession()
                    DebugLogger.debug(javaClass, "Session started")
                    // A token is registered only when push is enabled and a non-empty token is
                    // saved in the app preferences.
                    if (PushManager.isEnabled()) {
                        val token = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.gcm_token)
                        DebugLogger.verbose(LoginTask::class.java, "saved token is $token")
                        if (!TextUtils.isEmpty(token)) PushManager.getInstance().register(
                            token
                        )
                    }
                }

                try {
                    // The block's value is not used. await is here only to rethrow any exception
                    // from the IO work.
                    resultApd.await()
                    taskResult.setData(true)
                    taskResult.setLoading(false)
                    taskResult.setError(null)
                    customerLoadResult.value = taskResult
                } catch (ex: Exception) {
                    taskResult.setError(ex)
                    taskResult.setLoading(false)
                    taskResult.setData(false)
                    customerLoadResult.value = taskResult
                } finally {
                    resultApd.cancelAndJoin()
                }
            }
        }
    }


    /**
     * Logs in with user and pwd on IO. The response's mfaToken is stored encrypted before the
     * result is published to loginUserResult.
     */
    fun ssoLoginUser(user: String, pwd: String) {
        val taskResult = Resource<LoginUserResponse>()
        viewModelScope.launch {
            supervisorScope {

                taskResult.setLoading(true)
                taskResult.setError(null)
                taskResult.setData(null)
                loginUserResult.value = taskResult

                val resultApd = async(Dispatchers.IO) {
                    CustomerService.getInstance().loginUser(user, pwd)
                }

                try {
                    val response = resultApd.await()
                    val mfaToken = response.mfaToken
                    // The token is saved on the main thread before observers are notified.
                    // Anything reacting to the success can therefore read it from PreferenceStore.
                    PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.mfaToken, mfaToken)

                    taskResult.setData(response)
                    taskResult.setLoading(false)
                    taskResult.setError(null)
                    loginUserResult.value = taskResult
                } catch (ex: Exception) {
                    taskResult.setError(ex)
                    taskResult.setLoading(false)
                    taskResult.setData(null)
                    loginUserResult.value = taskResult
                } finally {
                    resultApd.cancelAndJoin()
                }
            }
        }
    }


    /**
     * Calls CustomerService.login on the calling thread and stores the returned authToken
     * encrypted. Any exception propagates to the caller; inside loadCustomerData it becomes a data
     * false result.
     */
    fun storeAuthToken() {
        val response = CustomerService.getInstance().login()
        val authToken = response.authToken
        PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.authToken, authToken)
    }



    /**
     * Reads the addresses property and discards the value. Any Exception is logged at verbose
     * level and dropped, so callers never receive a failure from here.
     */
    fun reloginSilently() {
        try {
            CustomerService.getInstance().addresses
        } catch (ex: java.lang.Exception) {
            DebugLogger.verbose(LoginViewModel::class.java, "User could not be logged in")
        }
    }

    /**
     * Publishes the response of CustomerService.registerPushToken to logoutResult. It follows the
     * same loading, data or error sequence as the other launchers, and a new Resource is built for
     * the final state.
     */
    fun logoutCustomer() {
        var taskResult = Resource<GenericResponse>()
        viewModelScope.launch {
            supervisorScope {

                taskResult!!.setLoading(true)
                taskResult.setError(null)
                taskResult?.setData(null)
                logoutResult.value = taskResult
                Log.e("logoutCustomer = ", " taskResult =  " + taskResult)
                val resultApd = async(Dispatchers.IO) {
                    CustomerService.getInstance().registerPushToken()
                }

                try {
                    val response = resultApd.await()
                    taskResult = Resource()
                    taskResult!!.setData(response)
                    taskResult!!.setLoading(false)
                    taskResult!!.setError(null)
                    logoutResult.value = taskResult
                } catch (ex: Exception) {
                    taskResult = Resource()
                    taskResult!!.setError(ex)
                    taskResult!!.setLoading(false)
                    taskResult?.setData(null)
                    logoutResult.value = taskResult
                } finally {
                    resultApd.cancelAndJoin()
                }
            }
        }
    }


    /**
     * When isForced is true, updateCashlessForced(true) is called; when false, updateCashless() is
     * called. It runs on the caller's thread, and callUpdateCashless invokes it from
     * Dispatchers.IO.
     */
    fun fetchCashlessResolution(isForced: Boolean): UpdateCashlessResolutionResponse {
        return if (isForced)
            OrderApi.updateCashlessForced(isForced)
        else
            OrderApi.updateCashless()
    }


    /**
     * Fetches customer info and stores one of its fields as the encrypted username. info.userName
     * is used when guest ordering is enabled and the session holds a guest token. Otherwise
     * info.emailAddress is used, so with guest ordering disabled the email is stored even if a
     * guest token exists.
     */
    fun fetchCustomerInfo(): CustomerInfo {
        val info = CustomerService.getInstance().fetchCustomerInfo()
        if (AppData.getBoolean(MarketUtils.ConfigKey.mobile_guest_order_enabled) && CustomerSession.getInstance().guestToken != null) {
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, info.userName)
        } else {
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, info.emailAddress)
        }
        return info
    }

    /**
     * Sends consentsList to updateConsents on Dispatchers.IO and publishes the outcome to
     * updateConsentResult. As in getConsentApi, a new Resource replaces the loading instance for
     * the final state.
     */
    fun updateConsentApi(consentsList: ArrayList<String>) {

        var taskResult = Resource<GenericResponse>()

        viewModelScope.launch {

            supervisorScope {
                taskResult!!.setLoading(true)
                taskResult.setError(null)
                taskResult?.setData(null)
                updateConsentResult.value = taskResult

                Log.e("taskResult= ", "2 taskResult " + taskResult)

                val taskApd = async(Dispatchers.IO) { CustomerService.getInstance().updateConsents(consentsList) }

                try {
                    val response = taskApd.await()

                     taskResult = Resource()
                     taskResult!!.setData(response)
                     taskResult!!.setLoading(false)
                     taskResult!!.setError(null)
                     updateConsentResult.value = taskResult

                }catch (ex :Exception){
                     taskResult = Resource()
                     taskResult!!.setError(ex)
                     taskResult!!.setLoading(false)
                     taskResult?.setData(null)
                     updateConsentResult.value = taskResult
                }finally {
                    taskApd.cancelAndJoin()
                }
            }
        }
    }

}
