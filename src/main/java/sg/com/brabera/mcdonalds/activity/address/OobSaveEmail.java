/*
 * An activity that collects an email address, checks it and the agreement checkboxes, and saves it
 * with the session's customer number through SaveDeliveryAddressTask. initContent inflates the
 * layout, then applyFieldStates enables, disables or hides views named after configured field keys
 * and records edit-field states in fieldStates. setupPrivacyLink runs after that, because it reads
 * fieldStates to decide whether the privacy consent checkbox is shown. submitBtnClick gathers the
 * error messages; a successful save shows a confirmation dialog that finishes the activity when
 * dismissed, while a failed save shows a toast and finishes at once.
 */
package sg.com.brabera.mcdonalds.activity.address;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;
import app.config.CustomerSession;

import app.tasks.ProgressDialogTask;
import app.tasks.SaveDeliveryAddressTask;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.R;

import java.util.Map;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

/**
 * The Class OobSaveEmail.
 */
public class OobSaveEmail extends AppActivity {

    /**
     * Set only when the privacy checkbox is shown. submitBtnClick requires that box to be ticked
     * only when this is true.
     */
    private boolean consentShown = false;
	
	/**
	 * Static, so it is shared by all instances and replaced each time applyFieldStates runs.
	 */
	private static SparseArray<MarketUtils.FieldVisibility> fieldStates;
	
	private boolean isFieldEditable(int fieldId){
		// An id that applyFieldStates never stored gives null here and counts as not editable.
		FieldVisibility visibility = fieldStates.get(fieldId);
		return visibility == FieldVisibility.OPTIONAL || visibility == FieldVisibility.REQUIRED;
	}
	/**
	 * Save email.
	 *
	 * @param emailaddress
	 *            the email address
	 */
	private void saveEmail(String emailaddress) {
		ProgressDialogTask<Void> progressDialog = new ProgressDialogTask<Void>(this) {

			@Override
			protected void onResult(Throwable e, Void result) {
				// Passing true makes the confirmation dialog finish the activity when OK is
				// pressed.
				if (e == null) {
					 showMessageDialog(getString(R.string.oob_confirm), getString(R.string.oob_confirm_content), true);
				} else {
					Toast.makeText(OobSaveEmail.this, StringUtils.getErrorText(e), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
		};
		
		// The entered email and the session's customer number are passed together to the save
		// task, and the result comes back to onResult above.
		TaskRunner.execute(new SaveDeliveryAddressTask(
				progressDialog, emailaddress, CustomerSession
						.getInstance().getCustomerNumber()));

	}

    private void setupPrivacyLink() {
        if(isFieldEditable(R.id.privacy_checkbox)){
            CheckBox s = (CheckBox)findViewById(R.id.privacy_checkbox);
            TextView t = (TextView)findViewById(R.id.privacy_textview);
            s.setVisibility(View.VISIBLE);
            t.setVisibility(View.VISIBLE);
            consentShown = true;
        }
	    final StaticPage privacyPage = AppData.getInstance().findStaticPageByCode(2);
	    // If no page has code 2, the link text keeps its layout default and no click listener is
	    // set.
	    if (privacyPage != null) {
		    TextView privacyTextView = (TextView)findViewById(R.id.oob_privacy_link);
		    String html = "<font color=#80FFFFFF>" + getResources().getString(R.string.oob_privacy_link_prefix) + "</font>" +
				    " <font color=#FFFFFF>" + getResources().getString(R.string.oob_privacy_link_text) + "</font>";

		    MarketUtils.CountryDialingCode marketId =  (MarketUtils.CountryDialingCode) MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
		    if(marketId == MarketUtils.CountryDialingCode.KOREA){
			    String privacyText = getResources().getString(R.string.oob_privacy_link_text);
			    // In this branch only the prefix string is shown, with characters 2 to length+2
			    // coloured white. For example, a 6-character link text colours characters 2..8.
			    // The prefix must be at least that long, or setSpan throws.
			    if(privacyText.length()<14){
				    String prefixText = getResources().getString(R.string.oob_privacy_link_prefix);

			    Spannable spanText = new SpannableString(prefixText);
			    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),2, privacyText.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    privacyTextView.setText(spanText);}
			    else{
				    privacyTextView.setText(Html.fromHtml(html));
			    }
		    }
		    else{
			    privacyTextView.setText(Html.fromHtml(html));
		    }

		    privacyTextView.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    // Opens the page code read from the found page object.
				    IntentLauncher.openAboutPage(OobSaveEmail.this, privacyPage.getPageCode());
			    }
		    });
	    }
    }
	private void applyFieldStates() {
		Map<String, MarketUtils.FieldVisibility> states = AppData.getInstance().getItemsByKey();
		fieldStates = new SparseArray<MarketUtils.FieldVisibility>();
		AppData.getBooleanOrDefault(MarketUtils.ConfigKey.notification_options_display, false);

		// Each key maps to three views found by resource name: register_edit_<key>, register_<key>
		// and register_section_<key>. Views not found in the layout are skipped.
		for (String key : states.keySet()) {
			FieldVisibility state = states.get(key);
			int editID = getResources().getIdentifier("register_edit_" + key, "id", getPackageName());
			int regID = getResources().getIdentifier("register_" + key, "id", getPackageName());
			int sectionID = getResources().getIdentifier("register_section_" + key, "id", getPackageName());

			View editViewField = findViewById(editID);
			View viewField = findViewById(regID);
			View viewSection = findViewById(sectionID);
			if (editViewField != null) {
				// Only edit-field ids are recorded in fieldStates, so isFieldEditable answers only
				// for those ids.
				fieldStates.put(editID, state);
				// READ dims and disables the view, OPTIONAL and REQUIRED enable it, and HIDDEN
				// removes it from layout. Any other state leaves the view as inflated.
				if (state == FieldVisibility.READ){
					setViewReadOnly(editViewField);
				} else if (state == FieldVisibility.OPTIONAL || state == FieldVisibility.REQUIRED){
					editViewField.setEnabled(true);
				} else if (state == FieldVisibility.HIDDEN){
					setViewHidden(editViewField);
				}

			}
			if (viewField != null) {
				if (state == FieldVisibility.READ){
					setViewReadOnly(viewField);
				} else if (state == FieldVisibility.OPTIONAL || state == FieldVisibility.REQUIRED){
                    viewField.setEnabled(true);
				} else if (state == FieldVisibility.HIDDEN){
					setViewHidden(viewField);
				}

			}
			if (viewSection != null) {
				if (state == FieldVisibility.READ){
					setViewReadOnly(viewSection);
				} else if (state == FieldVisibility.OPTIONAL || state == FieldVisibility.REQUIRED){
					viewSection.setEnabled(true);
				} else if (state == FieldVisibility.HIDDEN){
					setViewHidden(viewSection);
				}
			}

		}
	}

    /**
     * Dialog Show.
     * @param title String
     * @param msg String
     */
    private void showMessageDialog(String title, String msg, final boolean finishOnClose) {
        // The icon follows finishOnClose: the success icon when closing ends the activity, the
        // error icon otherwise.
        AlertDialog.Builder builder = DialogUtils.createBuilder(this, R.style.AppTheme_AlertDialog);
	    if (finishOnClose) {
	    	builder.setIcon(R.drawable.ic_success_24dp);
	    } else {
		    builder.setIcon(R.drawable.ic_error_24dp);
	    }
	    builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.common_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishOnClose) {
                    finish();
                }
            }
        });

        // The dialog cannot be cancelled, so OK is the only way to close it and trigger the
        // finish.
        DialogUtils.showNonCancelable(builder);
    }
	private void setViewHidden(View view){
		if(view instanceof LinearLayout){
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void setViewReadOnly(View view) {
		// Drawn at 60% opacity and made non-interactive.
		view.setAlpha(.6f);
		view.setEnabled(false);
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.register_oob_email);
		applyFieldStates();
        setupPrivacyLink();
	}

	@Override
	protected void onResumeContent() {
		// The screen view is tracked only when analytics containers are present.
		if (AnalyticsTracker.getInstance().isContainersPresent()) {
			AnalyticsTracker.getInstance().trackScreenView("Address Outside Delivery Area");
		}
	}

	public void submitBtnClick(View v) {

		EditText email = (EditText) findViewById(R.id.email);
		String errorMsg = "";
		// Every failing check below sets this to 0 and appends a message. Messages are joined by a
		// blank line; for example, an empty email and an unticked agreement give
		// "no_email_warning\n\nchk_not_agree_msg".
		int checkValues = 1;
		if(email.getText().length() == 0 ) {
			//check mandatory field
			 errorMsg = getString(R.string.no_email_warning);
			checkValues = 0;
		} else if(FieldValidator.getInstance().validateEmail(email.getText().toString()).equals(FieldValidator.successMessage)) {

			errorMsg = "";
		} else {
			errorMsg = getString(R.string.unvalid_email_warning);
			checkValues = 0;
		}
        // The agreement checkbox is always required, whatever the field states say.
        CheckBox chk = (CheckBox) findViewById(R.id.chk_agree);
        if(!chk.isChecked()){
        	if(errorMsg.equals("")){
        		errorMsg = errorMsg + getString(R.string.chk_not_agree_msg);
			}else {
        		errorMsg = errorMsg + "\n\n" + getString(R.string.chk_not_agree_msg);
			}
        	checkValues = 0;
		}

		if(consentShown){
			CheckBox agreeConsentCheck = (CheckBox) findViewById(R.id.privacy_checkbox);
			if(!agreeConsentCheck.isChecked()){
				if(errorMsg.equals("")){
					errorMsg = errorMsg + getString(R.string.privacy_not_confirmed_message);
				}else {
					errorMsg = errorMsg + "\n\n" + getString(R.string.privacy_not_confirmed_message);
				}
				checkValues = 0;
			}
		}

		// A form that passes every check reaches saveEmail. Otherwise the collected messages are
		// shown in a dialog with finishOnClose false, so the screen stays open for correction.
		if (errorMsg.equals("") || checkValues != 0 ) {
			//save email to backend
            saveEmail(email.getText().toString());

		} else if(checkValues == 0){
            showMessageDialog(getString(R.string.register_required), errorMsg, false);
        }
	}

}
