/*
 * Runs a contact form. initContent fills the subject and type spinners, prefills name, e-mail and
 * phone for a logged-in customer, and shows the captcha block only when refreshCaptchaEnabled() is
 * true. Each resume reloads the captcha. The form button and the send menu item both call
 * submitFeedback, which validates the fields, builds a SendUserFeedbackRequest and runs it through
 * SendFeedbackTask. The ProgressDialogTask callback reloads the captcha on failure or goes home on
 * success.
 */
package sg.com.brabera.mcdonalds.activity.contactUs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import adapters.SpinnerAdapter;

import app.api.ApiException;
import app.api.ImageTarget;

import app.config.CustomerSession;

import app.navigation.IntentLauncher;
import app.navigation.CaptchaActivity;
import app.navigation.TaskRunner;

import res.ArrayResIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import app.tasks.ProgressDialogTask;
import app.tasks.SendFeedbackTask;

import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.request.utility.SendUserFeedbackRequest;

public class ContactUsActivity extends CaptchaActivity {
	/**
	 * Checks every field before deciding, so one tap marks all invalid fields at once rather than
	 * stopping at the first. A field fails when the validator returns anything other than
	 * FieldValidator.successMessage, and a field that passes has its old error cleared. If
	 * isAllValid ends false, nothing is sent.
	 */
	private void submitFeedback(){
		FieldValidator fieldValidator =  FieldValidator.getInstance();
		boolean isAllValid = true;
		String feedbackErrorMsg = "";


		EditText editName = (EditText) findViewById(ViewIds.feedbackName);
		String editNameValue = editName.getText().toString();
		feedbackErrorMsg = fieldValidator.validateNotBlank(editNameValue);
		if (feedbackErrorMsg != FieldValidator.successMessage) {
			editName.setError(feedbackErrorMsg);
			isAllValid = false;
		} else {
			editName.setError(null);
		}

		EditText editEmail = (EditText) findViewById(ViewIds.feedbackEmail);
		String editEmailValue = editEmail.getText().toString();
		feedbackErrorMsg = fieldValidator.validateIfRequiredEmail(editEmailValue, FieldVisibility.REQUIRED);
		if (feedbackErrorMsg != FieldValidator.successMessage) {
			editEmail.setError(feedbackErrorMsg);
			isAllValid = false;
		} else {
			editEmail.setError(null);
		}
			
		// The postal address is read for the request but is not validated, so it may be sent
		// empty.
		EditText editPostalAddress = (EditText) findViewById(ViewIds.feedbackPostalAddress);
		EditText editPhoneNo = (EditText) findViewById(ViewIds.feedbackPhone);
		String editPhoneNoValue = editPhoneNo.getText().toString();
		
		// The phone number is checked as REQUIRED, like the e-mail.
		feedbackErrorMsg = fieldValidator.validatePhoneNumber(editPhoneNoValue, FieldVisibility.REQUIRED);
		if (feedbackErrorMsg != FieldValidator.successMessage) {
			editPhoneNo.setError(feedbackErrorMsg);
			isAllValid = false;
		} else {
			editPhoneNo.setError(null);
		}
		
		// Spinner selections are not validated; getSelectedItem() is read only when the request is
		// built.
		Spinner spinnerEmailSubject = (Spinner) findViewById(ViewIds.feedbackSubject);
		Spinner spinnerFeedbackType = (Spinner) findViewById(ViewIds.feedbackType);
		
		EditText editEmailMessage = (EditText) findViewById(ViewIds.feedbackMessage);
		String editEmailMessageValue = editEmailMessage.getText().toString();
		feedbackErrorMsg = fieldValidator.validateNotBlank(editEmailMessageValue);
		if (feedbackErrorMsg != FieldValidator.successMessage) {
			editEmailMessage.setError(feedbackErrorMsg);
			isAllValid = false;
		} else {
			editEmailMessage.setError(null);
		}
		
		EditText editCaptcha = (EditText) findViewById(ViewIds.captchaInput);

		// Captcha checks run only while the captcha block is shown; with it hidden, the input is
		// not checked.
		if(refreshCaptchaEnabled()) {
			
			String editCaptchaValue = editCaptcha.getText().toString();

			feedbackErrorMsg = fieldValidator.validateNotBlank(editCaptchaValue);

			// The state holds the hash of the shown captcha; it is read here and again when the
			// request is built.
			ImageTarget.ImageTargetState state = getCaptchaState();

			if (feedbackErrorMsg != FieldValidator.successMessage) {
				editCaptcha.setError(feedbackErrorMsg);
				isAllValid = false;
			} else {
				editCaptcha.setError(null);
			}

			// No captcha has been loaded yet
			if (state == null) {
				editCaptcha.setError(getString(StringIds.captchaNotLoaded));
				isAllValid = false;
			}
		}
		
		if (isAllValid) {
			// Every value is read fresh from the views. The captcha code is read even when the
			// captcha is hidden, but the hash is then empty, because getCaptchaState() is
			// consulted only when the captcha is enabled.
			SendUserFeedbackRequest sendUserFeedbackRequest = new SendUserFeedbackRequest();
			sendUserFeedbackRequest.setSenderName(editName.getText().toString());
			sendUserFeedbackRequest.setSenderEmail(editEmail.getText().toString());
			sendUserFeedbackRequest.setSenderPostalAddress(editPostalAddress.getText().toString());
			sendUserFeedbackRequest.setSenderPhoneNumber(editPhoneNo.getText().toString());
			sendUserFeedbackRequest.setEmailSubject(spinnerEmailSubject.getSelectedItem().toString());
			sendUserFeedbackRequest.setFeedbackType(spinnerFeedbackType.getSelectedItem().toString());
			sendUserFeedbackRequest.setEmailMessage(editEmailMessage.getText().toString());
			sendUserFeedbackRequest.setCaptchaCode(editCaptcha.getText().toString());
			sendUserFeedbackRequest.setCaptchaHash(refreshCaptchaEnabled() ? getCaptchaState().getHash() : "");

			ProgressDialogTask<Integer> sendFeedbackProgressTask = new ProgressDialogTask<Integer>(this) {
				@Override
				protected void onResult(Throwable error, Integer result) {
					if (error != null) {
						// A failed request invalidates the current captcha
						reloadCaptcha(findViewById(ViewIds.captchaView));
						// A captcha verification failure gets its own message; any other error
						// shows the text from StringUtils.getErrorText.
						if(error instanceof ApiException &&  ((ApiException) error).getCode() == ResultCode.CODE_CAPTCHA_VERIFICATION_FAILED.getCode()){
							Toast.makeText(
									ContactUsActivity.this, getString(StringIds.captchaVerificationFailed),
									Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(
									ContactUsActivity.this, StringUtils.getErrorText(error),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								ContactUsActivity.this.getBaseContext(), ContactUsActivity.this.getString(StringIds.feedbackSent),
								Toast.LENGTH_LONG).show();

						// On success the user leaves the form for the home screen, so the entered
						// data is dropped.
						IntentLauncher.openHome(getActivity());

					}
				}
			};

			SendFeedbackTask task = new SendFeedbackTask(sendFeedbackProgressTask);

			// The request travels as the only element of the task's argument array.
			TaskRunner.execute(task,
					new SendUserFeedbackRequest[]{sendUserFeedbackRequest});
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState){
		setContentView(LayoutIds.contactUs);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Spinner spinnerEmailSubject = (Spinner) findViewById(ViewIds.feedbackSubject);
		String[] emailSubjects = getResources().getStringArray(ArrayResIds.emailSubjects);
		// The string-array resource is copied into a List for SpinnerAdapter; the feedback types
		// below are handled the same way.
		List<String> emailSubjects_new = new ArrayList<String>(); 
		for(int i = 0; i < emailSubjects.length; i++){
			emailSubjects_new.add(emailSubjects[i]);
		}
		SpinnerAdapter emailSubjects_adapter = new SpinnerAdapter(this.getBaseContext(), emailSubjects_new);
		spinnerEmailSubject.setAdapter(emailSubjects_adapter);
		
		Spinner spinnerFeedbackType = (Spinner) findViewById(ViewIds.feedbackType);
		String[] feedbackTypes = getResources().getStringArray(ArrayResIds.feedbackTypes);
		List<String> feedbackTypes_new = new ArrayList<String>(); 
		for(int i = 0; i < feedbackTypes.length; i++){
			feedbackTypes_new.add(feedbackTypes[i]);
		}
		SpinnerAdapter feedbackTypes_adapter = new SpinnerAdapter(this.getBaseContext(), feedbackTypes_new);
		spinnerFeedbackType.setAdapter(feedbackTypes_adapter);
		
		// Prefill the form for a logged-in customer
		CustomerInfo customerInfo = CustomerSession.getInstance().getCustomerInfo(); 
		// Without a logged-in customer the fields stay empty. With one, the name is joined as
		// first name, a space, then last name; first "A" and last "B" give "A B".
		if(customerInfo != null){
			EditText editName = (EditText) findViewById(ViewIds.feedbackName);
			EditText editEmail = (EditText) findViewById(ViewIds.feedbackEmail);
			EditText editPhoneNo = (EditText) findViewById(ViewIds.feedbackPhone);

			editName.setText(customerInfo.getFirstName() + " " + customerInfo.getLastName());
			editEmail.setText(customerInfo.getEmailAddress());
			editPhoneNo.setText(customerInfo.getDefaultPhoneNumber());
		}

		// Whenever the captcha is disabled, the wrapper is set to GONE, so it takes no layout
		// space.
		boolean refreshCaptcha = refreshCaptchaEnabled();

		LinearLayout captchaContainWrapper = (LinearLayout)findViewById(ViewIds.captchaWrapper);

		if(!refreshCaptcha) {
			captchaContainWrapper.setVisibility(View.GONE);
		}else{
			captchaContainWrapper.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResumeContent() {
		// Loading on every resume gives a fresh captcha each time the screen returns to the front.
		reloadCaptcha(findViewById(ViewIds.captchaView));
	}

	/**
	 * Layout click handler: hides the keyboard, then runs the same submission as the send menu
	 * item.
	 */
	public void feedbackBtnClick(View view) {
		dismissKeyboard(view);
		submitFeedback();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.contactUs, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int id = item.getItemId();
		// The up button goes to the home screen rather than back through the stack.
		if(id == android.R.id.home) {
			IntentLauncher.openHome(this);
			return true;
		} 
		else if(id==ViewIds.menuSendFeedback){		
			submitFeedback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the keyboard and asks loadCaptcha for a new image, passing whether the captcha is
	 * enabled and the current state. The send callback also calls this after any error.
	 */
	public void reloadCaptcha(View view) {
		hideKeyboard();

		loadCaptcha(findViewById(ViewIds.captchaView), refreshCaptchaEnabled(), getCaptchaState());

	}
}
