/*
 * Drives a sign-up form whose layout, wording and required consents change with the market id read
 * from AppData. initContent inflates the layout, reads config into fields, then runs a fixed chain
 * of setup methods that show, hide, relabel and link views per market and per field permission.
 * Tapping submit runs validateForm, which checks each field, writes the values into the shared
 * customerInfo and returns false if any check failed; submitRegistration then adds the remaining
 * values and hands customerInfo to RegisterViewModel. observeViewModel reacts to loginResult by
 * showing progress, reporting errors, or storing the credentials and opening verification; a
 * RESULT_OK from verification finishes this screen.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.ActionBar
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.SparseArray
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.os.Bundle
import android.text.Html
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tagmanager.TagManager


import app.api.ApiException
import app.config.AppData
import app.config.CustomerSession
import fragment.BaseConsentFragment
import app.navigation.AppActivity
import app.navigation.IntentLauncher
import res.R
import app.viewmodel.RegisterViewModel

import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.util.CalendarUtils
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.ConfigManager
import sg.com.brabera.mcdonalds.util.DebugLogger
import sg.com.brabera.mcdonalds.util.DialogUtils
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.FieldValidator
import sg.com.brabera.mcdonalds.util.FormatUtils
import sg.com.brabera.mcdonalds.util.LocaleManager
import sg.com.brabera.mcdonalds.util.MarketUtils
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey
import sg.com.brabera.mcdonalds.util.MarketUtils.ConsentType
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont
import sg.com.brabera.wos.rests.v2.data.StaticPage
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin
import sg.com.brabera.wos.rests.v2.data.business.PlexureConstents
import sg.com.brabera.wos.rests.v2.data.business.PrivacyInfo
import sg.com.brabera.wos.rests.v2.data.business.Services

/**
 * The view getters below call findViewById on every access, so they only return views after
 * setContentView has run in initContent.
 */
class RegisterActivity : AppActivity() {

    // The form's views (activity_register), found by id.
    private val edtEmail get() = findViewById<EditText>(R.id.edtEmail)
    private val edtFirstname get() = findViewById<EditText>(R.id.edtFirstname)
    private val edtLastname get() = findViewById<EditText>(R.id.edtLastname)
    private val edtPassword get() = findViewById<EditText>(R.id.edtPassword)
    private val register_edit_defaultPhoneNumberSSO get() = findViewById<EditTextCustomFont>(R.id.register_edit_defaultPhoneNumberSSO)
    private val passShowHide get() = findViewById<View>(R.id.passShowHide)
    private val tvPwdHint get() = findViewById<TextView>(R.id.tvPwdHint)
    private val tv_Terms_Condition get() = findViewById<TextView>(R.id.tv_Terms_Condition)
    private val tv_description_tnc get() = findViewById<TextView>(R.id.tv_description_tnc)
    private val register_loyalty_consent_text get() = findViewById<TextView>(R.id.register_loyalty_consent_text)
    private val btnSubmit get() = findViewById<Button>(R.id.btnSubmit)

    /**
     * Built empty in initContent, filled by validateForm and submitRegistration, and read again by
     * the observer for the stored username and password.
     */
    private lateinit var customerInfo: CustomerInfo
    private lateinit var viewModel: RegisterViewModel
    /**
     * Resolved once from market_id in initContent; some methods compare this enum while others
     * compare the raw integer code from AppData.
     */
    private lateinit var market: CountryDialingCode
    /**
     * Gates the consent-fragment wiring in bindPhoneFieldAndFilters and the PrivacyInfo block at
     * the end of validateForm.
     */
    private var pdpaEnabled = false

    /**
     * Replaced in initContent by the is_sso_enabled extra, which defaults to false when absent; it
     * decides how the Up button leaves the screen.
     */
    private var ssoEnabled = true

    /**
     * Assigned only in submitRegistration, just before registerCustomer; the observer calls show()
     * on it, so it must be assigned before loginResult reports loading.
     */
    lateinit private var progressDialog: ProgressDialog
    /**
     * When set, setupPermissionViews enables the preferredNotification views even if
     * notification_options_display is off.
     */
    private var globalAlignmentEnabled = false

    /**
     * Tracks the master consent checkbox. Its click listener flips this flag rather than reading
     * the box, and unticking any single consent box clears it.
     */
    protected var allAgreed = false
    /**
     * Tracks the marketing consent box; flipped by its listener and cleared when any numbered
     * consent box is unticked.
     */
    protected var marketingAgreed = false

    /**
     * Set by setupKoreaLayout for Korea without mobile SSO; validateForm then neither stores nor
     * reports an error for the email field.
     */
    private var emailFieldHidden = false

    /**
     * Maps a view id to its configured FieldVisibility. setupPermissionViews fills it and
     * isFieldEditable reads it.
     */
    private lateinit var viewPermissions: SparseArray<MarketUtils.FieldVisibility>

    /**
     * The order matters: the layout must be set before any getter touches a view, and market and
     * the config flags must be read before the setup calls that branch on them.
     * setupPermissionViews runs setupMarketSpecificTerms, which overwrites the cbxGTNC label set
     * earlier in setupConsentVisibility.
     */
    override fun initContent(savedInstanceState: Bundle?){
        setContentView(R.layout.activity_register)
        // When opened from splash there is no Up arrow, and onBackPressed finishes the whole task.
        // Both branches clear DISPLAY_SHOW_HOME.
        if (intent.getBooleanExtra("launch_registration_screen_from_splash", false)) {
            actionBar?.setDisplayHomeAsUpEnabled(false)
            actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        }
        // A missing extra yields false, overriding the field's initial true.
        ssoEnabled = intent.getBooleanExtra("is_sso_enabled", false)
        viewModel = ViewModelProvider(this)[RegisterViewModel::class.java]
        market = MarketUtils.enumFromCode(CountryDialingCode::class.java, AppData.getInteger(ConfigKey.market_id))
        globalAlignmentEnabled = AppData.getBoolean(ConfigKey.global_alignment_enabled)
        pdpaEnabled = AppData.getBoolean(ConfigKey.pdpa_enabled)
        customerInfo = CustomerInfo()
        // userCategory starts as an empty string; nothing else in this class sets it.
        customerInfo.userCategory = ""
        // These settings are passed straight into the hint format string. maxLength is used only
        // by some branches, and the lowercase minimum is read only where it is shown.
        val minLength = AppData.getSetting(ConfigKey.password_length_min)
        val maxLength = AppData.getSetting(ConfigKey.password_length_max)
        val minDigit = AppData.getSetting(ConfigKey.password_digit_min)
        val minUpperCase = AppData.getSetting(ConfigKey.password_uppercase_min)
        val countryCode = AppData.getInteger(ConfigKey.market_id)
        // The same password_hint resource is formatted with different argument lists per market.
        // Malaysia and the others in the second group pass four values (min length, uppercase,
        // lowercase, digits); Indonesia and Korea pass five, adding max length; the default passes
        // three (min, max, digits). The localized string for a market must not contain more
        // placeholders than its branch passes, or String formatting throws.
        if (countryCode == CountryDialingCode.RIYADH.code ||
            countryCode == CountryDialingCode.SOUTH_AFRICA.code
        ) {
            tvPwdHint.text = getString(R.string.password_hint_short)
        } else if (countryCode == CountryDialingCode.MALAYSIA.code ||
            countryCode == CountryDialingCode.TAIWAN.code ||
            countryCode == CountryDialingCode.BAHRAIN.code ||
            countryCode == CountryDialingCode.EGYPT.code ||
            countryCode == CountryDialingCode.JORDAN.code ||
            countryCode == CountryDialingCode.LEBANON.code
        ) {
            val minLowerCase = AppData.getSetting(ConfigKey.password_lowercase_min)
            tvPwdHint.text = getString(
                R.string.password_hint,
                minLength,
                minUpperCase,
                minLowerCase,
                minDigit
            )
        } else if (countryCode == CountryDialingCode.INDONESIA.code ||
            countryCode == CountryDialingCode.KOREA.code
        ) {
            val minLowerCase = AppData.getSetting(ConfigKey.password_lowercase_min)
            tvPwdHint.text = getString(
                R.string.password_hint,
                minLength,
                maxLength,
                minUpperCase,
                minLowerCase,
                minDigit
            )
        } else {
            tvPwdHint.text = getString(R.string.password_hint, minLength, maxLength, minDigit)
        }
        // Malaysia starts with the email opt-in unticked; Taiwan gets the same treatment later in
        // setupConsentVisibility.
        if (countryCode == CountryDialingCode.MALAYSIA.code) {
            findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked = false
        }
        // setupKoreaLayout must run before validateForm can trust emailFieldHidden, and
        // setupConsentVisibility attaches the cbxGTNC listener that enables the submit button.
        setupPasswordField()
        setupTermsText()
        setupConsentVisibility()
        setupKoreaLayout()
        setupPermissionViews()
        bindPhoneFieldAndFilters()
        observeViewModel()
        // The button's enabled state is also driven by the cbxGTNC listener set in
        // setupConsentVisibility.
        btnSubmit.setOnClickListener {
            submitRegistration()
        }
    }

    /**
     * Used only by setupKoreaLayout when the market is Korea and mobile SSO is off. It builds HTML
     * labels from an underlined coloured link plus a bold optional marker, and makes each label
     * open openStaticPdpaPage with the KoreaConsent audit type, a string resource as the url extra
     * and a header. It then wires the checkbox logic: a master box that ticks or clears all eleven
     * boxes through setAllCheckboxes, a marketing box that drives seven through
     * setMarketingCheckboxes, and per-box listeners that untick the master when a child is
     * unticked.
     */
    private fun setupConsentLinks() {
        val koreaConsent: TextView = findViewById(R.id.tvKoreaConsent)
        val color: Int = resources.getColor(R.color.colorPrimaryDarkRed)
        val defaultTextColor: Int = resources.getColor(R.color.tablet_primary_text)
        val optional: Int = R.string.optional_marked
        // The colour ints come from resources and are placed directly into the font tag before
        // Html.fromHtml parses the whole string.
        val senarai =
            "<u><font color=$color>${getString(R.string.text_agree_tnp_tnc_link)}</font>" +
                    "</u> <b><font color=$defaultTextColor>${getString(optional)}</font></b>"
        koreaConsent.text = Html.fromHtml(senarai)
        koreaConsent.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_1_value), getString(R.string.text_agree_tnp_tnc_link))
        }
        // The label text and the separate value text open different PDPA pages under the same
        // header.
        val tvRagisterConsent5: TextView = findViewById(R.id.tvRagisterConsent5)
        val konsentenSatu =
            "<u><font color=$color>${getString(R.string.register_consent5)}</font></u> " +
                    "<b><font color=$defaultTextColor>${getString(optional)}</font></b>"
        tvRagisterConsent5.text = Html.fromHtml(konsentenSatu)
        tvRagisterConsent5.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_5_value), getString(R.string.register_consent5))
        }
        val tvRegisterConsent5Value: TextView = findViewById(R.id.tvRegisterConsent5Value)
        tvRegisterConsent5Value.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_5_value_details), getString(R.string.register_consent5))
        }
        val tvRegisterConsent2Value: TextView = findViewById(R.id.tvRegisterConsent2Value)
        tvRegisterConsent2Value.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_2_value), getString(R.string.register_consent2))
        }
        val koreaConsent2: TextView = findViewById(R.id.tvKoreaConsent2Optional)
        val konsentenTambahan =
            "<u><font color=$color>${getString(R.string.register_consent_health_info)}</font> </u><b><font color=$defaultTextColor>${getString(optional)}</font></b>"
        koreaConsent2.text = Html.fromHtml(konsentenTambahan)
        koreaConsent2.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent2_value), getString(R.string.register_consent_health_info))
        }
        val tvHealthConsentYesValue: TextView = findViewById(R.id.tvHealthConsentYesValue)
        tvHealthConsentYesValue.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_yes_value), getString(R.string.register_consent_health_info))
        }
        val tvHealthConsentNoValue: TextView = findViewById(R.id.tvHealthConsentNoValue)
        tvHealthConsentNoValue.setOnClickListener {
            openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_no_value), getString(R.string.register_consent_no))
        }
        // Unlike the other labels this one is grey and not clickable; the value text below puts
        // the optional marker first.
        val koreaConsentYes: TextView = findViewById(R.id.tvKoreaConsentYes)
        val setuju =
            "<font color=${resources.getColor(R.color.colorGrey)}>${getString(R.string.korea_consent_yes_text)}</font> <b><font color=$defaultTextColor>${getString(optional)}</font></b>"
        koreaConsentYes.text = Html.fromHtml(setuju)
        val koreaConsentText: TextView = findViewById(R.id.tvKoreaConsentYesValue)
        val katar =
            "<b><font color=$defaultTextColor>${getString(optional)} </font></b><font color=$defaultTextColor>${getString(R.string.consent_question)}</font>"
        koreaConsentText.text = Html.fromHtml(katar)
        val cbHealthInfoTransfer: CheckBox = findViewById(R.id.cbHealthInfoTransfer)
        // The new state comes from allAgreed, not from the box. For example, with allAgreed false
        // a tap sets both flags to true and ticks all eleven boxes; the next tap clears both flags
        // and unticks them all. Because the flag and the box can drift apart, the child listeners
        // below keep allAgreed in step when they untick the master.
        cbHealthInfoTransfer.setOnClickListener {
            if (allAgreed) {
                allAgreed = false
                marketingAgreed = false
            } else {
                allAgreed = true
                marketingAgreed = true
            }
            setAllCheckboxes(allAgreed)
        }
        val cbHealthInfoTransferYes: CheckBox = findViewById(R.id.cbKoreaConsentYes)
        // Flips marketingAgreed and pushes it to the seven marketing boxes. If the tap left this
        // box unticked, the master box and allAgreed are cleared as well, so the master no longer
        // claims full agreement.
        cbHealthInfoTransferYes.setOnClickListener {
            if (marketingAgreed) {
                marketingAgreed = false
            } else {
                marketingAgreed = true
            }
            if (!cbHealthInfoTransferYes.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                allAgreed = false
            }
            setMarketingCheckboxes(marketingAgreed)
        }
        val cbHealthInfoTransferNo: CheckBox = findViewById(R.id.cbKoreaConsentNo)
        // Unticking the No box only clears the master box and allAgreed; ticking it leaves both as
        // they are.
        cbHealthInfoTransferNo.setOnClickListener {
            if (!cbHealthInfoTransferNo.isChecked){
                cbHealthInfoTransfer.isChecked = false
                allAgreed = false
            }
        }
        // Each numbered consent box follows one rule: unticking it clears the master and marketing
        // boxes and both flags, so the next tap on either re-ticks everything. Ticking a box never
        // re-ticks its parents.
        val cbRegisterConsent1: CheckBox = findViewById(R.id.cbRegisterConsent1)
        cbRegisterConsent1.setOnClickListener {
            if (!cbRegisterConsent1.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        val cbRegisterConsent2: CheckBox = findViewById(R.id.cbRegisterConsent2)
        cbRegisterConsent2.setOnClickListener {
            if (!cbRegisterConsent2.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        val cbRegisterConsent3: CheckBox = findViewById(R.id.cbRegisterConsent3)
        cbRegisterConsent3.setOnClickListener {
            if (!cbRegisterConsent3.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        val cbRegisterConsent4: CheckBox = findViewById(R.id.cbRegisterConsent4)
        cbRegisterConsent4.setOnClickListener {
            if (!cbRegisterConsent4.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        val cbRegisterConsent5: CheckBox = findViewById(R.id.cbRegisterConsent5)
        cbRegisterConsent5.setOnClickListener {
            if (!cbRegisterConsent5.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        val cbRegisterConsent6: CheckBox = findViewById(R.id.cbRegisterConsent6)
        cbRegisterConsent6.setOnClickListener {
            if (!cbRegisterConsent6.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                cbHealthInfoTransferYes.isChecked = false
                allAgreed = false
                marketingAgreed = false
            }
        }
        // The health yes/no value boxes clear only the master box and allAgreed; the marketing
        // state is left alone.
        val cbHealthConsentYesValue: CheckBox = findViewById(R.id.cbHealthConsentYesValue)
        cbHealthConsentYesValue.setOnClickListener {
            if (!cbHealthConsentYesValue.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                allAgreed = false
            }
        }
        val cbHealthConsentNoValue: CheckBox = findViewById(R.id.cbHealthInfoNoValue)
        cbHealthConsentNoValue.setOnClickListener {
            if (!cbHealthConsentNoValue.isChecked) {
                cbHealthInfoTransfer.isChecked = false
                allAgreed = false
            }
        }
    }

    /**
     * Prefills the phone field from the guest session, wires the PDPA consent fragment to follow
     * the typed number, caps the length from config, and installs a focus listener that adds
     * market prefixes on first focus.
     */
    fun bindPhoneFieldAndFilters() {
        // Prefill happens only for a non-null, non-empty guest number; otherwise the field keeps
        // any text from the layout.
        if (CustomerSession.instance().guestPhoneNumberForRegister != null &&
            CustomerSession.instance().guestPhoneNumberForRegister.isNotEmpty()
        ) {
            register_edit_defaultPhoneNumberSSO.setText(CustomerSession.instance().guestPhoneNumberForRegister)
        }
        if (pdpaEnabled) {
            // Both lookups use the same fragment id, and the watcher and the disable call below
            // each fall back from the first to the second.
            val frg =
                supportFragmentManager.findFragmentById(R.id.fragment_pdpa_consent) as BaseConsentFragment?
            DebugLogger.debug(RegisterActivity::class.java, "frg $frg")
            val frg_a: BaseConsentFragment? =
                supportFragmentManager.findFragmentById(R.id.fragment_pdpa_consent) as BaseConsentFragment?
            DebugLogger.debug(RegisterActivity::class.java, "frg $frg_a")
            // In Singapore the consent view is hidden; the !! assertions require the fragment to
            // exist in the layout whenever PDPA is on for that market.
            if (market == CountryDialingCode.SINGAPORE) {
                frg!!.getConsentView().visibility = View.GONE
                frg_a!!.getConsentView().visibility = View.GONE
            }
            // The watcher forwards each edit to the fragment, so the fragment always holds the
            // field's current text.
            register_edit_defaultPhoneNumberSSO.addTextChangedListener(PhoneNumberWatcher(frg, frg_a))
            // Consent starts disabled on whichever fragment reference is non-null.
            if (frg == null) {
                frg_a!!.setConsentEnabled(false)
            } else frg.setConsentEnabled(false)
        }
        // The m4d-specific maximum wins when configured; otherwise the generic phoneNo_length_max
        // is used.
        val phnoMax = if (AppData.getInteger(ConfigKey.phoneNo_length_max_m4d) != null)
            AppData.getInteger(ConfigKey.phoneNo_length_max_m4d)
        else
            AppData.getInteger(ConfigKey.phoneNo_length_max)
        val countryCode = AppData.getInteger(ConfigKey.market_id)
        // For Cyprus the "00357" prefix is drawn by the custom field, so the user may type five
        // characters fewer. For example, with a maximum of 13 the filter allows 8 digits, and
        // validateForm prepends the five-character prefix to reach 13.
        if (countryCode != null && CountryDialingCode.CYPRUS.code == countryCode) {
            register_edit_defaultPhoneNumberSSO.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phnoMax - 5))
            register_edit_defaultPhoneNumberSSO.setPrefix("00357")
        } else {
            register_edit_defaultPhoneNumberSSO.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phnoMax))
        }
        // On focus with an empty field, Bahrain inserts "00973" as real text, so it counts against
        // the length filter and stays in the submitted number; Cyprus only shows the drawn prefix.
        // On blur, an empty Cyprus field hides the prefix again.
        register_edit_defaultPhoneNumberSSO.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (register_edit_defaultPhoneNumberSSO.text.toString().isEmpty() &&
                        countryCode == CountryDialingCode.BAHRAIN.code
                    ) {
                        register_edit_defaultPhoneNumberSSO.setText("00973")
                    } else if (register_edit_defaultPhoneNumberSSO.text.toString().isEmpty() &&
                        countryCode == CountryDialingCode.CYPRUS.code
                    ) {
                        register_edit_defaultPhoneNumberSSO.setPrefixVisible(true)
                    }
                    // Reads the TagManager data layer and writes a debug line when tag management
                    // is enabled in config.
                    if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled)) {
                        TagManager.getInstance(this@RegisterActivity).dataLayer
                        DebugLogger.debug(javaClass, "GTM:mobile_number")
                    }
                } else if (register_edit_defaultPhoneNumberSSO.text.toString().isEmpty() &&
                    countryCode == CountryDialingCode.CYPRUS.code
                ) {
                    register_edit_defaultPhoneNumberSSO.setPrefixVisible(false)
                }
            }
        }
    }

    /**
     * Chooses which consent block is shown. Singapore without mobile SSO gets its own four-link
     * layout. A set of other markets hide the SMS opt-in and show the privacy disclaimer, and
     * everything else hides the Singapore views and decides on the disclaimer by market.
     * Independently it shows the profiling box, switches to the GDPR checkbox group, and ties the
     * submit button's enabled state to cbxGTNC.
     */
    fun setupConsentVisibility() {
        val countryCode = AppData.getInteger(ConfigKey.market_id)
        val singSSO = AppData.getBoolean(ConfigKey.mobile_sso_enabled)
        // Singapore with mobile SSO on does not match here and falls through to the last else
        // branch, which hides the Singapore views and the disclaimer.
        if ((countryCode != null && CountryDialingCode.SINGAPORE.code == countryCode) && !singSSO) {
            findViewById<LinearLayout>(R.id.llRegistrationConsentOld).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutSingaporeConsent).visibility = View.VISIBLE
            val singaporeLayoutText = findViewById<CheckBoxCustomFont>(R.id.cbxGTNC)
            // The checkbox label is blanked because the four tappable text views below carry the
            // wording.
            singaporeLayoutText.text = ""

            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent1).visibility = View.VISIBLE
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent2).visibility = View.VISIBLE
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent3).visibility = View.VISIBLE
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent4).visibility = View.VISIBLE
            val completeStringSg1 = resources.getString(R.string.text_agree_tou)

            val coloredStringSg1 = SpannableString(completeStringSg1)
            val greenColor1 = resources.getColor(R.color.colorPrimaryDarkRed)
            // The coloured, underlined range uses fixed character offsets into the localized
            // string. The offsets must be kept in step with the string text, and setSpan throws if
            // the string is shorter than the end offset.
            coloredStringSg1.setSpan(ForegroundColorSpan(greenColor1), 32, 44, 32)
            coloredStringSg1.setSpan(UnderlineSpan(), 32, 44, 32)
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent1).text =
                coloredStringSg1
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent1).setOnClickListener {
                // Opens the PDPA page with empty url and header extras, unlike the other three
                // links.
                val consentType = ConsentType.PDPA_CONSENT.toString()
                openStaticPdpaPage(consentType, "", "")
            }
            val completeStringSg2 = resources.getString(R.string.sgwebsitetermtext)
            val coloredStringSg2 = SpannableString(completeStringSg2)
            val greenColor2 = resources.getColor(R.color.colorPrimaryDarkRed)

            // The same fixed-offset rule applies to the remaining three strings.
            coloredStringSg2.setSpan(ForegroundColorSpan(greenColor2), 0, 13, 0)
            coloredStringSg2.setSpan(UnderlineSpan(), 0, 13, 0)

            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent2).text =
                coloredStringSg2
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent2).setOnClickListener {
                openStaticPdpaPage("Website Terms", resources.getString(R.string.register_sg_consent2_value), "Website Terms")
            }
            val completeStringSg3 = resources.getString(R.string.sgtnctext)
            val coloredStringSg3 = SpannableString(completeStringSg3)
            val greenColor3 = resources.getColor(R.color.colorPrimaryDarkRed)

            coloredStringSg3.setSpan(ForegroundColorSpan(greenColor3), 34, 66, 34)
            coloredStringSg3.setSpan(UnderlineSpan(), 34, 66, 34)
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent3).text =
                coloredStringSg3
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent3).setOnClickListener {
                openStaticPdpaPage("Terms & Conditions (McDelivery)", resources.getString(R.string.register_sg_consent3_value), "Terms & Conditions (McDelivery)")
            }
            val completeStringSg4 = resources.getString(R.string.register_sg_consent4)
            val coloredStringSg4 = SpannableString(completeStringSg4)
            val greenColor4 = resources.getColor(R.color.colorPrimaryDarkRed)

            coloredStringSg4.setSpan(ForegroundColorSpan(greenColor4),0, 34, 0)
            coloredStringSg4.setSpan(UnderlineSpan(), 0, 34, 0)
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent4).text =
                coloredStringSg4
            findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent4).setOnClickListener {
                openStaticPdpaPage("Privacy Policy", resources.getString(R.string.register_sg_consent4_value), "Privacy Policy")
            }
            findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility = View.GONE
        } else {
            // In these markets the SMS opt-in is unticked as well as hidden, so it is sent as
            // false by validateForm and submitRegistration.
            if ((countryCode != null && (CountryDialingCode.MALAYSIA.code == countryCode ||
                        CountryDialingCode.INDONESIA.code == countryCode ||
                        CountryDialingCode.SOUTH_AFRICA.code == countryCode ||
                        CountryDialingCode.CYPRUS.code == countryCode ||
                        CountryDialingCode.KOREA.code == countryCode)
                    )
            ) {
                val cbxSms = findViewById<CheckBoxCustomFont>(R.id.cbxSms)
                cbxSms.isChecked = false
                cbxSms.visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility = View.VISIBLE
            } else if (countryCode != null && CountryDialingCode.TAIWAN.code == countryCode) {
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked = false
                val smsCb = findViewById<CheckBoxCustomFont>(R.id.cbxSms)
                smsCb.isChecked = false
                smsCb.visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility = View.VISIBLE
            } else {
                findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent1).visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent2).visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent3).visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.tvRagisterSGConsent4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutSingaporeConsent).visibility = View.GONE
                if (countryCode != null && (CountryDialingCode.PAKISTAN.code == countryCode ||
                            CountryDialingCode.VIETNAM.code == countryCode)
                ) {
                    findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility = View.VISIBLE
                } else {
                    if (countryCode != null && (CountryDialingCode.CYPRUS.code == countryCode ||
                                CountryDialingCode.TAIWAN.code == countryCode ||
                                CountryDialingCode.LEBANON.code == countryCode)
                    ) {
                        findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<TextViewCustomFont>(R.id.tvRegisterPrivacyDisclaimerInfo).visibility =
                            View.GONE
                    }
                }
            }
        }
        // Both mobile SSO and the profiling flag must be on. The box's starting tick comes from
        // default_profiling_loyalty_consent_value, and its wording is carried by
        // register_loyalty_consent_text rather than the checkbox label.
        if ((singSSO) && (AppData.getBoolean(ConfigKey.enable_profiling_loyalty_consent))) {
            findViewById<CheckBoxCustomFont>(R.id.cbProfiling).visibility = View.VISIBLE
            val cbProfiling = findViewById<CheckBoxCustomFont>(R.id.cbProfiling)
            cbProfiling.text = ""
            findViewById<CheckBoxCustomFont>(R.id.cbProfiling).isChecked =
                AppData.getBoolean(ConfigKey.default_profiling_loyalty_consent_value)
            register_loyalty_consent_text.visibility = View.VISIBLE
        }
        // With GDPR on, the container stays visible but its email and SMS boxes are hidden;
        // validateForm then reads the separate GDPR checkboxes for the opt-in list.
        if (AppData.getBoolean(ConfigKey.m4d_android_user_gdpr_enabled)) {
            findViewById<LinearLayout>(R.id.layout_email_sms_checkbox).visibility = View.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.cbxEmail).visibility = View.GONE
            findViewById<CheckBoxCustomFont>(R.id.cbxSms).visibility = View.GONE
        }
        // The listener fires only on changes, so the button keeps its layout-defined state until
        // cbxGTNC is first toggled. It is attached for every market.
        val singaporeLayoutChkbox = findViewById<CheckBoxCustomFont>(R.id.cbxGTNC)
        singaporeLayoutChkbox.setOnCheckedChangeListener { _, isChecked ->
            btnSubmit.isEnabled = isChecked
            if (isChecked)
                btnSubmit.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            else
                btnSubmit.setTextColor(ContextCompat.getColor(this, R.color.disable_text_color))
        }
    }


    /**
     * Besides recording permissions, each found view is set up from its permission: READ dims and
     * disables it, OPTIONAL and REQUIRED enable it, and HIDDEN removes it. For example, a key
     * lastName with READ dims register_edit_lastName, register_lastName and
     * register_section_lastName if they exist. preferredNotification ignores its permission and
     * follows the notification_options_display and globalAlignmentEnabled flags. The minAge edit
     * view is always hidden.
     */
    private fun setupPermissionViews() {
        val data = AppData.getInstance()
        // Every configured key is matched to views by naming convention: register_edit_<key>,
        // register_<key> and register_section_<key>. Keys with no such view are skipped. Only the
        // edit view's permission is recorded, and minAge's for the age checkbox, so
        // isFieldEditable answers only for ids that were found here.
        val fieldsVisibility = data.itemsByKey
        // A new map is built on each call, so earlier entries never carry over.
        viewPermissions = SparseArray()

        val notificationOptionsDisplay = AppData.getBooleanOrDefault(ConfigKey.notification_options_display, false)

        val fields = fieldsVisibility.keys
        for (field in fields) {
            val permission = fieldsVisibility[field]
            DebugLogger.debug(RegisterActivity::class.java, "Fields : $field=$permission")
            // The null checks below skip any of the three ids that have no matching view in the
            // inflated layout.
            val viewResourceId = resources.getIdentifier(
                "register_edit_$field", "id", packageName
            )
            val iconResourceId =
                resources.getIdentifier("register_$field", "id", packageName)
            val sectionResourceId =
                resources.getIdentifier("register_section_$field", "id", packageName)
            val v = findViewById<View>(viewResourceId)
            val icon = findViewById<View>(iconResourceId)
            val section = findViewById<View>(sectionResourceId)
            // minAge's permission is stored under the age checkbox's id whether or not an edit
            // view exists; that entry alone decides whether cbxPga stays visible and is enforced
            // in validateForm.
            if (field.equals("minAge", ignoreCase = true)) viewPermissions.put(R.id.cbxPga, permission)
            if (v != null) {
                viewPermissions.put(viewResourceId, permission)
                if (field.equals("preferredNotification", ignoreCase = true)) {
                    if (notificationOptionsDisplay || globalAlignmentEnabled)
                        v.isEnabled = true
                    else
                        setViewHidden(v)
                } else {
                    if (field.equals("minAge", ignoreCase = true)) {
                        setViewHidden(v)
                    } else if (permission == FieldVisibility.READ) {
                        setViewReadOnly(v)
                    } else if (permission == FieldVisibility.OPTIONAL ||
                        permission == FieldVisibility.REQUIRED
                    ) {
                        v.isEnabled = true
                    } else if (permission == FieldVisibility.HIDDEN) {
                        setViewHidden(v)
                    }
                }
            }
            // The minAge icon is hidden only in Singapore; in other markets it follows the
            // permission like any other key.
            if (icon != null) {
                if (field.equals("preferredNotification", ignoreCase = true)) {
                    if (notificationOptionsDisplay || globalAlignmentEnabled) {
                        icon.isEnabled = true
                    } else setViewHidden(icon)
                } else if (field.equals("minAge", ignoreCase = true) &&
                    market == CountryDialingCode.SINGAPORE
                ) {
                    setViewHidden(icon)
                } else if (permission == FieldVisibility.READ) {
                    setViewReadOnly(icon)
                } else if (permission == FieldVisibility.OPTIONAL ||
                    permission == FieldVisibility.REQUIRED
                ) {
                    icon.isEnabled = true
                } else if (permission == FieldVisibility.HIDDEN) {
                    setViewHidden(icon)
                }
            }
            // Sections have no minAge special case, so a minAge section follows its permission.
            if (section != null) {
                if (field.equals("preferredNotification", ignoreCase = true)) {
                    if (notificationOptionsDisplay || globalAlignmentEnabled)
                        section.isEnabled = true
                    else
                        setViewHidden(section)
                } else if (permission == FieldVisibility.READ) {
                    setViewReadOnly(section)
                } else if (permission == FieldVisibility.OPTIONAL ||
                    permission == FieldVisibility.REQUIRED
                ) {
                    section.isEnabled = true
                } else if (permission == FieldVisibility.HIDDEN) {
                    setViewHidden(section)
                }
            }
        }
        // Runs after the permission pass so the market's terms text is applied to the final
        // layout.
        setupMarketSpecificTerms()
        // A market with no minAge key has no entry for cbxPga, which reads as not editable, so the
        // age checkbox is hidden.
        if (!isFieldEditable(R.id.cbxPga)) {
            findViewById<CheckBoxCustomFont>(R.id.cbxPga).visibility = View.GONE
        }
        // Jordan relabels the age checkbox even when it was just hidden.
        if (market == CountryDialingCode.JORDAN) {
            findViewById<CheckBoxCustomFont>(R.id.cbxPga).text = getString(R.string.year_sixteen_consent)
        }
    }

    // A field counts as editable when its permission is OPTIONAL or REQUIRED.
    private fun isFieldEditable(viewId: Int): Boolean {
        // SparseArray.get returns null for an id that was never put, so an unmapped id reads as
        // not editable, as do READ and HIDDEN.
        val permission = viewPermissions.get(viewId)
        return permission == FieldVisibility.OPTIONAL || permission == FieldVisibility.REQUIRED
    }

    /**
     * Each listed market blanks the cbxGTNC label and shows tv_Terms_Condition with its own
     * wording. Some build one HTML string and make the whole view open a page; others call
     * linkifyText so each phrase opens its own page. A null or unlisted market id falls to the
     * else branch and hides the text view.
     */
    private fun setupMarketSpecificTerms() {
        val countryCode = AppData.getInteger(ConfigKey.market_id)
        when (countryCode) {
            CountryDialingCode.RIYADH.code,
            CountryDialingCode.QATAR.code,
            CountryDialingCode.JORDAN.code,
            CountryDialingCode.VIETNAM.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // The text is prefix, coloured link text and suffix. A tap anywhere on the view
                // searches static pages for text_agree_tou_terms_text, which is a different
                // resource from the _sso_reg text shown.
                val termsText = getString(R.string.text_agree_tou_prefix) + "<font color=" +
                        resources.getColor(R.color.colorPrimaryDarkRed) + "> " +
                        getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>" +
                        getString(R.string.text_agree_tou_suffix)
                tv_Terms_Condition.text = Html.fromHtml(termsText)
                tv_Terms_Condition.setOnClickListener {
                    openPageByContent(resources.getString(R.string.text_agree_tou_terms_text))
                }
            }
            CountryDialingCode.KOREA.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                val linkColor = resources.getColor(R.color.colorLink)
                // Korea puts the link text first, followed by the prefix and suffix, and uses the
                // link colour.
                val termsText = "<font color=" + linkColor + "> " +
                        getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>" +
                        getString(R.string.text_agree_tou_prefix) + getString(R.string.text_agree_tou_suffix)
                tv_Terms_Condition.text = Html.fromHtml(termsText)
                tv_Terms_Condition.setOnClickListener {
                    openPageByContent(resources.getString(R.string.text_agree_tou_terms_text))
                }
                // Korea also shows a required event consent marked with an asterisk, whose tap
                // opens the PDPA page with the consent 5 value.
                val commonConsent = findViewById<CheckBoxCustomFont>(R.id.cbCommonConsent)
                commonConsent.text = ""
                commonConsent.visibility = View.VISIBLE
                val agreeToReceiveRequired = findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEventRequired)
                agreeToReceiveRequired.visibility = View.VISIBLE
                val agreeText = "<font color=" + resources.getColor(R.color.colorLink) + "> " +
                        getString(R.string.agree_to_receive_event) + "</font>*"
                agreeToReceiveRequired.text = Html.fromHtml(agreeText)
                agreeToReceiveRequired.setOnClickListener {
                    openStaticPdpaPage("KoreaConsent", getString(R.string.register_consent_5_value), getString(R.string.agree_to_receive_event))
                }
            }
            CountryDialingCode.MALAYSIA.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // No text is set in this branch, so the phrases are searched in whatever text the
                // view already holds from the layout; both must occur in it, in this order.
                linkifyText(
                    tv_Terms_Condition,
                    resources.getColor(R.color.colorPrimaryDarkRed),
                    Pair(getString(R.string.text_agree_tou_terms_link), View.OnClickListener {
                        openPageByContent(getString(R.string.text_agree_tou_terms_text_sso_reg))
                    }),
                    Pair(getString(R.string.text_agree_privacy_link), View.OnClickListener {
                        openPageByContent(getString(R.string.description_tnc_privacy_policy_text))
                    })
                )
            }
            CountryDialingCode.SOUTH_AFRICA.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // South Africa colours the link with the view's own link colour rather than a
                // resource colour.
                val termsText = getString(R.string.text_agree_tou_prefix) + "<font color=" +
                        tv_Terms_Condition.linkTextColors.defaultColor + "> " +
                        getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>" +
                        getString(R.string.text_agree_tou_suffix)
                tv_Terms_Condition.text = Html.fromHtml(termsText)
                tv_Terms_Condition.setOnClickListener {
                    openPageByContent(resources.getString(R.string.text_agree_tou_terms_text))
                }
            }
            CountryDialingCode.LEBANON.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // Lebanon has no suffix after the link text.
                val termsText = getString(R.string.text_agree_tou_prefix) + "<font color=" +
                        tv_Terms_Condition.linkTextColors.defaultColor + "> " +
                        getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>"
                tv_Terms_Condition.text = Html.fromHtml(termsText)
                tv_Terms_Condition.setOnClickListener {
                    openPageByContent(resources.getString(R.string.text_agree_tou_terms_text))
                }
            }
            CountryDialingCode.INDONESIA.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // A locale-specific phrase is appended only when the current language tag is
                // in-ID. Unlike the other HTML branches, the tap searches for the displayed
                // _sso_reg text.
                val applicable = if (LocaleManager.getCurrentLanguageTag() == "in-ID") "yang berlaku" else ""
                val termsText = getString(R.string.text_agree_tou_prefix) + "<font color=" +
                        resources.getColor(R.color.colorPrimaryDarkRed) + "> " +
                        getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>" +
                        getString(R.string.text_agree_tou_suffix) + " " + applicable
                tv_Terms_Condition.text = Html.fromHtml(termsText)
                tv_Terms_Condition.setOnClickListener {
                    openPageByContent(resources.getString(R.string.text_agree_tou_terms_text_sso_reg))
                }
            }
            CountryDialingCode.SINGAPORE.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                // The text is set before linkifyText runs so the three phrases are found in it.
                // They must appear in the order passed: terms, privacy, then PDPA.
                tv_Terms_Condition.text = resources.getString(R.string.text_agree_tou)
                linkifyText(
                    tv_Terms_Condition,
                    resources.getColor(R.color.colorPrimaryDarkRed),
                    Pair(getString(R.string.terms_of_use_link), View.OnClickListener {
                        openPageByContent(getString(R.string.text_agree_tnp_tnc_link))
                    }),
                    Pair(getString(R.string.privacy_policy_link), View.OnClickListener {
                        openPageByContent(getString(R.string.privacy_info_static_text))
                    }),
                    Pair(getString(R.string.pdpa_consent_link), View.OnClickListener {
                        openStaticPdpaPage(ConsentType.PDPA_CONSENT.toString(), "", "")
                    })
                )
            }
            CountryDialingCode.CYPRUS.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                tv_Terms_Condition.text = resources.getString(R.string.text_agree_tou)
                linkifyText(
                    tv_Terms_Condition,
                    resources.getColor(R.color.colorLink),
                    Pair(getString(R.string.terms_of_use_link), View.OnClickListener {
                        openPageByContent(getString(R.string.tnc_static_text))
                    }),
                    Pair(getString(R.string.privacy_policy_tw_link), View.OnClickListener {
                        openPageByContent(getString(R.string.privacy_policy_static_text))
                    })
                )
            }
            CountryDialingCode.TAIWAN.code -> {
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).text = ""
                tv_Terms_Condition.visibility = View.VISIBLE
                tv_Terms_Condition.text = resources.getString(R.string.text_agree_tou)
                // This is a colour resource id, resolved below with resources.getColor.
                val linkColor = R.color.colorLink
                linkifyText(
                    tv_Terms_Condition,
                    resources.getColor(linkColor),
                    Pair(getString(R.string.terms_of_use_link), View.OnClickListener {
                        // Taiwan opens pages by fixed page code instead of searching descriptions
                        // for text.
                        IntentLauncher.openStaticPage(this, 3)
                    }),
                    Pair(getString(R.string.loyalty_terms_link), View.OnClickListener {
                        IntentLauncher.openStaticPage(this, 7)
                    })
                )
                // A second call links a phrase inside the loyalty consent text view, which
                // setupConsentVisibility shows only when profiling is enabled.
                linkifyText(
                    register_loyalty_consent_text,
                    resources.getColor(linkColor),
                    Pair(getString(R.string.loyalty_consent_link), View.OnClickListener {
                        IntentLauncher.openStaticPage(this, 8)
                    })
                )
            }
            else -> tv_Terms_Condition.visibility = View.GONE
        }
    }

    /**
     * Makes a tap on the password field's drawable toggle masking, applies live validation and a
     * maximum length when configured, and gives the separate passShowHide view the same toggle.
     */
    fun setupPasswordField() {
        edtPassword.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // compoundDrawables are ordered left, top, right, bottom, so index 2 is the right
                // drawable and index 0 the left. The right one is checked first, and the left one
                // only when there is no right drawable.
                if (event?.action == MotionEvent.ACTION_UP) {
                    if (edtPassword.compoundDrawables[2] != null) {
                        // A hit is a release whose rawX lies within the right drawable's width of
                        // the field's right edge.
                        if (event.rawX >= (edtPassword.right - edtPassword.compoundDrawables[2].bounds.width())) {
                            // Masking is detected by the class's simple name. Either way the
                            // cursor is moved to the end so typing continues after the last
                            // character.
                            if (edtPassword.transformationMethod.javaClass.simpleName.equals("PasswordTransformationMethod")) {
                                edtPassword.transformationMethod = SingleLineTransformationMethod()
                            } else {
                                edtPassword.transformationMethod = PasswordTransformationMethod()
                            }
                            edtPassword.setSelection(edtPassword.text.length)
                            // Returning true consumes the touch, so the field does not also handle
                            // the tap.
                            return true
                        }
                    } else if (edtPassword.compoundDrawables[0] != null) {
                        // For the left drawable the paddings are subtracted from rawX before
                        // comparing against the drawable's width.
                        if (event.rawX - edtPassword.paddingEnd - edtPassword.paddingStart <= edtPassword.compoundDrawables[0].bounds.width()) {
                            if (edtPassword.transformationMethod.javaClass.simpleName.equals("PasswordTransformationMethod")) {
                                edtPassword.transformationMethod = SingleLineTransformationMethod()
                            } else {
                                edtPassword.transformationMethod = PasswordTransformationMethod()
                            }
                            edtPassword.setSelection(edtPassword.text.length)
                            return true
                        }
                    }
                }
                // Any other touch, or a release away from the drawable, is left to the field's
                // normal handling.
                return false
            }
        })
        // Live validation is off unless password_live_validation_enabled is configured true.
        if (AppData.getBooleanOrDefault(ConfigKey.password_live_validation_enabled, false)) {
            StringUtils.addValidationWatcher(edtPassword, this, null)
            StringUtils.addValidationWatcher(edtPassword, this, edtPassword)
        }
        val passwordMaxLength = AppData.getInteger(ConfigKey.password_length_max)
        // The !! requires password_length_max to be configured. A value of 0 or less installs no
        // length filter.
        if (passwordMaxLength!! > 0) edtPassword.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                passwordMaxLength
            )
        )
        passShowHide.setOnClickListener {
            if (edtPassword.transformationMethod.javaClass.simpleName.equals(
                    "PasswordTransformationMethod"
                )
            ) {
                edtPassword.transformationMethod = SingleLineTransformationMethod()
            } else {
                edtPassword.transformationMethod = PasswordTransformationMethod()
            }
            edtPassword.setSelection(edtPassword.text.length)
        }
    }

    /**
     * Sets the privacy description text per market, either as one HTML string with a coloured link
     * or through linkifyText, then, except for Cyprus, makes a tap open the matching privacy page.
     * Language-specific trailing phrases are appended only when the current language tag matches.
     */
    private fun setupTermsText() {
        // The phrase is added only for these two language tags; other locales get an empty string.
        val ourSuffix = if (LocaleManager.getCurrentLanguageTag() == "ms-MY" ||
            LocaleManager.getCurrentLanguageTag() == "in-ID"
        ) " kami" else ""
        if (market == CountryDialingCode.SOUTH_AFRICA) {
            val description = getString(R.string.description_tnc_text) + "<font color=" +
                    tv_description_tnc.linkTextColors.defaultColor + "> " +
                    getString(R.string.description_tnc_link) + "</font>" + ourSuffix +
                    getString(R.string.description_tnc_suffix)
            tv_description_tnc.text = Html.fromHtml(description)
        } else if (market == CountryDialingCode.CYPRUS) {
            linkifyText(
                tv_description_tnc,
                ContextCompat.getColor(applicationContext, R.color.colorLink),
                Pair(getString(R.string.privacy_policy_link), View.OnClickListener {
                    openPageByContent(getString(R.string.privacy_policy_static_text))
                })
            )
        } else if (market == CountryDialingCode.VIETNAM) {
            // Vietnam appends its phrase only under vi-VN and adds no description_tnc_suffix.
            val ours = if (LocaleManager.getCurrentLanguageTag() == "vi-VN") " c\u1ee7a ch\u00fang t\u00f4i." else ""
            val description = getString(R.string.description_tnc_text) + "<font color=" +
                    tv_description_tnc.linkTextColors.defaultColor + "> " +
                    getString(R.string.description_tnc_link) + "</font>" + ours
            tv_description_tnc.text = Html.fromHtml(description)
        } else if (market == CountryDialingCode.LEBANON) {
            // Lebanon appends its phrase only under ar-LB and adds no suffix resource.
            val ours = if (LocaleManager.getCurrentLanguageTag() == "ar-LB")
                " \u0627\u0644\u062e\u0627\u0635\u0629 \u0628\u0646\u0627." else ""
            val description = getString(R.string.description_tnc_text) + "<font color=" +
                    tv_description_tnc.linkTextColors.defaultColor + "> " +
                    getString(R.string.description_tnc_link) + "</font>" + ours
            tv_description_tnc.text = Html.fromHtml(description)
        } else if (market == CountryDialingCode.TAIWAN) {
            // Taiwan links the phrase to a fixed page code instead of a content search.
            linkifyText(
                tv_description_tnc,
                resources.getColor(R.color.colorLink),
                Pair(getString(R.string.privacy_policy_tw_link), View.OnClickListener {
                    IntentLauncher.openStaticPage(this, 2)
                })
            )
        } else if (market == CountryDialingCode.KOREA) {
            // Korea appends its phrase only under ko-KR, then the suffix, and uses the link
            // colour.
            val refer = if (LocaleManager.getCurrentLanguageTag() == "ko-KR")
                " \uc744 \ucc38\uc870\ud558\uc2ed\uc2dc\uc624" else ""
            val description = getString(R.string.description_tnc_text) + "<font color=" +
                    resources.getColor(R.color.colorLink) + "> " +
                    getString(R.string.description_tnc_link) + "</font>" + refer +
                    getString(R.string.description_tnc_suffix)
            tv_description_tnc.text = Html.fromHtml(description)
        } else {
            val description = getString(R.string.description_tnc_text) + "<font color=" +
                    resources.getColor(R.color.colorPrimaryDarkRed) + "> " +
                    getString(R.string.description_tnc_link) + "</font>" + ourSuffix +
                    getString(R.string.description_tnc_suffix)
            tv_description_tnc.text = Html.fromHtml(description)
        }
        // Cyprus is skipped because its link span already handles taps.
        if (market != CountryDialingCode.CYPRUS) {
            tv_description_tnc.setOnClickListener {
                val pages = AppData.getInstance().staticPages
                // The page is the first static page whose description contains the chosen text:
                // privacy_info_static_text in Singapore, a fixed literal for Vietnam under vi-VN,
                // and description_tnc_privacy_policy_text otherwise. If none matches, the tap does
                // nothing.
                val page = if (market == CountryDialingCode.SINGAPORE) {
                    pages.firstOrNull {
                        it.description.contains(resources.getString(R.string.privacy_info_static_text))
                    }
                } else if (market == CountryDialingCode.VIETNAM &&
                    LocaleManager.getCurrentLanguageTag() == "vi-VN"
                ) {
                    pages.firstOrNull {
                        it.description.contains("Chi\u0301nh sa\u0301ch ba\u0309o m\u00e2\u0323t")
                    }
                } else {
                    pages.firstOrNull {
                        it.description.contains(resources.getString(R.string.description_tnc_privacy_policy_text))
                    }
                }
                page?.let { IntentLauncher.openStaticPage(this, it.pageCode) }
            }
        }
    }

    /**
     * Adds a LinkSpan over each phrase and makes the view pass taps to the spans. Each search
     * starts just past the previous match. For example, with text "Read Terms and Privacy" and
     * links "Terms" then "Privacy", the first search from 0 finds 5, and the second starts at 6
     * and finds 15. Phrases must be passed in the order they occur: a phrase that is missing or
     * earlier makes indexOf return -1, and setSpan then throws.
     */
    fun linkifyText(
        view: TextView,
        color: Int,
        vararg links: Pair<String, View.OnClickListener>
    ) {
        val spannableString = SpannableString(view.text)

        // set offset for indexOf = -1. Incremented every iteration. Used to
        // support duplicate matches
        var offset = -1
        for (link in links) {
            val linkSpan = LinkSpan(color, link)
            // The match is case-sensitive.
            offset = view.text.toString().indexOf(link.first, offset + 1, false)
            spannableString.setSpan(
                linkSpan,
                offset,
                offset + link.first.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the spans would
        // be drawn but not clickable.
        view.movementMethod = LinkMovementMethod.getInstance()
        // BufferType.SPANNABLE keeps the spans attached to the text the view holds.
        view.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * The boolean resource swaps the FBOI label for the Korean consent text.
     */
    fun setupKoreaLayout() {
        val flag: Boolean = resources.getBoolean(R.bool.show_marketing_checkboxes)
        if (flag) {
            findViewById<TextViewCustomFont>(R.id.tvFBOI).text =
                resources.getString(R.string.korea_consent_text)
        }
        // Korea without mobile SSO hides the email section, flags it for validateForm and shows
        // the Korea consent section wired by setupConsentLinks. Every other case shows email and
        // hides that section.
        if ((!AppData.getBoolean(ConfigKey.mobile_sso_enabled)) && (market == CountryDialingCode.KOREA)) {
            findViewById<LinearLayout>(R.id.layoutEmailAddress).visibility = View.GONE
            emailFieldHidden = true
            findViewById<LinearLayout>(R.id.layoutRegistrationSectKorea).visibility =
                View.VISIBLE
            setupConsentLinks()
        } else {
            findViewById<LinearLayout>(R.id.layoutEmailAddress).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutRegistrationSectKorea).visibility = View.GONE
        }
    }

    /**
     * Opens the first static page whose description contains pageContent; if none matches, nothing
     * happens.
     */
    fun openPageByContent(pageContent: String) {
        val pages = AppData.getInstance().staticPages
        var page: StaticPage? = null
        for (p in pages) {
            if (p.description.contains(pageContent)) {
                page = p
                break
            }
        }
        page?.let { IntentLauncher.openStaticPage(this, it.pageCode) }
    }

    /**
     * Runs every check without stopping at the first failure, so all field errors are shown at
     * once. Each passing value is copied into customerInfo and each failure sets the view's error
     * and clears the result. Korea without mobile SSO returns straight after its consent checks,
     * skipping the terms, age, GDPR and PDPA steps below.
     */
    fun validateForm(): Boolean {
        var allValidationsPassed = true
        val validator = FieldValidator.getInstance()
        validator.setContext(this)
        val forename: String
        val surname: String
        var validationResult: String?

        // Name.
        val firstnameNew = findViewById<EditTextCustomFont>(R.id.edtFirstname)
        forename = firstnameNew.text?.toString().toString()
        // First and last names are validated as REQUIRED whatever permission the config gives
        // them.
        validationResult = validator.validateRegionalRequired(forename, FieldVisibility.REQUIRED)
        val firstNameValidationPassed =
            validationResult == FieldValidator.successMessage
        if (firstNameValidationPassed) {
            customerInfo!!.firstName = edtFirstname!!.text.toString()
            edtFirstname!!.error = null
        } else {
            edtFirstname!!.error = validationResult
            allValidationsPassed = false
        }

        val lastNameNew = findViewById<EditTextCustomFont>(R.id.edtLastname)
        if (!isFieldEditable(R.id.edtLastname)) {
            // lastName is cleared first; a valid surname below overwrites it.
            customerInfo!!.lastName = ""
        }
        surname = lastNameNew.text?.toString().toString()
        validationResult = validator.validateRegionalRequiredAlt(surname, FieldVisibility.REQUIRED)
        val isLastNameValid = validationResult == FieldValidator.successMessage
        if (isLastNameValid) {
            customerInfo!!.lastName = edtLastname!!.text.toString()
            edtLastname!!.error = null
        } else {
            edtLastname!!.error = validationResult
            allValidationsPassed = false
        }
        // When the property is exactly "TRUE", lastName is replaced by a single space after
        // validation, although a surname was still required above.
        val isTempLastNamePlaceHolderEnbaled = ConfigManager.getProperty("temp_lastname_placeholder")
        if (isTempLastNamePlaceHolderEnbaled != null && isTempLastNamePlaceHolderEnbaled == "TRUE")
            customerInfo!!.lastName = " "

        // Mobile number.
        var mobileNumber: String? = null
        val countryCode = AppData.getInteger(ConfigKey.market_id)
        // For Cyprus the field holds only the typed digits, so the prefix is added before
        // validation and storage. For example, typing 99123456 gives 0035799123456.
        mobileNumber = if (countryCode != null && CountryDialingCode.CYPRUS.code == countryCode)
            "00357"+register_edit_defaultPhoneNumberSSO!!.text
        else
            register_edit_defaultPhoneNumberSSO!!.text.toString()
        validationResult =
            validator.validatePhoneNumber(mobileNumber, FieldVisibility.REQUIRED)
        val isValidMobileNumber = validationResult == FieldValidator.successMessage
        if (isValidMobileNumber) {
            customerInfo!!.defaultPhoneNumber = mobileNumber
            register_edit_defaultPhoneNumberSSO!!.error = null
        } else {
            register_edit_defaultPhoneNumberSSO!!.error = validationResult
            allValidationsPassed = false
        }

        // Email address.
        val validEmail: Boolean
        // Email is always validated as REQUIRED, but when the field is hidden a failing result
        // neither sets an error nor fails the form.
        validationResult = validator.validateIfRequiredEmail(edtEmail!!.text.toString(), FieldVisibility.REQUIRED)
        validEmail = validationResult == FieldValidator.successMessage
        if (validEmail && !emailFieldHidden) {
            customerInfo!!.emailAddress = edtEmail!!.text.toString()
            customerInfo!!.userName = edtEmail!!.text.toString()
            edtEmail!!.error = null
        } else if (!emailFieldHidden) {
            edtEmail!!.error = validationResult
            allValidationsPassed = false
        }

        // Password.
        val password = edtPassword!!.text.toString()
        validationResult = validator.validatePassword(password)
        val isValidPassword = validationResult == FieldValidator.successMessage
        if (isValidPassword) {
            customerInfo!!.password = password
            edtPassword!!.error = null
        } else {
            edtPassword!!.error = validationResult
            allValidationsPassed = false
        }
        // With mobile SSO in Korea the common consent views are shown again and the box must be
        // ticked. validateNotBlank("") supplies the message for an empty value, which is set on
        // the event text view.
        if (AppData.getBoolean(ConfigKey.mobile_sso_enabled)) {
            if (market == CountryDialingCode.KOREA) {
                findViewById<CheckBoxCustomFont>(R.id.cbCommonConsent).text = ""
                findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEvent).text = ""
                findViewById<CheckBoxCustomFont>(R.id.cbCommonConsent).visibility = View.VISIBLE
                findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEventRequired).visibility = View.VISIBLE
                findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEvent).visibility = View.VISIBLE
                val agreeToReceiveText = findViewById<CheckBoxCustomFont>(R.id.cbCommonConsent)
                if (!agreeToReceiveText.isChecked) {
                    validationResult = validator.validateNotBlank("")
                    if (validationResult != FieldValidator.successMessage) {
                        findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEvent).error = validationResult
                        allValidationsPassed = false
                    }
                } else {
                    findViewById<TextViewCustomFont>(R.id.tvAgreeToReceiveEvent).error = null
                }
            }
        }
        // Korea without mobile SSO requires four boxes. Each unticked box adds a line to one
        // message, joined by newlines. The dialog shows the mandatory_to_agree text, an empty
        // line, then one line per unticked box.
        if (!AppData.getBoolean(ConfigKey.mobile_sso_enabled)) {
            if (market == CountryDialingCode.KOREA) {
                var validationMessage = ""
                // The code pairs the No box with the terms prompt and cbHealthConsentYesValue with
                // the minimum-age prompt.
                if (!findViewById<CheckBoxCustomFont>(R.id.cbKoreaConsentNo).isChecked) {
                    validationMessage = getString(R.string.text_agree_tou_error_prompt)
                    allValidationsPassed = false
                }
                if (!findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent1).isChecked) {
                    if (validationMessage == "")
                        validationMessage = getString(R.string.text_agree_collection_personal_data)
                    else
                        validationMessage += """
                            
                            ${getString(R.string.text_agree_collection_personal_data)}
                            """.trimIndent()
                    allValidationsPassed = false
                }
                if (!findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent4).isChecked) {
                    if (validationMessage == "")
                        validationMessage = getString(R.string.text_agree_provide_personal_data_3rd_party)
                    else
                        validationMessage += """
                            
                            ${getString(R.string.text_agree_provide_personal_data_3rd_party)}
                            """.trimIndent()
                    allValidationsPassed = false
                }

                if (!findViewById<CheckBoxCustomFont>(R.id.cbHealthConsentYesValue).isChecked) {
                    if (validationMessage == "")
                        validationMessage = getString(R.string.text_agree_min_age_error_prompt)
                    else
                        validationMessage += """
                            
                            ${getString(R.string.text_agree_min_age_error_prompt)}
                            """.trimIndent()
                    allValidationsPassed = false
                }
                if (validationMessage != "") {
                    validationMessage = """
                        ${getString(R.string.mandatory_to_agree)}
                        
                        
                        """.trimIndent() + validationMessage
                    // The dialog uses the custom title layout with only the second title shown,
                    // cannot be dismissed by back or an outside tap, and closes on OK.
                    val builder = DialogUtils.createBuilder(this, R.style.DialogAlertTheme)
                    val linearLayout: RelativeLayout =
                        View.inflate(this, R.layout.custom_title_dialog, null) as RelativeLayout
                    val tvTitle = linearLayout.findViewById<TextViewCustomFont>(R.id.titleDialog)
                    tvTitle.visibility = View.GONE
                    val tvTitle2 =
                        linearLayout.findViewById<TextViewCustomFont>(R.id.titleDialogSecond)
                    tvTitle2.visibility = View.VISIBLE
                    tvTitle2.text = getString(R.string.kr_register4_title)
                    tvTitle2.gravity = Gravity.START
                    val imgBack = linearLayout.findViewById<ImageView>(R.id.imgBackBtn)
                    imgBack.setImageResource(R.drawable.ic_change_arrow)
                    val dialogHeader = linearLayout.findViewById<LinearLayout>(R.id.dialog_header)
                    dialogHeader.visibility = View.VISIBLE
                    builder.setCustomTitle(linearLayout)
                    builder.setMessage(validationMessage)
                    builder.setPositiveButton(R.string.ok_Upcd, null)
                    DialogUtils.showNonCancelable(builder)
                }
                // On this path no opt-ins, PrivacyInfo or terms date are set here;
                // submitRegistration still sets the date later.
                return allValidationsPassed
            }
        }
        // The list is filled only when the GDPR flag is on.
        val optins: MutableList<CustomerOptin> =
            ArrayList()
        val markrtingEnabled: Boolean =
            AppData.getBoolean(ConfigKey.m4d_android_user_gdpr_enabled)
        // The terms box is required for every market that reaches this point. With GDPR on it adds
        // a ticked terms opt-in; otherwise it sets touAcceptanceDate from the calendar's toString,
        // which submitRegistration replaces with a formatted date.
        if (!findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked) {
            Toast.makeText(this, getString(R.string.text_agree_tou_error_prompt), Toast.LENGTH_LONG).show()
            allValidationsPassed = false
        } else {
            if (markrtingEnabled) {
                val optin = CustomerOptin()
                optin.optinId =
                    AppData.getInteger(ConfigKey.gdpr_option_terms_conditions_id)!!
                optin.isOptedin = true
                optins.add(optin)
            } else customerInfo!!.touAcceptanceDate =
                CalendarUtils.getCalendar().toString()
        }

        // The age box is enforced only when it is visible and minAge is OPTIONAL or REQUIRED. In
        // Singapore ticking the terms box ticks the age box, so that check passes.
        if ((findViewById<CheckBox>(R.id.cbxPga).visibility == View.VISIBLE) && isFieldEditable(R.id.cbxPga)) {
            if (market == CountryDialingCode.SINGAPORE && findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked) {
                findViewById<CheckBoxCustomFont>(R.id.cbxPga).isChecked = true
            }
            if (!findViewById<CheckBoxCustomFont>(R.id.cbxPga).isChecked) {
                Toast.makeText(
                    this,
                    getString(R.string.text_agree_min_age_error_prompt),
                    Toast.LENGTH_LONG
                ).show()
                allValidationsPassed = false
            } else if (markrtingEnabled) {
                val optin = CustomerOptin()
                optin.optinId = AppData.getInteger(ConfigKey.gdpr_option_age_limit_id)!!
                optin.isOptedin = true
                optins.add(optin)
            }
        }
        // Three more opt-ins come from the GDPR checkboxes. For example, with terms ticked and the
        // age box hidden, the list holds four entries: terms, personal data, offers and
        // advertisements.
        if (markrtingEnabled) {
            val emailOptin =
                findViewById<CheckBox>(R.id.checkBox_personal_data_usage)
            var optin = CustomerOptin()
            optin.optinId =
                AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id)!!
            optin.isOptedin = emailOptin.isChecked
            optins.add(optin)
            val smsOptin = findViewById<CheckBox>(R.id.checkBox_offers)
            optin = CustomerOptin()
            optin.optinId =
                AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id)!!
            optin.isOptedin = smsOptin.isChecked
            optins.add(optin)
            val emailOptinn =
                findViewById<CheckBox>(R.id.checkBox_advertisements)
            optin = CustomerOptin()
            optin.optinId =
                AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id)!!
            optin.isOptedin = emailOptinn.isChecked
            optins.add(optin)
            customerInfo!!.customerOptin = optins
        }
        // Authorization is true when either opt-in box is ticked; pdpaVoice takes the email box
        // and pdpaSMS the SMS box. All three timestamps share one UTC instant.
        if (pdpaEnabled) {
            val pdpaData = PrivacyInfo()
            val email = findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked ||
                    findViewById<CheckBoxCustomFont>(R.id.cbxSms).isChecked
            pdpaData.pdpaAuthorization = email
            pdpaData.pdpaVoice = findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked
            pdpaData.pdpaSMS = findViewById<CheckBoxCustomFont>(R.id.cbxSms).isChecked
            val timezone = TimeZone.getTimeZone("UTC")
            // The calendar is built in UTC with Locale.US; the formatter receives its Date.
            val nowUtc = FormatUtils.formatIsoDateTimeMillis(Calendar.getInstance(timezone, Locale.US).time)
            pdpaData.pdpaAuthLastModified = nowUtc
            pdpaData.pdpaSMSLastModified = nowUtc
            pdpaData.pdpaVoiceLastModified = nowUtc
            customerInfo!!.privacyInfo = pdpaData
        }
        return allValidationsPassed
    }

    //Registratation steps
    fun submitRegistration() {
        // Nothing is sent unless every check passed.
        if (!validateForm()) {
            return
        }
        // set data from form
        customerInfo!!.preferredLanguage = LocaleManager.getCurrentLanguageTag()
        // The values below are read from the views again, so email is copied even when the field
        // was hidden, and the terms date set by validateForm is replaced.
        val email = edtEmail!!.text.toString()
        val password = edtPassword!!.text.toString()
        // Every market ends up with this ISO-formatted acceptance time.
        customerInfo!!.touAcceptanceDate =
            FormatUtils.formatIsoDateTime(CalendarUtils.getCalendar().time)
        customerInfo!!.userName = email
        customerInfo!!.emailAddress = email
        customerInfo!!.password = password
        customerInfo!!.firstName = edtFirstname!!.text.toString()
        // receivePromotions follows the email opt-in only.
        customerInfo!!.receivePromotions = findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked
        // Taiwan and Korea fill both the email and SMS service slots from the email box, since
        // setupConsentVisibility hides and unticks cbxSms for them. The profiling box fills the
        // last two slots, and cbxGTNC gives the terms flag.
        if (AppData.getBoolean(ConfigKey.enable_profiling_loyalty_consent)) {
            if( market == CountryDialingCode.TAIWAN || market == CountryDialingCode.KOREA)
            customerInfo!!.plexureConsents = PlexureConstents(Services(
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbProfiling).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbProfiling).isChecked.toString()),
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked)
            else customerInfo!!.plexureConsents = PlexureConstents(Services(
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbxSms).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbProfiling).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbProfiling).isChecked.toString()),
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked)
        } else {
            // Without profiling consent the last two service values are the string "false".
            if(market == CountryDialingCode.TAIWAN || market == CountryDialingCode.KOREA)
                customerInfo!!.plexureConsents = PlexureConstents(Services(
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                    "false",
                    "false"),
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked)
            else customerInfo!!.plexureConsents = PlexureConstents(Services(
                findViewById<CheckBoxCustomFont>(R.id.cbxEmail).isChecked.toString(),
                findViewById<CheckBoxCustomFont>(R.id.cbxSms).isChecked.toString(),
                    "false",
                    "false"),
                findViewById<CheckBoxCustomFont>(R.id.cbxGTNC).isChecked)
        }
        // The dialog is created before the request starts so the observer can show it when loading
        // is reported.
        progressDialog = DialogUtils.getInstance().createDefaultProgressDialog(this)
        //register user
        viewModel.registerCustomer(customerInfo!!, "", "")
    }


    /**
     * Listens to LiveData events in the view model.
     */
    fun observeViewModel() {
        // Each emission is handled in three steps. Loading shows the dialog unless the activity is
        // finishing. An error dismisses it, and an existing username opens the login-required
        // dialog for that username and stops there, while any other error shows a toast. Non-null
        // data dismisses the dialog, stores the credentials and opens verification. An emission
        // with both an error other than username-exists and data gets the toast and the redirect.
        viewModel.loginResult.observe(
            this
        ) startDefaultProgress@{ resource ->
            // Show default progress.
            if (resource.isLoading && !isFinishing) {
                // This requires progressDialog to be assigned, which only submitRegistration does.
                progressDialog.show()
            }
            val error = resource.error
            if (error != null) {
                getDialogProgress(progressDialog)
                if (error is ApiException &&
                    error.code == ResultCode.ERROR_USERNAME_EXISTS.code
                ) {
                    DialogUtils.showLoginRequiredDialog(
                        this,
                        R.style.DialogAlertThemeLogin,
                        getString(R.string.email_already_register_title),
                        customerInfo!!.userName
                    ).show()
                    // The labelled return leaves only this observer call, so later emissions are
                    // still handled.
                    return@startDefaultProgress
                }
                Toast.makeText(this, StringUtils.getErrorText(error), Toast.LENGTH_SHORT).show()
            }
            val result = resource.data
            if (result != null) {
                // Dismiss progress.
                getDialogProgress(progressDialog)

                // Store the username and password.
                PreferenceStore.setEncryptedString(PrefKey.username, customerInfo!!.userName)
                // The credentials are stored encrypted; openVerificationScreen reads the username
                // back from here.
                PreferenceStore.setEncryptedString(PrefKey.password, customerInfo!!.password)

                // Redirect to verification screen.
                openVerificationScreen()
            }
        }
    }

    /**
     * The request code is the one onActivityResult checks to finish this screen.
     */
    private fun openVerificationScreen() {
        val intent = Intent(this, VerificationActivity::class.java)
        intent.putExtra("is_sso_enabled", true)
        intent.putExtra("activate_email", PreferenceStore.getDecryptedString(PrefKey.username))
        startActivityForResult(intent, 34658)
    }

    /**
     * Ticks or clears all eleven Korean consent boxes, including the master, marketing, No and
     * health value boxes.
     */
    fun setAllCheckboxes(isChecked: Boolean) {
        findViewById<CheckBoxCustomFont>(R.id.cbHealthInfoTransfer).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbKoreaConsentNo).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbKoreaConsentYes).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent1).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent2).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent3).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent4).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent5).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent6).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbHealthConsentYesValue).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbHealthInfoNoValue).isChecked = isChecked
    }

    /**
     * Ticks or clears only the marketing box and the six numbered consent boxes; the master, No
     * and health boxes are left alone.
     */
    fun setMarketingCheckboxes(isChecked: Boolean) {
        findViewById<CheckBoxCustomFont>(R.id.cbKoreaConsentYes).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent1).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent2).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent3).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent4).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent5).isChecked = isChecked
        findViewById<CheckBoxCustomFont>(R.id.cbRegisterConsent6).isChecked = isChecked
    }

    /**
     * Dismisses only when the activity is not finishing and a dialog was given.
     */
    fun getDialogProgress(progressDialog: ProgressDialog?) {
        if (!isFinishing && progressDialog != null) {
            DialogUtils.getInstance().dismissProgress(progressDialog)
        }

    }

    /**
     * Nothing is refreshed when the screen resumes.
     */
    override fun onResumeContent() {

    }

    /**
     * Passes the audit type, url and header as extras. onActivityResult acts only on the
     * verification request code, so whatever this screen returns is not read here.
     */
    protected fun openStaticPdpaPage(auditType: String?, url: String?, auditHeader: String?) {
        val intent = Intent(this, ViewStaticPdpaPageActivity::class.java)
        intent.putExtra("AuditType", auditType)
        intent.putExtra("Url", url)
        intent.putExtra("AuditHeader", auditHeader)
        startActivityForResult(intent,2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from verification ends registration; it returns RESULT_OK with
        // REGISTER_FLOW set to true and closes. Any other result leaves this screen open.
        if (requestCode == 34658 && resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            intent.putExtra(MarketUtils.ParamKey.REGISTER_FLOW.name, true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    //menu
    override fun onBackPressed() {
        // After the default back handling, a screen launched from splash also finishes every
        // activity in the task below it.
        super.onBackPressed()
        if (intent.getBooleanExtra("launch_registration_screen_from_splash", false)) {
            finishAffinity()
        }
    }

    /**
     * Reuses the dashboard menu and makes only the register item visible; onPrepareOptionsMenu
     * repeats this each time the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        menu.findItem(R.id.action_register)?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_register) {
            // The register item leads to the SSO login or the plain login screen depending on
            // mobile_sso_enabled, then closes this screen.
            val intent: Intent = if (AppData.getBoolean(ConfigKey.mobile_sso_enabled)) {
                Intent(this, SSOLoginActivity::class.java)
            } else {
                Intent(this, LoginActivity::class.java)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return true
        } else if (item.itemId == android.R.id.home) {
            // Up returns RESULT_CANCELED. Without SSO it restarts home, otherwise it just
            // finishes; because ssoEnabled defaults to false when the extra is missing, such a
            // launch restarts home.
            setResult(RESULT_CANCELED)
            if (!ssoEnabled) {
                IntentLauncher.restartHome(this);
            } else finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_register)?.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    //hidden fields
    fun setViewHidden(v: View) {
        // GONE removes the view from layout so it takes no space, rather than just hiding it.
        if (v is LinearLayout) {
            v.visibility = View.GONE
        } else {
            v.visibility = View.GONE
        }
    }

    /**
     * Read-only fields stay visible at 60 percent opacity but are disabled.
     */
    fun setViewReadOnly(v: View) {
        v.alpha = 0.6f
        v.isEnabled = false
    }

    /** Hands the phone number typed to the consent fragment. */
    private class PhoneNumberWatcher(val fragment: BaseConsentFragment?, val other: BaseConsentFragment?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * The first fragment is preferred and the second is used only when the first is null; if
         * both are null the edit is ignored.
         */
        override fun afterTextChanged(editable: Editable) {
            (fragment ?: other)?.setPhoneNumber(editable.toString())
        }
    }

    /** A link drawn in the given colour without underline; a tap goes to its listener. */
    private class LinkSpan(val color: Int, val link: Pair<String, View.OnClickListener>) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Delegates to the listener stored in the pair.
            link.second.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overrides the default link drawing with the given colour and no underline.
            ds.color = color
            ds.isUnderlineText = false
        }
    }
}
