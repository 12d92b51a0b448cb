/*
 * Runs the account verification screen: the user types a code sent to them, the activity exchanges
 * it for login tokens on a background thread, and then it may ask for terms consent before it
 * returns RESULT_OK to its caller. Server calls run as coroutines on one Job tied to the main
 * thread, and a new verify or resend call cancels the one before it. Consent and logout results
 * arrive through LoginViewModel LiveData. Each observer is attached just before the view model
 * call whose result it handles. The terms dialog builds market-specific text with inline clickable
 * spans that open static pages.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.navigation.AppActivity
import app.navigation.IntentLauncher
import app.viewmodel.LoginViewModel
import address.format.CustomerService
import app.api.ApiException
import app.config.AppData
import app.data.Resource
import res.ColorIds
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.StyleIds
import res.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.util.ButtonCustomFont
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.DialogUtils
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.FieldValidator
import sg.com.brabera.mcdonalds.util.LocaleManager
import sg.com.brabera.mcdonalds.util.MarketUtils
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class VerificationActivity : AppActivity(), CoroutineScope {

    private lateinit var mViewModel: LoginViewModel
    private var isSsoEnabled = false

    /**
     * This one Job is the parent of every coroutine started through launch, because
     * coroutineContext and scope are both built on it. Cancelling scope in onDestroy therefore
     * cancels any verify or resend call still running.
     */
    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.Main)

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Holds the latest verify or resend coroutine, so that cancelCallJob can stop it before
     * another one starts and two calls never overlap.
     */
    private var callJob : Job? = null

    /**
     * Shared by the LiveData handlers, and created in initContent before the observers exist. The
     * coroutine calls make their own local dialogs instead.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Sent with the code in callMFAToken. initContent sets it from the stored username and then
     * from the "activate_email" extra, so the extra is the value that is used.
     */
    private lateinit var mUsername: String

    /**
     * These observers are assigned in initObservers and attached only when the matching view model
     * call is made, so each handler reacts only to a call this screen started.
     */
    private lateinit var getConsentObserver: Observer<Resource<ConsentResultResponse>>
    private lateinit var updateConsentObserver : Observer<Resource<GenericResponse>>
    private lateinit var logoutObserver: Observer<Resource<GenericResponse>>

    /**
     * A loading state shows the shared dialog unless the activity is finishing. An error dismisses
     * it and shows a toast only for ApiException. Data dismisses it, and on returnCode 1 the
     * session is cleared and the user is sent home.
     */
    private fun handleLogoutResult(result: Resource<GenericResponse>) {
        if (result.isLoading && !isFinishing) {
            progressDialog.show()
        }
        if (result.error != null) {
            this.dismissProgressDialog(progressDialog)
            if (result.error is ApiException) {
                Toast.makeText(this, StringUtils.getErrorText(result.error as ApiException), Toast.LENGTH_LONG).show()
            }
        }

        if (result.data != null) {
            this.dismissProgressDialog(progressDialog)
            if (result.data?.returnCode == 1) {
                // Both stored tokens are overwritten with empty strings before the service logout,
                // so the code that follows sees no auth or MFA token.
                PreferenceStore.setEncryptedString(
                    PreferenceStore.PrefKey.authToken,
                    ""
                )

                PreferenceStore.setEncryptedString(
                    PreferenceStore.PrefKey.mfaToken,
                    ""
                )

                CustomerService.getInstance().logout()

                //Return customer to Home
                IntentLauncher.openHome(this)
                Toast.makeText(this, getString(StringIds.logout_success_message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Chooses what follows a successful MFA login from the consent state that the server reports:
     * finish at once, or show the terms dialog with or without the profiling section.
     */
    private fun handleConsentResult(result: Resource<ConsentResultResponse>) {
        if (result.isLoading && !isFinishing) {
            progressDialog.show()
        }
        if (result.error != null) {
            dismissProgressDialog(progressDialog)
            if (result.error is ApiException) {
                Toast.makeText(this, StringUtils.getErrorText(result.error as ApiException), Toast.LENGTH_LONG).show()
            }
        }

        val response = result.data
        if (response != null) {
            dismissProgressDialog(progressDialog)
            val consentResponse = response.consentInfo

            // Worked cases: terms_consent true finishes the activity. Terms not true but profiling
            // or loyalty non-null gives showTncDialog(false). All three unset gives a dialog whose
            // profiling section depends on enable_profiling_loyalty_consent.
            val hasConsent = consentResponse.terms_consent == true ||
                    consentResponse.profiling != null ||
                    consentResponse.loyalty != null

            if (hasConsent) {
                if (consentResponse.terms_consent == true) {
                    finishWithSuccess()
                } else {
                    showTncDialog(false)
                }
            } else {
                val showProfilingConsent = AppData.getBoolean(
                    MarketUtils.ConfigKey.enable_profiling_loyalty_consent
                )
                showTncDialog(showProfilingConsent)
            }
        }
    }

    /**
     * Any response with data finishes with RESULT_OK, whatever its returnCode. An error only
     * dismisses the dialog and may show a toast, so the user stays on this screen.
     */
    private fun handleUpdateConsentResult(result: Resource<GenericResponse>) {
        if (result.isLoading && !isFinishing) {
            progressDialog.show()
        }
        if (result.error != null) {
            dismissProgressDialog(progressDialog)
            if (result.error is ApiException) {
                Toast.makeText(this, StringUtils.getErrorText(result.error as ApiException), Toast.LENGTH_LONG).show()
            }
        }

        if (result.data != null) {
            dismissProgressDialog(progressDialog)
            if (result.data?.returnCode == 1) {
                finishWithSuccess()
            } else {
                finishWithSuccess()
            }
        }
    }

    /**
     * Builds a modal terms dialog for the configured market. The accept button sends the consent
     * list and the decline text logs the user out, so the dialog closes only through one of those
     * two paths.
     */
    private fun showTncDialog(showProfilingOptions: Boolean) {
        val tncDialog = Dialog(this@VerificationActivity, android.R.style.Theme_Dialog)

        // The window feature must be requested before setContentView adds the content, or the
        // framework throws.
        tncDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        tncDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancel turned off, back and outside taps cannot close the dialog, so the flow
        // always ends in accept or decline.
        tncDialog.setCancelable(false)

        tncDialog.setContentView(LayoutIds.dialog_tnc)

        val tvTncTitle = tncDialog.findViewById<TextViewCustomFont>(ViewIds.tnc_description_text)
        val tvTncDescription = tncDialog.findViewById<TextViewCustomFont>(ViewIds.tnc_text)
        val tncCheckBox = tncDialog.findViewById<CheckBoxCustomFont>(ViewIds.tnc_checkbox)

        val layoutContainerProfilingConsent = tncDialog.findViewById<LinearLayout>(ViewIds.profiling_consent_container)
        val tncProfilingCheckbox = tncDialog.findViewById<CheckBoxCustomFont>(ViewIds.profiling_consent_checkbox)
        val tvProfilingAcceptanceEndPolicy = tncDialog.findViewById<TextViewCustomFont>(ViewIds.loyalty_accept_checkbox_text)


        val tncAccept = tncDialog.findViewById<ButtonCustomFont>(ViewIds.tnc_accept_button)
        val tncDecline = tncDialog.findViewById<TextViewCustomFont>(ViewIds.tnc_decline_text)

        // The profiling checkbox starts from a market default, and its value counts in onTncAccept
        // only while this container is shown.
        if (showProfilingOptions) {
            layoutContainerProfilingConsent.visibility = View.VISIBLE
            val isChecked = AppData.getBoolean(MarketUtils.ConfigKey.default_profiling_loyalty_consent_value)
            tncProfilingCheckbox.isChecked = isChecked
        } else {
            layoutContainerProfilingConsent.visibility = View.GONE
        }

        // Clears the checkbox label so that only the title and description carry the agreement
        // text and links.
        tncCheckBox.text = ""

        // Turns the enum name into a display name. For example, SINGAPORE is lowercased to
        // "singapore" and its first letter upper-cased, which gives "Singapore" for the tnc_title
        // format.
        val marketId = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode::class.java, AppData.getInteger(MarketUtils.ConfigKey.market_id))
        val country = marketId.name.lowercase(Locale.ROOT).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }

        if (marketId == MarketUtils.CountryDialingCode.TAIWAN) {
            tvTncTitle.text = getString(StringIds.tnc_title_taiwan)
        } else {
            tvTncTitle.text = getString(StringIds.tnc_title, country)
        }

        // Each market links different phrases. setClickableLinks needs every phrase to appear in
        // the view's current text, so the description text is set before links are added where a
        // market needs it.
        if (marketId == MarketUtils.CountryDialingCode.SINGAPORE) {
            setClickableLinks(tvTncTitle, Pair(resources.getString(StringIds.privacy_link_text), View.OnClickListener { openPrivacyInfoPage(it) }))
            tvTncDescription.text = resources.getString(StringIds.tnc_agreement_text)
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.text_static_page_tnc), View.OnClickListener { openTermsTitlePage(it) }))
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.privacy_link_text), View.OnClickListener { openPrivacyInfoLink(it) }))
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.pdpa_consent_text), View.OnClickListener { openPdpaConsent(it) }))
        } else if (marketId == MarketUtils.CountryDialingCode.CYPRUS) {
            // Two phrases in one call are searched in order, so the privacy phrase must come after
            // the terms phrase in the description text.
            setClickableLinks(tvTncTitle, Pair(resources.getString(StringIds.privacy_link_text), View.OnClickListener { openPrivacyPolicyPage(it) }))
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.text_static_page_tnc), View.OnClickListener { openTncStaticPage(it) }),
                Pair(resources.getString(StringIds.privacy_policy_link_text), View.OnClickListener { openPrivacyPolicyLink(it) }))
        } else if (marketId == MarketUtils.CountryDialingCode.TAIWAN) {
            tvTncDescription.text = resources.getString(StringIds.tnc_agreement_text)
            setClickableLinks(tvTncTitle, Pair(resources.getString(StringIds.privacy_policy_static_text), View.OnClickListener { openProfilingPage(it) }))
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.text_static_page_tnc), View.OnClickListener { openLoyaltyPage(it) }),
                Pair(resources.getString(StringIds.marketing_terms_link_text), View.OnClickListener { openMarketingPage(it) }))
            setClickableLinks(tvProfilingAcceptanceEndPolicy,  Pair(resources.getString(StringIds.loyalty_terms_link_text), View.OnClickListener { openSecondaryConsentPage(it) }))
        } else if (marketId == MarketUtils.CountryDialingCode.KOREA) {
            tvTncDescription.text = resources.getString(StringIds.tnc_agreement_text)

            // For the Korean locale the title is rebuilt as HTML so that the privacy phrase is
            // colored. The same phrase is then made clickable in the text that Html.fromHtml
            // produced.
            if (LocaleManager.getCurrentLanguageTag() == "ko-KR") {
                val koreanTitleText = resources.getString(StringIds.tnc_title)
                val colorString = resources.getColor(ColorIds.link_color)
                val koreanPrivacyText = resources.getString(StringIds.privacy_link_text_korean)
                val koreanPrivacyPolicyText = "$koreanTitleText<font color=" +
                        colorString + "> " + koreanPrivacyText + "</font> 을 참조하십시오" +
                        resources.getString(StringIds.tnc_title_korean_suffix)

                tvTncTitle.text = Html.fromHtml(koreanPrivacyPolicyText)
                setClickableLinks(tvTncTitle, Pair(koreanPrivacyText, View.OnClickListener { openKoreanPrivacyPage(it) }))
            } else {
                setClickableLinks(tvTncTitle, Pair(resources.getString(StringIds.privacy_link_text), View.OnClickListener { openPrivacyPage(it) }))
            }
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.tou_link_text), View.OnClickListener { openTouTermsPage(it) }))
        } else {
            setClickableLinks(tvTncTitle, Pair(resources.getString(StringIds.privacy_link_text), View.OnClickListener { openDefaultPrivacyPage(it) }))
            setClickableLinks(tvTncDescription, Pair(resources.getString(StringIds.tou_link_text), View.OnClickListener { openDefaultTncPage(it) }))
        }

        // After each change to the checkbox, the accept button's enabled state is set to match
        // whether it is checked.
        tncCheckBox.setOnCheckedChangeListener { tncAcceptBox, isChecked -> setButtonEnabled(tncAccept, tncAcceptBox, isChecked) }

        // The dialog, the profiling flag and the checkbox are captured here, so onTncAccept can
        // read the checkbox state when the button is pressed.
        tncAccept.setOnClickListener{ onTncAccept(tncDialog, showProfilingOptions, tncProfilingCheckbox, it) }
        tncDecline.setOnClickListener { onTncDecline(tncDialog, it) }

        tncDialog.show()
    }

    /**
     * These link handlers ignore the clicked view. Most of them pass a resource string to
     * showStaticPage, which picks the page whose description contains that text.
     */
    private fun openPrivacyInfoPage(view: View) {
        showStaticPage(getString(StringIds.privacy_info_static_text))
    }

    private fun openTermsTitlePage(view: View) {
        showStaticPage(getString(StringIds.text_terms_and_conditions_title))
    }

    private fun openPrivacyInfoLink(view: View) {
        showStaticPage(getString(StringIds.privacy_info_static_text))
    }

    /**
     * The PDPA link opens a dedicated activity with an empty URL instead of a static page looked
     * up by text.
     */
    private fun openPdpaConsent(view: View) {
        openStaticPdpaPage(MarketUtils.ConsentType.PDPA_CONSENT.name, "", getString(StringIds.pdpa_consent_text))
    }

    private fun openPrivacyPolicyPage(view: View) {
        showStaticPage(getString(StringIds.privacy_policy_static_text))
    }

    private fun openTncStaticPage(view: View) {
        showStaticPage(getString(StringIds.tnc_static_text))
    }

    private fun openPrivacyPolicyLink(view: View) {
        showStaticPage(getString(StringIds.privacy_policy_static_text))
    }

    /**
     * These handlers open about pages by fixed page code instead of looking them up by
     * description.
     */
    private fun openProfilingPage(view: View) {
        IntentLauncher.openAboutPage(this, 2)
    }

    private fun openLoyaltyPage(view: View) {
        IntentLauncher.openAboutPage(this, 3)
    }

    private fun openMarketingPage(view: View) {
        IntentLauncher.openAboutPage(this, 7)
    }

    private fun openSecondaryConsentPage(view: View) {
        IntentLauncher.openAboutPage(this, 8)
    }

    private fun openKoreanPrivacyPage(view: View) {
        showStaticPage(getString(StringIds.privacy_policy_static_page_text))
    }

    private fun openPrivacyPage(view: View) {
        showStaticPage(getString(StringIds.privacy_policy_static_page_text))
    }

    private fun openTouTermsPage(view: View) {
        showStaticPage(getString(StringIds.text_agree_tou_terms_text))
    }

    private fun openDefaultPrivacyPage(view: View) {
        showStaticPage(getString(StringIds.privacy_policy_static_page_text))
    }

    private fun openDefaultTncPage(view: View) {
        showStaticPage(getString(StringIds.text_static_page_tnc))
    }

    private fun setButtonEnabled(button: ButtonCustomFont, view: CompoundButton, tncChecked: Boolean) {
        button.isEnabled = tncChecked
    }

    /**
     * The observer is attached before updateConsentApi so that the loading, error and data states
     * of this call reach handleUpdateConsentResult.
     */
    private fun onTncAccept(tncDialog: Dialog, showProfilingOptions: Boolean, tncProfilingCheckbox: CheckBoxCustomFont, view: View) {
        tncDialog.dismiss()
        mViewModel.updateConsentResult.observe(this@VerificationActivity, updateConsentObserver)

        val consentList = mutableListOf<String>()

        // The terms key is added only when the market configures one, so the list may hold zero,
        // one or three entries.
        AppData.getSetting(MarketUtils.ConfigKey.plexure_consent_key_tandc)?.let {
            consentList.add(it)
        }
        // Profiling and loyalty are always sent together, and only when the profiling section was
        // shown and checked.
        if (showProfilingOptions && tncProfilingCheckbox.isChecked) {
            consentList.add("profiling")
            consentList.add("loyalty")
        }

        mViewModel.updateConsentApi(ArrayList(consentList))
    }

    /**
     * Declining ends the session. handleLogoutResult clears the tokens and goes home once the
     * logout succeeds.
     */
    private fun onTncDecline(tncDialog: Dialog, view: View) {
        tncDialog.dismiss()
        mViewModel.logoutResult.observe(this, logoutObserver)
        mViewModel.logoutCustomer()
    }

    /**
     * Function to activate user account when user click on verify button
     */
    private fun onVerifyClick(view: View) {
        activateClick(view)
    }

    private fun onResendClick(view: View) {
        resendCode()
    }

    private fun onResendLinkClick(view: View) {
        resendCode()
    }

    /**
     * Returns RESULT_OK with an empty Intent to the activity that started this one for a result.
     */
    fun finishWithSuccess() {
        val returnData = Intent()
        setResult(Activity.RESULT_OK, returnData)
        finish()
    }

    /**
     * Uses the first static page whose description contains the given text. If none matches,
     * nothing opens.
     */
    fun showStaticPage(pageContent: String) {
        val staticPages = AppData.getInstance().getStaticPages()
        val staticPage = staticPages.find {
            it.description.contains(pageContent)
        }
        staticPage?.let {
            IntentLauncher.openAboutPage(this, it.pageCode)
        }
    }

    /**
     * Must run after mViewModel and progressDialog exist, since the handlers use both. initContent
     * calls it last.
     */
    fun initObservers() {
        getConsentObserver = Observer { result ->
            handleConsentResult(result)
        }

        updateConsentObserver = Observer { result ->
            handleUpdateConsentResult(result)
        }

        logoutObserver = Observer { result ->
            handleLogoutResult(result)
        }
    }

    /**
     * Function to resend the verification code
     */
    fun resendCode() {
        // Clears any visible error, then replaces a running call with the resend coroutine.
        findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.GONE
        setTextAppearanceNormal()
        cancelCallJob()
        callJob = launch {
            callResendCode()
        }
    }

    /**
     * The three extras are read by ViewStaticPdpaPageActivity under these exact keys, and the
     * activity starts with request code 2.
     */
    fun openStaticPdpaPage(auditType: String, url: String, auditHeader: String) {
        val pdpaIntent = Intent(this, ViewStaticPdpaPageActivity::class.java)
        pdpaIntent.putExtra("AuditType", auditType)
        pdpaIntent.putExtra("Url", url)
        pdpaIntent.putExtra("AuditHeader", auditHeader)
        startActivityForResult(pdpaIntent, 2)
    }

    /**
     * API 23 and later take only a style id. Older versions need the Context overload.
     */
    fun setTextAppearanceNormal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(ViewIds.verification_code_input).setTextAppearance(StyleIds.input_text_normal)
        } else {
            findViewById<EditTextCustomFont>(ViewIds.verification_code_input).setTextAppearance(this, StyleIds.input_text_normal)
        }
    }

    fun setTextAppearanceError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(ViewIds.verification_code_input).setTextAppearance(StyleIds.input_text_error)
        } else {
            findViewById<EditTextCustomFont>(ViewIds.verification_code_input).setTextAppearance(this, StyleIds.input_text_error)
        }
    }

    fun openAccountLocked() {
        val goToAccountLocked = Intent(this, AccountLockedActivity::class.java)
        startActivity(goToAccountLocked)
    }

    /**
     * Sets up the layout, the intent flags, the field listeners and the buttons, and creates the
     * progress dialog, the view model and the observers in that order.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(LayoutIds.activity_verification)

        val marketId = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode::class.java, AppData.getInteger(MarketUtils.ConfigKey.market_id))

        // Controls both whether a valid code is sent to the server and how the home action leaves
        // the screen.
        isSsoEnabled = this.intent.getBooleanExtra("is_sso_enabled", false)

        // In login mode the title comes from the market, and the resend link replaces the resend
        // text. Both views call resendCode.
        val isLogin = this.intent.getBooleanExtra("is_login", false)
        if (isLogin) {

            if (marketId == MarketUtils.CountryDialingCode.TAIWAN) {
                setTitle(StringIds.title_verification_taiwan)
            } else {
                setTitle(StringIds.title_verification)
            }

            findViewById<TextViewCustomFont>(ViewIds.verification_resend_link).visibility = View.VISIBLE
            findViewById<TextViewCustomFont>(ViewIds.verification_resend_text).visibility = View.GONE
        }

        val actionBar = getActionBar()
        // The up arrow is enabled and the home icon is hidden, so the action bar shows the arrow
        // and title only.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)

        // Getting the email from the Intent
        mUsername = PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.username)
        mUsername = this.intent?.getStringExtra("activate_email").toString()
        findViewById<TextViewCustomFont>(ViewIds.verification_username_text).text = mUsername

        // Clears the error state when the field gains focus, and the text watcher clears it on
        // every edit. The error shown by activateClick stays only until the user returns to the
        // field.
        findViewById<EditTextCustomFont>(ViewIds.verification_code_input).onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.GONE
                        setTextAppearanceNormal()
                    }
                }

        // Add a text watcher to hide the error and reset the font on any change
        findViewById<EditTextCustomFont>(ViewIds.verification_code_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Do nothing
            }

            override fun afterTextChanged(s: Editable) {
                findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.GONE
                setTextAppearanceNormal()
            }
        })

        findViewById<ButtonCustomFont>(ViewIds.verification_btn_submit).setOnClickListener { onVerifyClick(it) }
        findViewById<TextViewCustomFont>(ViewIds.verification_resend_text).setOnClickListener { onResendClick(it) }
        findViewById<TextViewCustomFont>(ViewIds.verification_resend_link).setOnClickListener { onResendLinkClick(it) }


        // These must exist before the first click, because the LiveData handlers and the consent
        // flow use both.
        progressDialog = DialogUtils.getInstance().createDefaultProgressDialog(this)
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        initObservers()
    }

    override fun onResumeContent() {
        // No resume action
    }

    /**
     * Cancelling marks the result so the caller can tell that verification did not finish.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Inflates the menu and shows the activate item on the action bar
     * @param menu defines the activity menu
     * @return always the output of super
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_verification, menu)

        // Show the activate menu item
        val activate: MenuItem? = menu.findItem(ViewIds.action_activate)

        activate?.isVisible = true

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Cancels the shared Job so that coroutines do not keep touching this activity's views after
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Called whenever an item on the action bar has been clicked.
     * @param item action item clicked
     * @return true for the activate and home items, otherwise the output of super
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activityId = item.itemId
        // The action bar activate item does the same thing as the submit button.
        if (activityId == ViewIds.action_activate) {
            val activateButton = findViewById<ButtonCustomFont>(ViewIds.verification_btn_submit)
            activateClick(activateButton)
            return true
        } else if (activityId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            // Without SSO the home stack is restarted. With SSO the activity only finishes, so the
            // caller gets RESULT_CANCELED.
            if (!isSsoEnabled) {
                IntentLauncher.restartHome(this)
            } else {
                finish()
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // Keeps the activate item visible each time the menu is prepared again.
        if (menu != null) {
            val activate: MenuItem? = menu.findItem(ViewIds.action_activate)
            activate?.isVisible = true
        }

        return super.onPrepareOptionsMenu(menu)
    }

     /**
     * Validates the entered code and, when SSO is enabled, verifies it with the server
     * @param view Clicked view
     */
    fun activateClick(view: View) {
        findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.GONE
        setTextAppearanceNormal()

        val code = findViewById<EditTextCustomFont>(ViewIds.verification_code_input).text.toString()
        var formValid = true
        // Any result other than successMessage is treated as the error text to show on the field.
        val validResponse = FieldValidator.getInstance().validateNotBlank(code)

        // Check the result
        if (validResponse != FieldValidator.successMessage) {
            formValid = false
            findViewById<EditTextCustomFont>(ViewIds.verification_code_input).error = validResponse

            // Picks the message: a code that is only whitespace, such as "   ", trims to empty and
            // gives error_code_empty. Anything else that failed validation gives
            // error_code_invalid.
            if (code.trim { it <= ' ' }.isEmpty()) {
                findViewById<TextViewCustomFont>(ViewIds.verification_error_text).text = getString(StringIds.error_code_empty)
            } else {
                findViewById<TextViewCustomFont>(ViewIds.verification_error_text).text = getString(StringIds.error_code_invalid)
            }

            findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.VISIBLE
            setTextAppearanceError()
        }

        if (formValid) {
            hideKeyboard()
            // The code is sent to the server only when SSO is enabled. Otherwise a valid code only
            // hides the keyboard.
            if (isSsoEnabled && !TextUtils.isEmpty(code)) {
                cancelCallJob()
                callJob = launch {
                    callMFAToken(code)
                }
            }
        }
    }

    /**
     * Function to SignIn service using the authentication code
     * @param code The input verification code
     */
    suspend fun callMFAToken(code: String) {
        // With supervisorScope, a failing async child does not cancel this scope before await
        // rethrows its ApiException into the catch below.
        supervisorScope {
            val progressDialog = DialogUtils.createProgressDialog(
                    this@VerificationActivity,
                    getString(StringIds.progress_title),
                    getString(StringIds.progress_message),
                    false,
                    false
            )
            progressDialog.show()

            // Login call with the verification code
            val deferredResponse = async(Dispatchers.IO) {
                CustomerService.getInstance().loginMfa(code, mUsername)
            }

            try {
                val loginMfaResponse = deferredResponse.await()
                progressDialog?.dismiss()

                // Save the access-token in the encryption
                loginMfaResponse.accessToken?.let { access ->
                    PreferenceStore.setEncryptedString(
                            PreferenceStore.PrefKey.authToken,
                            access
                    )
                    PreferenceStore.setEncryptedString(
                            PreferenceStore.PrefKey.refreshToken,
                            loginMfaResponse.refreshToken
                    )
                }

                // When the market enables it, consent is checked before the screen closes.
                // handleConsentResult then either finishes or shows the terms dialog.
                if (AppData.getBoolean(MarketUtils.ConfigKey.sso_tnc_market_update_enabled)) {
                    mViewModel.consentResult.observe(
                        this@VerificationActivity,
                        getConsentObserver
                    )
                    mViewModel.getConsentApi()
                } else {
                    finishWithSuccess()
                }
            } catch (apiError : ApiException) {
                progressDialog?.dismiss()

                // A blocked-customer code opens the locked-account screen. Any other ApiException
                // marks the code as invalid. Exceptions of other types are not caught here.
                if (apiError.getCode() == MarketUtils.ResultCode.CUSTOMER_ERROR_BLOCKED.code) {
                    openAccountLocked()
                } else {
                    findViewById<TextViewCustomFont>(ViewIds.verification_error_text).text = getString(StringIds.error_code_invalid)
                    findViewById<TextViewCustomFont>(ViewIds.verification_error_text).visibility = View.VISIBLE
                    setTextAppearanceError()
                }
            } finally {
                // Cancels and waits for the child, which does nothing if it already finished, so
                // the scope exits with no leftover work.
                deferredResponse.cancelAndJoin()
            }
        }
    }

    /**
     * Function for resending the verification code and displaying a toast mentioning its
     * success or reason of a failure
     */
    suspend fun callResendCode() {
        // Asks for a new code by logging in again with the stored username and password. The fresh
        // MFA token from that login replaces the stored one.
        supervisorScope {
            val progressDialog = DialogUtils.createProgressDialog(
                    this@VerificationActivity,
                    getString(StringIds.progress_title),
                    getString(StringIds.progress_message),
                    false,
                    false
            )
            progressDialog.show()

            val deferred = async(Dispatchers.IO) {
                CustomerService.getInstance().loginUser(
                    PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.username),
                    PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password)
                )
            }

            try {
                // Asynchronously awaiting the OK return message
                val result = deferred.await()

                // Set the MFA token in the preferences
                PreferenceStore.setEncryptedString(
                        PreferenceStore.PrefKey.mfaToken,
                        result.mfaToken
                )
                progressDialog?.dismiss()

                Toast.makeText(this@VerificationActivity, getString(StringIds.code_resent_message), Toast.LENGTH_LONG).show()
            } catch (apiError: ApiException) {
                progressDialog?.dismiss()

                if (apiError.getCode() == MarketUtils.ResultCode.CUSTOMER_ERROR_BLOCKED.code) {
                    openAccountLocked()
                } else {
                    Toast.makeText(this@VerificationActivity, StringUtils.getErrorText(apiError), Toast.LENGTH_LONG).show()
                }
            } finally {
                deferred.cancelAndJoin()
            }
        }
    }

    /**
     * Skips dismissal while the activity is finishing, so a late LiveData result does not touch a
     * closing window.
     */
    fun dismissProgressDialog(progressDialog: ProgressDialog?) {
        if (!isFinishing && progressDialog != null ) {
            DialogUtils.getInstance().dismissProgress(progressDialog)
        }
    }

    /**
     * Colors a phrase with the link color and no underline, and sends clicks to the paired
     * listener.
     */
    private class LinkSpan(private val view: TextView, val link: Pair<String, View.OnClickListener>) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Sets the selection back to 0 and redraws, so the pressed span does not stay
            // highlighted, then calls the listener.
            val spannable = (widget as TextView).text
            Selection.setSelection(spannable as Spannable, 0)
            widget.invalidate()
            link.second.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = view.resources.getColor(ColorIds.link_color)
            ds.isUnderlineText = false
        }
    }

    /**
     * Cancelling is cooperative. The old coroutine stops at its next suspension, for example the
     * await on its request.
     */
    fun cancelCallJob() {
        callJob?.cancel()
        callJob = null
    }

    /**
     * Wraps each phrase in a LinkSpan. Each search starts one character after the previous match,
     * so phrases passed in one call must appear in that order in the text.
     */
    fun setClickableLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        val spannedString = SpannableString(textView.text)
        var indexOfKeyword = -1
        for (link in links) {
            // For example, with "Read Terms and Privacy" and links "Terms", "Privacy", the first
            // search from 0 finds 5, and the second search from 6 finds 15.
            indexOfKeyword = textView.text.toString().indexOf(link.first, startIndex = indexOfKeyword + 1)
            spannedString.setSpan(LinkSpan(textView, link), indexOfKeyword, indexOfKeyword + link.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // LinkMovementMethod makes the TextView send touches to the ClickableSpans, and the text
        // is set as SPANNABLE so LinkSpan.onClick can cast it to Spannable.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannedString, TextView.BufferType.SPANNABLE)
    }
}
