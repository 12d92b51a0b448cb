/*
 * Shows the signed-in customer's profile read-only, with market-specific name and email masking,
 * phone formatting and consent checkboxes, and opens a separate edit screen when the header is
 * tapped. initContent creates two view models and registers observers on them, and onResumeContent
 * triggers their fetches. Each result arrives through observeProfile or observeConsent, and both
 * call populateProfileFields. That method reads the customer from CustomerSession rather than from
 * the observed value, so it can run several times and has to leave the views in the same state on
 * each pass. Korea and Cyprus get extra consent views, PDPA markets push the phone number and
 * privacy flags into an embedded consent fragment, and Back and Up share one routing rule based on
 * whether email and phone are filled in.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import android.app.ActionBar
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import app.api.ApiException
import app.config.AppData
import app.config.CustomerSession
import address.format.CustomerService
import fragment.BaseConsentFragment
import app.navigation.AppActivity
import app.navigation.IntentLauncher
import res.R
import app.viewmodel.ConsentViewModel
import app.viewmodel.ProfileViewModel

import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager

import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.util.AnalyticsTracker
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.DebugLogger
import sg.com.brabera.mcdonalds.util.DialogUtils
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.MarketUtils
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont

import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

/**
 * Screen state lives in the fields below. The observers and populateProfileFields fill the
 * m-prefixed consent and PDPA values, and the two Korea flags track the select-all and group
 * checkboxes independently of the boxes' checked state.
 */
class ProfileSSOActivity: AppActivity() {

    /**
     * Set from the consent response in observeConsent. populateProfileFields forces the email and
     * SMS boxes on when these are true, after every earlier rule has set or cleared them.
     */
    private var mEmailConsent: Boolean = false
    private var mSMSConsent: Boolean = false
    /**
     * Copied from customerInfo.privacyInfo only when PDPA is enabled and privacy info exists.
     * Otherwise they keep their previous values, as do the last-modified strings below.
     */
    private var mPdpaAuthorization = false
    private var mPdpaVoice = false
    private var mPdpaSMS = false
    /**
     * mCurrentPhoneNumber is the number as displayed, with the prefix restored for Cyprus.
     * mSavedPhoneNumber is the stored number and serves as the fallback when the displayed one is
     * empty.
     */
    private var mCurrentPhoneNumber: String? = null
    private var mSavedPhoneNumber: String? = null
    private var mPdpaEnabled = false
    /**
     * Unmasked email as stored, kept even when the field shows a masked version.
     */
    private var originalEmail: String? = null
    /**
     * True at start so the first resume loads customer info. It is set again when the header opens
     * the edit screen, so returning refreshes the profile, and it is cleared after each resume.
     */
    private var shouldRefresh: Boolean = true

    private var mPdpaAuthLastModified: String? = null
    private var mPdpaVoiceLastModified: String? = null
    private var mPdpaSMSLastModified: String? = null

    /**
     * Toggled by the select-all click listener rather than read from the checkbox.
     * populateProfileFields sets it true when all nine Korea revisions are present.
     */
    private var allConsentChecked: Boolean = false
    /**
     * Mirrors the third-party group box. It flips on each click of that box and is cleared when
     * any of the six member boxes is unchecked.
     */
    private var consentChecked: Boolean = false

    private var mLegacyPdpaShown = false

    /**
     * Held so the previous watcher can be removed before a new one is attached. Without that, each
     * repopulation would stack another watcher on the phone field.
     */
    private var mPhoneNumberWatcher: PhoneNumberWatcher? = null


    /**
     * The lateinit fields are assigned in initContent. The observers and dismissDialog rely on
     * that having run first.
     */
    private lateinit var dialog: ProgressDialog

    private lateinit var mViewModel: ProfileViewModel
    private lateinit var mConsentViewModel: ConsentViewModel

    /**
     * Read in initContent. It decides whether Back and Up simply finish or route by profile
     * completeness.
     */
    private var globalAlignmentEnabled: Boolean = false;
    /**
     * Read from AppData when the activity object is constructed, before initContent runs.
     */
    private var mobileSsoEnabled: Boolean = AppData.getBoolean(ConfigKey.mobile_sso_enabled)

    /**
     * Cyprus only. When the GDPR flag is on, this hides the generic email and SMS boxes, shows the
     * GDPR layout and checks its three boxes from the customer's opt-in list. Each opt-in is
     * matched by optinId against three ids from configuration. Entries with other ids are ignored,
     * and a null list leaves all three boxes untouched. If two configured ids are equal, the first
     * matching branch wins. With the flag off, nothing changes.
     */
    private fun bindCyprusOptins(customerInfo: CustomerInfo) {

        if(AppData.getBoolean(ConfigKey.m4d_android_user_gdpr_enabled)) {

            findViewById<LinearLayout>(R.id.gdpr_layout).visibility = LinearLayout.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.GONE

            val consentCheckBox: CheckBox = findViewById(R.id.consent_cb)
            val offersCheckBox: CheckBox = findViewById(R.id.offers_cb)
            val advertisementCheckBox: CheckBox = findViewById(R.id.advertisement_cb)

            val consentOptinId = AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id)
            val offerOptinId = AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id)
            val advertisementOptinId = AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id)


            customerInfo.customerOptin?.let {
                // Index loop over the whole list, so an empty list runs zero times. Boxes are only
                // assigned, never reset, so a box with no matching entry keeps its layout or
                // earlier state.
                for (i in 0..customerInfo.customerOptin.size - 1) {
                    when (customerInfo.customerOptin!![i].optinId) {
                        consentOptinId -> consentCheckBox.isChecked = customerInfo.customerOptin!![i].isOptedin
                        offerOptinId -> offersCheckBox.isChecked = customerInfo.customerOptin!![i].isOptedin
                        advertisementOptinId -> advertisementCheckBox.isChecked = customerInfo.customerOptin!![i].isOptedin
                    }
                }
            }
        }
    }

    /**
     * Called from populateProfileFields on every repopulation, and each call replaces the click
     * listener. The matching page is looked up at click time, so static pages loaded later are
     * still found.
     */
    private fun bindPrivacyPolicyLink() {

        val privacyPolicyLinkView: TextView = findViewById<TextView>(R.id.privacy_policy)

        privacyPolicyLinkView.setOnClickListener {

            val allStaticPages = AppData.getInstance().staticPages
            // Picks the first static page whose description contains the localized privacy-policy
            // label. If none matches, the tap does nothing.
            val privacyPolicy = allStaticPages.firstOrNull { it.description.contains(resources.getString(R.string.pazzport_privacy_policy)) }

            if (privacyPolicy != null) {
                IntentLauncher.openAboutPage(this, privacyPolicy.pageCode)
            }

        }
    }

    /**
     * Builds the Korea consent block: shows the container, formats the link labels as HTML, wires
     * each link to a static PDPA page, and keeps the select-all, group and individual checkboxes
     * consistent. It runs on every repopulation for Korea without mobile SSO and replaces all
     * listeners each time. The checked state itself is set afterwards by populateProfileFields
     * from the customer's content revisions.
     */
    private fun bindKoreaConsentViews() {
    findViewById<LinearLayout>(R.id.korea_new_consent_container)
    .visibility = LinearLayout.VISIBLE

    val koreaPersonalInfoLink = findViewById<TextView>(R.id.korea_new_consent_personal_info)
    // The label is an underlined, coloured first string followed by a bold second string. The same
    // pattern is repeated for the other formatted links below.
    koreaPersonalInfoLink.text = Html.fromHtml(
    "<u><font color=${resources.getColor(R.color.koreaNewLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_first
    )
    }</font></u>" +
    " <b><font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_second
    )
    }</font></b>"
    )
    koreaPersonalInfoLink.setOnClickListener {
    // Every Korea link opens ViewStaticPdpaPageActivity with audit type KoreaConsent, a URL taken
    // from a string resource, and a header text.
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_consent_personal_info_pdf),
    resources.getString(R.string.korea_new_consent_personal_info_first)
    )
    }

    val koreaConsentOutsideKoreaLink =
    findViewById<TextView>(R.id.korea_new_consent_personal_info_outside_korea)
    koreaConsentOutsideKoreaLink.text = Html.fromHtml(
    "<u><font color=${resources.getColor(R.color.koreaNewLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_outside_korea_first
    )
    }</font></u>" +
    " <b><font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_second
    )
    }</font></b>"
    )
    koreaConsentOutsideKoreaLink.setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_consent_personal_info_outside_korea_pdf),
    resources.getString(R.string.korea_new_consent_personal_info_outside_korea_first)
    )
    }

    // These link views keep their layout text; only the click target is set here.
    findViewById<TextView>(R.id.korean_new_consent_child_consent_view_link)
    .setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_consent_child_consent_pdf),
    resources.getString(R.string.korea_new_consent_personal_info_outside_korea_first)
    )
    }

    findViewById<TextView>(R.id.korea_new_personal_info_collection_view_link)
    .setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_personal_info_collection_use_second),
    resources.getString(R.string.korea_new_personal_info_collection_use_first)
    )
    }

    val koreaPersonalInfoProvisionLink =
    findViewById<TextView>(R.id.korea_new_personal_info_provision_first)
    koreaPersonalInfoProvisionLink.text = Html.fromHtml(
    "<u><font color=${resources.getColor(R.color.koreaNewLinkColor)}>${
    resources.getString(
    R.string.korea_new_personal_info_provision_first
    )
    }</font></u>" +
    " <b><font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_second
    )
    }</font></b>"
    )
    koreaPersonalInfoProvisionLink.setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_personal_info_processing_second),
    resources.getString(R.string.korea_new_personal_info_provision_first)
    )
    }

    findViewById<TextView>(R.id.korea_new_personal_info_processing_view_link)
    .setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_personal_info_processing_view_pdf),
    resources.getString(R.string.korea_new_personal_info_provision_first)
    )
    }

    findViewById<TextView>(R.id.korea_new_3rd_party_info_processing_view_link)
    .setOnClickListener {
    openStaticPdpaPage(
    "KoreaConsent",
    resources.getString(R.string.korea_new_3rd_party_info_processing_second),
    resources.getString(R.string.korea_new_3rd_party_info_processing_first)
    )
    }

    // Not a link: the age-agreement text with the same bold suffix, and no click listener.
    findViewById<TextView>(R.id.korea_new_age_agreement).text = Html.fromHtml(
    "<font color=${resources.getColor(R.color.hkpcHeaderColor)}>" +
    "${resources.getString(R.string.korea_new_age_agreement)}</font>" +
    " <b><font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_second
    )
    }</font></b>"
    )

    // Plain formatted text combining the bold suffix with the SMS/email string; no listener is
    // attached.
    findViewById<TextView>(R.id.korea_new_personal_info_processing_second).text = Html.fromHtml(
    "<b><font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_consent_personal_info_second
    )
    } </font></b>" +
    "<font color=${resources.getColor(R.color.hkpcLinkColor)}>${
    resources.getString(
    R.string.korea_new_sms_email
    )
    }</font>"
    )

    // Select-all flips its own flag and writes that value to all eleven boxes through
    // setAllConsents, including the group box. consentChecked is flipped with it so the group flag
    // stays in step. Example: from both false, one tap sets both flags true and checks every box,
    // and a second tap clears them all.
    val selectAll = findViewById<CheckBox>(R.id.select_all)
    selectAll.setOnClickListener {
    if (allConsentChecked) {
    allConsentChecked = false
    consentChecked = false
    } else {
    allConsentChecked = true
    consentChecked = true
    }
    setAllConsents(allConsentChecked)
    }

    val consentCB = findViewById<CheckBox>(R.id.thirdparty_consent)
    // The group box flips consentChecked and writes it to the seven boxes in setConsentBoxes.
    // Unchecking it also clears select-all, since not every consent is then given.
    consentCB.setOnClickListener {
    consentChecked = !consentChecked
    if (!consentCB.isChecked) {
    selectAll.isChecked = false
    allConsentChecked = false
    }
    setConsentBoxes(consentChecked)
    }

    // Terms, age and offers are outside the group, so unchecking one clears only select-all.
    // Checking one never re-checks select-all.
    val toc = findViewById<CheckBox>(R.id.terms_and_condition_cb)
    toc.setOnClickListener {
    if (!toc.isChecked) {
    selectAll.isChecked = false
    allConsentChecked = false
    }
    }

    // Applies to each of the six group members: unchecking one clears select-all and the group box
    // along with both flags. Re-checking all six does not restore the group box or select-all.
    val pdui = findViewById<CheckBox>(R.id.personal_data_usage)
    pdui.setOnClickListener {
    if (!pdui.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val pduoi = findViewById<CheckBox>(R.id.personal_data_usage_opt_in)
    pduoi.setOnClickListener {
    if (!pduoi.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val pdo = findViewById<CheckBox>(R.id.personal_data_outsourcing)
    pdo.setOnClickListener {
    if (!pdo.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val atp = findViewById<CheckBox>(R.id.approval_for_third_party_processing)
    atp.setOnClickListener {
    if (!atp.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val atpo = findViewById<CheckBox>(R.id.approval_for_third_party_processing_opt_in)
    atpo.setOnClickListener {
    if (!atpo.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val cofko = findViewById<CheckBox>(R.id.consent_to_transfer_of_p_i_outside_of_japan_opt_in)
    cofko.setOnClickListener {
    if (!cofko.isChecked) {
    selectAll.isChecked = false
    consentCB.isChecked = false
    allConsentChecked = false
    consentChecked = false
    }
    }

    val age = findViewById<CheckBox>(R.id.age_above_14)
    age.setOnClickListener {
    if (!age.isChecked) {
    selectAll.isChecked = false
    allConsentChecked = false
    }
    }

    val ro = findViewById<CheckBox>(R.id.consent_to_receiving_offers)
    ro.setOnClickListener {
    if (!ro.isChecked) {
    selectAll.isChecked = false
    allConsentChecked = false
    }
    }

    // The two arrow buttons swap visibility to expand or collapse the consent details, so exactly
    // one is visible after each tap.
    val consentOffersShowButton = findViewById<ImageButton>(R.id.btn_consent_down)
    val consentOffersHideButton = findViewById<ImageButton>(R.id.btn_consent_up)

    consentOffersShowButton.setOnClickListener {
    findViewById<LinearLayout>(R.id.consent_content).visibility =
    LinearLayout.VISIBLE
    consentOffersShowButton.visibility = ImageButton.GONE
    consentOffersHideButton.visibility = ImageButton.VISIBLE
    }
    consentOffersHideButton.setOnClickListener {
    findViewById<LinearLayout>(R.id.consent_content).visibility =
    LinearLayout.GONE
    consentOffersShowButton.visibility = ImageButton.VISIBLE
    consentOffersHideButton.visibility = ImageButton.GONE
    }
    }

    /**
     * Hides both legacy PDPA layouts once the PDPA fragment is in use. It is called at the end of
     * the PDPA branch in populateProfileFields.
     */
    private fun hideLegacyPdpaLayouts() {
        mLegacyPdpaShown = false
        val layoutPdpa = findViewById<LinearLayout>(R.id.layout_pdpa)
        val layoutPdpaInner = findViewById<LinearLayout>(R.id.layoutPdpaInner)
        layoutPdpa.visibility = LinearLayout.GONE
        layoutPdpaInner.visibility = LinearLayout.GONE
    }

    /**
     * The header click sets shouldRefresh before calling this, so the profile reloads when the
     * edit screen returns.
     */
    private fun openEditProfile() {
        startActivity(Intent(this, ProfileEditSSOActivity::class.java))
    }

    /**
     * Must run before any resume. It creates the view models and progress dialog that the
     * observers and onResumeContent use, and registers both observers before any fetch starts.
     */
    override fun initContent(savedInstanceState: Bundle?) {

        setContentView(R.layout.scr_profile_sso)

        mViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        mConsentViewModel = ViewModelProvider(this).get(ConsentViewModel::class.java)
        dialog = DialogUtils.getInstance().createDefaultProgressDialog(this)

        globalAlignmentEnabled = AppData.getBoolean(ConfigKey.global_alignment_enabled)
        mPdpaEnabled = AppData.getBoolean(ConfigKey.pdpa_enabled)

        observeProfile()
        observeConsent()

        // The Tag Manager data-layer event is pushed only when tag management is enabled and no
        // containers are present. With containers, onResumeContent tracks the screen view instead.
        if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent) {
            val dataLayer = TagManager.getInstance(this).dataLayer
            dataLayer.pushEvent(
                "openScreen",
                DataLayer.mapOf(
                    "customerType", CustomerService.getInstance().customerType,
                    "loginStatus", CustomerService.getInstance().loginStatus,
                    "screenName", "ProfileSSOScreen"
                )
            )
        }

        // The Up button enabled here is handled in onOptionsItemSelected under android.R.id.home.
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        val titleStr = getString(R.string.title_activity_profile)
        actionBar!!.setTitle(StringUtils.blackFontText(titleStr))
        actionBar!!.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // Tapping the header opens the edit screen. The title and display options are applied
        // again inside this block with the same values.
        findViewById<TextViewCustomFont>(R.id.profile_header_title).let {
            actionBar!!.setTitle(StringUtils.blackFontText(titleStr))
            actionBar!!.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)

            it.setOnClickListener {
                shouldRefresh = true
                openEditProfile()
            }
        }

        val marketId = AppData.getInteger(ConfigKey.market_id)
        val profileSSOSettingValue = AppData.getSetting(ConfigKey.sso_profile_change_time)

        // South Africa, Lebanon and Korea show an update title; other markets keep the layout's
        // text.
        if (marketId == MarketUtils.CountryDialingCode.SOUTH_AFRICA.code || marketId == MarketUtils.CountryDialingCode.LEBANON.code ||
                marketId == MarketUtils.CountryDialingCode.KOREA.code) {
            // The setting may come back as the literal text "null" as well as empty or blank. Any
            // of these shows the error title; otherwise the value is formatted into the title
            // string.
            if (profileSSOSettingValue == "null" || profileSSOSettingValue.isBlank() || profileSSOSettingValue.isEmpty()) {
                findViewById<TextViewCustomFont>(R.id.profile_update_title).text = getString(R.string.sso_profile_update_title_error)
            } else {
                findViewById<TextViewCustomFont>(R.id.profile_update_title).text = getString(R.string.sso_profile_update_title, profileSSOSettingValue)
            }

        }
    }

    /**
     * One observer handles the loading, error and data states of the customer-info result. Each
     * branch is checked independently, so a single emission can hit more than one.
     */
    private fun observeProfile() {

        mViewModel.customerInfo.observe(this) {
            // Skipped while finishing so no dialog is shown on a closing window.
            if(it.isLoading && !isFinishing)  {
                dialog.show()
            }
            it.error?.let { t ->
                dismissDialog(dialog)
                // Errors that are not ApiException only dismiss the dialog, with no message shown.
                if(t is ApiException) {
                    // ERROR_USER_AUTH_FAILED is the only code that ends the session. The stored
                    // auth token is overwritten before logout.
                    if(t.code == ResultCode.ERROR_USER_AUTH_FAILED.code) {
                        PreferenceStore.setEncryptedString(PrefKey.authToken, "")
                        CustomerService.getInstance().logout()

                        // session is no longer valid: log out and return to the menu screen
                        val intent = Intent(this, MoreMenuActivity::class.java)
                        // CLEAR_TOP with NEW_TASK drops screens above the menu. return@observe
                        // then stops the data branch below from repopulating a finishing screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                        return@observe
                    } else {
                        // Any other API error shows a long toast with the error's text, and the
                        // screen stays open.
                        Toast.makeText(baseContext, StringUtils.getErrorText(t), Toast.LENGTH_LONG).show()
                    }
                }
            }

            (it.data as CustomerInfo?)?.let {
                // The presence of data only triggers repopulation. The values shown come from
                // CustomerSession, not from this object.
                dismissDialog(dialog)
                populateProfileFields()
            }
        }
    }

    private fun observeConsent() {
        // Each consent result updates the email and SMS flags and repopulates the whole screen.
        // The profile may therefore be populated twice per resume, once per observer.
        mConsentViewModel.consentResult.observe(this) {
            val consentResultResponse = it.data as ConsentResultResponse?

            consentResultResponse?.let {
                val z = consentResultResponse.consentInfo.email_consent
                val x = consentResultResponse.consentInfo.sms_consent
                mEmailConsent = consentResultResponse.consentInfo.email_consent
                mSMSConsent = consentResultResponse.consentInfo.sms_consent
                populateProfileFields()
            }
        }

    }

    /**
     * Fills every field from the session's CustomerInfo and applies market rules in a fixed order:
     * names, phone, email, generic consent boxes, Cyprus and then Korea or Malaysia consents, the
     * PDPA fragment, and the Japan layout. Later steps override earlier ones. For example, the
     * email and SMS boxes are first checked from receivePromotions, then hidden, then possibly
     * unchecked and shown, then forced on by the consent flags. Listeners and the phone watcher
     * are replaced on each call rather than added.
     */
    private fun populateProfileFields() {

        val customerInfo = CustomerSession.getInstance().customerInfo

        if(!AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName)
        } else {
            // With data protection on, a name keeps its first and last characters and replaces the
            // middle with one star per character, capped at five. "Ann" (middle "n") gives "A*n",
            // and "Jonathan" (six-character middle) gives "J*****n". "Al" has an empty middle and
            // gives "A*". A one-letter or empty name is shown as is.
            if (customerInfo.firstName.length > 1) {
                val middleOfFirstName = customerInfo.firstName.substring(1,customerInfo.firstName.length-1)
                if (middleOfFirstName.length>=5) {
                    findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "*****" + customerInfo.firstName.substring(customerInfo.firstName.length - 1))
                } else if (middleOfFirstName.length>=4) {
                    findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "****" + customerInfo.firstName.substring(customerInfo.firstName.length - 1))
                } else if (middleOfFirstName.length>=3) {
                    findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "***" + customerInfo.firstName.substring(customerInfo.firstName.length - 1))
                } else if (middleOfFirstName.length>=2) {
                    findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "**" + customerInfo.firstName.substring(customerInfo.firstName.length - 1))
                } else if (middleOfFirstName.length>=1) {
                    findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "*" + customerInfo.firstName.substring(customerInfo.firstName.length - 1))
                } else {
                    if (customerInfo.firstName.length == 2) {
                        findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName[0].toString() + "*")
                    }
                    else {
                        findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName)
                    }
                }
            } else {
                findViewById<EditTextCustomFont>(R.id.first_name).setText(customerInfo.firstName)
            }
        }

        if(!AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName)
        } else {
            // The last name uses the same masking as the first name. For example, "Smith" (middle
            // "mit", three characters) becomes "S***h".
            if (customerInfo.lastName.length > 1) {
                val middleOfLastName = customerInfo.lastName.substring(1,customerInfo.lastName.length-1)
                if (middleOfLastName.length>=5) {
                    findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "*****" + customerInfo.lastName.substring(customerInfo.lastName.length - 1))
                } else if (middleOfLastName.length>=4) {
                    findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "****" + customerInfo.lastName.substring(customerInfo.lastName.length - 1))
                } else if (middleOfLastName.length>=3) {
                    findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "***" + customerInfo.lastName.substring(customerInfo.lastName.length - 1))
                } else if (middleOfLastName.length>=2) {
                    findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "**" + customerInfo.lastName.substring(customerInfo.lastName.length - 1))
                } else if (middleOfLastName.length>=1) {
                    findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "*" + customerInfo.lastName.substring(customerInfo.lastName.length - 1))
                }else {
                    if (customerInfo.lastName.length == 2) {
                        findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName[0].toString() + "*")
                    }
                    else {
                        findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName)
                    }
                }
            } else {
                findViewById<EditTextCustomFont>(R.id.last_name).setText(customerInfo.lastName)
            }
        }

        //get the phone number length from configuration
        var maxPhoneNumberLength = if (AppData.getInteger(ConfigKey.phoneNo_length_max_m4d) != null) {
            AppData.getInteger(ConfigKey.phoneNo_length_max_m4d)
        } else {
            AppData.getInteger(ConfigKey.phoneNo_length_max)
        }

        //checks if the market is Cyprus
        val marketId =  AppData.getInteger(ConfigKey.market_id)
        // Cyprus shows the number without its five-character prefix 00357 and displays the prefix
        // separately. A stored "0035799123456" is shown as "99123456", while a number without that
        // prefix is shown unchanged.
        if (marketId == CountryDialingCode.CYPRUS.code) {
            //get the phone number from the customer info
            val customerPhoneNumber = customerInfo.defaultPhoneNumber
            //check if the phone number returns with prefix of 00357
            if (customerPhoneNumber.startsWith("00357")) {
                //split the phone number by taking out the prefix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber.substring(5))
            } else {
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerPhoneNumber)
            }
            //limit the phone number length without the prefix
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPhoneNumberLength!!-5))
            //set prefix as 00357
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefix("00357")
            //set the prefix visible
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefixVisible(true)

        } else {
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPhoneNumberLength!!))
        }


        // mCurrentPhoneNumber is read back from the field right after setText, so it holds the
        // displayed text. For Cyprus the prefix is prepended again, so both stored forms in the
        // example above give "0035799123456".
        mSavedPhoneNumber = customerInfo.defaultPhoneNumber
        if (marketId == CountryDialingCode.CYPRUS.code) {
            mCurrentPhoneNumber = "00357" + findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).text.toString()
        } else {
            mCurrentPhoneNumber = findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).text.toString()
        }
        if(!AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            findViewById<EditTextCustomFont>(R.id.email).setText(customerInfo.emailAddress)

        } else {
            try {
                val str = customerInfo.emailAddress
                val atSymbolIndex = str.split("@").toTypedArray()
                val domain = atSymbolIndex[1]
                val dotcom = domain.split(".").toTypedArray()
                // The extension is the text after the last dot. For "mail.co.uk" it is ".uk", so
                // domainPlain is "mail.co" and the result is "name@*****co.uk".
                val domainExtension = "." + dotcom[dotcom.size - 1]
                // lastIndexOf finds the final occurrence of the extension text in the domain.
                val numOfDot = domain.lastIndexOf(domainExtension)
                // A domain with no dot gives an index of -1 here, so substring throws and the
                // catch below leaves the field's text as it was.
                val domainPlain = domain.substring(0,numOfDot)
                val emailName =  str.substring(0, str.indexOf("@")+1)
                // An empty domainPlain, as in "a@.com", matches no branch and leaves the field as
                // it was.
                if (domainPlain.length>=5) {
                    findViewById<EditTextCustomFont>(R.id.email).setText(emailName + "*****" + domainPlain.substring(5) + domainExtension)
                } else if (domainPlain.length>=4) {
                    findViewById<EditTextCustomFont>(R.id.email).setText(emailName + "****" + domainPlain.substring(4) + domainExtension)
                } else if (domainPlain.length>=3) {
                    findViewById<EditTextCustomFont>(R.id.email).setText(emailName + "***" + domainPlain.substring(3) + domainExtension)
                } else if (domainPlain.length>=2) {
                    findViewById<EditTextCustomFont>(R.id.email).setText(emailName + "**" + domainPlain.substring(2) + domainExtension)
                } else if (domainPlain.length>=1) {
                    findViewById<EditTextCustomFont>(R.id.email).setText(emailName + "*" + domainPlain.substring(1) + domainExtension)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Stored unmasked whether or not data protection is on.
        originalEmail = customerInfo.emailAddress

        bindPrivacyPolicyLink()

        // These values are overwritten below unless mobile SSO is on. In that case the boxes stay
        // hidden with receivePromotions applied, plus any forcing from the consent flags.
        findViewById<CheckBoxCustomFont>(R.id.email_consent).isChecked = customerInfo.receivePromotions
        findViewById<CheckBoxCustomFont>(R.id.sms_consent).isChecked = customerInfo.receivePromotions
        DebugLogger.info(ProfileSSOActivity::class.java, "mEmailConsent = " + mEmailConsent)
        DebugLogger.info(ProfileSSOActivity::class.java, "mSMSConsent = " + mSMSConsent)

        findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility = CheckBoxCustomFont.GONE
        findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.GONE

        // Riyadh and Malaysia hide the advertisement box but check it, while every other market
        // only hides it. The market terms text is hidden in all three branches.
        if (marketId == CountryDialingCode.RIYADH.code) {
            findViewById<CheckBoxCustomFont>(R.id.show_advertisement).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.show_advertisement).isChecked = true
            findViewById<TextViewCustomFont>(R.id.market_toc).visibility = TextViewCustomFont.GONE

        } else if (marketId == CountryDialingCode.MALAYSIA.code) {
            findViewById<CheckBoxCustomFont>(R.id.show_advertisement).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.show_advertisement).isChecked = true
            findViewById<TextViewCustomFont>(R.id.market_toc).visibility = TextViewCustomFont.GONE
        } else {
            findViewById<CheckBoxCustomFont>(R.id.show_advertisement).visibility = CheckBoxCustomFont.GONE
            findViewById<TextViewCustomFont>(R.id.market_toc).visibility = TextViewCustomFont.GONE
        }

        // With mobile SSO the generic boxes stay hidden. Otherwise they are reset to unchecked and
        // shown, so only the consent response decides their state.
        if (mobileSsoEnabled) {
            findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility = CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.GONE
        } else {
            findViewById<CheckBoxCustomFont>(R.id.email_consent).isChecked = false
            findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility = CheckBoxCustomFont.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).isChecked = false
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.VISIBLE
        }

        // Applied last among the generic rules, so a true consent flag checks the box even when it
        // is hidden.
        if (mEmailConsent) {
            findViewById<CheckBoxCustomFont>(R.id.email_consent).isChecked = true
        }

        if (mSMSConsent) {
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).isChecked = true
        }
        // The enum form of marketId, used by the remaining market branches.
        val currentMarket = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode::class.java, marketId)

        if (currentMarket == MarketUtils.CountryDialingCode.CYPRUS) {
            bindCyprusOptins(customerInfo)
        }

        // Korea without mobile SSO replaces the generic boxes with the Korea consent block. It
        // then checks boxes from the customer's content revisions.
        if (!AppData.getBoolean(ConfigKey.mobile_sso_enabled) && currentMarket == CountryDialingCode.KOREA) {

            findViewById<CheckBoxCustomFont>(R.id.email_consent).visibility =
                CheckBoxCustomFont.GONE
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility =
                CheckBoxCustomFont.GONE

                bindKoreaConsentViews()
                if (customerInfo.contentRevisions != null) {
                    // countcb counts the six group consents, and countTotal counts those six plus
                    // terms, age and offers. Each matching revision adds one, so a repeated audit
                    // type is counted again, and unlisted types are ignored. Boxes are only set to
                    // true here, so a box checked on an earlier pass stays checked until a
                    // listener or setAllConsents clears it.
                    var countcb = 0
                    var countTotal = 0
                    for (contentrevision in customerInfo.contentRevisions) {
                        when (contentrevision.auditType) {
                            MarketUtils.ConsentType.TERMS_AND_CONDITIONS.toString() -> {
                                findViewById<CheckBox>(R.id.terms_and_condition_cb).isChecked =
                                    true
                                countTotal++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_USE.toString() -> {
                                findViewById<CheckBox>(R.id.personal_data_usage).isChecked = true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_USE_OPT.toString() -> {
                                findViewById<CheckBox>(R.id.personal_data_usage_opt_in).isChecked =
                                    true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_OUTSOURCING.toString() -> {
                                findViewById<CheckBox>(R.id.personal_data_outsourcing).isChecked =
                                    true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_THIRD_PARTY.toString() -> {
                                findViewById<CheckBox>(R.id.approval_for_third_party_processing).isChecked =
                                    true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_THIRD_PARTY_OPT.toString() -> {
                                findViewById<CheckBox>(R.id.approval_for_third_party_processing_opt_in).isChecked =
                                    true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.PERSONAL_DATA_OVERSEAS_OPT.toString() -> {
                                findViewById<CheckBox>(R.id.consent_to_transfer_of_p_i_outside_of_japan_opt_in).isChecked =
                                    true
                                countTotal++
                                countcb++
                            }
                            MarketUtils.ConsentType.AGE_FOURTEEN_ABOVE.toString() -> {
                                findViewById<CheckBox>(R.id.age_above_14).isChecked = true
                                countTotal++
                            }
                            MarketUtils.ConsentType.RECEIVE_OFFERS.toString() -> {
                                findViewById<CheckBox>(R.id.consent_to_receiving_offers).isChecked =
                                    true
                                countTotal++
                            }
                        }
                    }

                    // Six group revisions check the group box, and nine in total check select-all.
                    // With all nine types present, countcb is 6 and countTotal is 9. If only the
                    // offers revision is missing, the counts are 6 and 8, so the group box is
                    // checked but select-all is not.
                    if (countcb == 6) {
                        findViewById<CheckBox>(R.id.thirdparty_consent).isChecked = true
                        consentChecked = true
                    }
                    if (countTotal == 9) {
                        findViewById<CheckBox>(R.id.select_all).isChecked = true
                        allConsentChecked = true
                    }
                    DebugLogger.debug(ProfileSSOActivity::class.java, "counttotal cb = " + countTotal)
                    DebugLogger.debug(ProfileSSOActivity::class.java, "counttotal cbconstent = " + countcb)
                }

        } else if (currentMarket== CountryDialingCode.MALAYSIA) {

            //uncheck and hide unwanted checkbox
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).isChecked = false
            // Malaysia keeps only the email box from the generic pair.
            findViewById<CheckBoxCustomFont>(R.id.sms_consent).visibility = CheckBoxCustomFont.GONE



        }
        // PDPA markets hand the phone number and the three privacy flags to the embedded consent
        // fragment, then hide the legacy PDPA layouts.
        if (mPdpaEnabled) {
            //update the fragment PDPA with
            // currentPhoneNumber
            // Pdpa Auth, Voice and SMS

            val fragmentManager: FragmentManager = supportFragmentManager
            val fragment = fragmentManager.findFragmentById(R.id.fragment_pdpa) as BaseConsentFragment?

            if (mCurrentPhoneNumber == "") {
                // An empty displayed number falls back to the stored one before it reaches the
                // fragment.
                mCurrentPhoneNumber = mSavedPhoneNumber
            }
            fragment!!.setPhoneNumber(mCurrentPhoneNumber)
            val privacyInfo = customerInfo.privacyInfo
            // Without privacy info, the fragment keeps its current flags and the m-prefixed PDPA
            // fields keep their previous values.
            if (privacyInfo != null) {
                fragment.setPdpaAuthorization(privacyInfo.isPdpaAuthorization)
                fragment.setPdpaVoice(privacyInfo.isPdpaVoice)
                fragment.setPdpaSms(privacyInfo.isPdpaSMS)
            }

            DebugLogger.debug(ProfileSSOActivity::class.java, "[DEBUG] mEnablePdpa mCurrentPhoneNumber= " + mCurrentPhoneNumber)
            val etPhoneNo = findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField)
            // A new watcher is built on each pass because it captures the fragment reference
            // looked up just above.
            mPhoneNumberWatcher?.let { etPhoneNo.removeTextChangedListener(it) }
            mPhoneNumberWatcher = PhoneNumberWatcher(fragment)
            etPhoneNo.addTextChangedListener(mPhoneNumberWatcher)

            if (privacyInfo != null) {
                mPdpaAuthorization = privacyInfo.isPdpaAuthorization
                mPdpaVoice = privacyInfo.isPdpaVoice
                mPdpaSMS = privacyInfo.isPdpaSMS
                mPdpaAuthLastModified = privacyInfo.getPdpaAuthLastModified()
                mPdpaVoiceLastModified = privacyInfo.getPdpaVoiceLastModified()
                mPdpaSMSLastModified = privacyInfo.getPdpaSMSLastModified()
            }

            hideLegacyPdpaLayouts()
        }

        // Japan gives the first-name field a top margin of 5 (setMargins takes pixels) and aligns
        // it to the start. The params object is assigned back so the view picks up the change.
        if(currentMarket == CountryDialingCode.JAPAN) {
            (findViewById<EditTextCustomFont>(R.id.first_name).layoutParams as LinearLayout.LayoutParams).let {
                it.setMargins(0, 5, 0, 0)
                findViewById<EditTextCustomFont>(R.id.first_name).layoutParams = it
            }

            findViewById<EditTextCustomFont>(R.id.first_name).gravity = Gravity.START
            findViewById<EditTextCustomFont>(R.id.first_name).textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

    }

    /**
     * All three values are passed as string extras under these exact keys, so renaming a key here
     * changes what the viewer receives.
     */
    private fun openStaticPdpaPage(auditType: String, url: String, auditHeader: String) {
        val mRedirectIntent = Intent(applicationContext, ViewStaticPdpaPageActivity::class.java)
        mRedirectIntent.putExtra("AuditType", auditType)
        mRedirectIntent.putExtra("Url", url)
        mRedirectIntent.putExtra("AuditHeader", auditHeader)
        startActivity(mRedirectIntent)
    }

    // keeps the PDPA fragment's phone number in sync with the edited contact number
    private class PhoneNumberWatcher(fragment: BaseConsentFragment) : TextWatcher {

        /**
         * The fragment is captured once at construction; populateProfileFields replaces the whole
         * watcher when it looks the fragment up again.
         */
        val pdpaFragment = fragment

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            // Forwards the raw field text after every edit. For Cyprus this is the number without
            // its prefix, unlike mCurrentPhoneNumber.
            pdpaFragment.setPhoneNumber(editable.toString())
        }
    }

    /**
     * Without global alignment, Back simply closes the screen. With it, an empty email or phone
     * reopens the profile and a complete profile goes home, using StringUtils.isBlank for both
     * checks. This activity is not finished in those branches.
     */
    override fun onBackPressed() {
        if(!globalAlignmentEnabled) {
            finish()
        } else {
            val customerInfo = CustomerSession.getInstance().customerInfo
            if(StringUtils.isBlank(customerInfo.emailAddress)) {
                IntentLauncher.openProfile(this)
            } else if(StringUtils.isBlank(customerInfo.defaultPhoneNumber)) {
                IntentLauncher.openProfile(this)
            } else {
                IntentLauncher.openHome(this)
            }
        }
    }

    /**
     * Up follows the same routing as onBackPressed and reports the event as handled. Other items
     * go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            if (!globalAlignmentEnabled) {
                finish()
            } else {
                val customerInfo = CustomerSession.getInstance().customerInfo
                if (StringUtils.isBlank(customerInfo.emailAddress)) {
                    IntentLauncher.openProfile(this)
                } else if (StringUtils.isBlank(customerInfo.defaultPhoneNumber)) {
                    IntentLauncher.openProfile(this)
                } else {
                    IntentLauncher.openHome(this)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Consent is fetched on every resume, but customer info only when shouldRefresh is set: on the
     * first resume and after opening the edit screen. Screen analytics are sent here only when
     * containers are present, complementing the data-layer event in initContent.
     */
    override fun onResumeContent() {

        mConsentViewModel.fetchConsent()

        if(shouldRefresh) {
            mViewModel.fetchCustomerInfo()
        }

        // Cleared after the check so later resumes, such as returning from a linked page, reuse
        // the loaded profile.
        shouldRefresh = false

        if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent) {
            AnalyticsTracker.getInstance().trackScreenView("My Profile")
        }
    }
    /**
     * Skips dismissal while finishing or with a null dialog. The profile observer calls it on both
     * error and data.
     */
    fun dismissDialog(dialog: ProgressDialog?) {
        if (!isFinishing && dialog != null) {
            DialogUtils.getInstance().dismissProgress(dialog)
        }
    }

    /**
     * Writes one value to all eleven Korea boxes, including select-all and the group box. The
     * caller keeps the two flags in step.
     */
    fun setAllConsents(value: Boolean) {
        findViewById<CheckBox>(R.id.select_all).isChecked = value
        findViewById<CheckBox>(R.id.terms_and_condition_cb).isChecked = value
        findViewById<CheckBox>(R.id.thirdparty_consent).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_usage).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_usage_opt_in).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_outsourcing).isChecked = value
        findViewById<CheckBox>(R.id.approval_for_third_party_processing).isChecked = value
        findViewById<CheckBox>(R.id.approval_for_third_party_processing_opt_in).isChecked = value
        findViewById<CheckBox>(R.id.consent_to_transfer_of_p_i_outside_of_japan_opt_in).isChecked = value
        findViewById<CheckBox>(R.id.age_above_14).isChecked = value
        findViewById<CheckBox>(R.id.consent_to_receiving_offers).isChecked = value
    }

    /**
     * Writes one value to the group box and its six members, leaving terms, age, offers and
     * select-all unchanged.
     */
    fun setConsentBoxes(value: Boolean) {
        findViewById<CheckBox>(R.id.thirdparty_consent).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_usage).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_usage_opt_in).isChecked = value
        findViewById<CheckBox>(R.id.personal_data_outsourcing).isChecked = value
        findViewById<CheckBox>(R.id.approval_for_third_party_processing).isChecked = value
        findViewById<CheckBox>(R.id.approval_for_third_party_processing_opt_in).isChecked = value
        findViewById<CheckBox>(R.id.consent_to_transfer_of_p_i_outside_of_japan_opt_in).isChecked = value
    }
}
