package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppData;
import app.config.CartManager;
import app.navigation.AppActivity;

import res.ColorIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Screen that collects an NRIC. The value is only stored on the cart and the screen closed once
 * isValidNric accepts it. An empty value is accepted and stored too.
 */
public class ClickRingWinActivity extends AppActivity {

	@Override
	protected void initContent(Bundle savedInstanceState) {
	    setContentView(LayoutIds.activity_click_ring_win);
        
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        	// Clears only the home icon flag; the Up caret enabled above stays visible.
        	actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        }
  		
  		// Runs after setContentView so crw_info_text can be found.
  		this.setupTermsLink();
	}
	
	/**
	 * Does nothing unless crw_tnc_url is configured and the string contains "Terms"; otherwise the
	 * text keeps its layout value.
	 */
	private void setupTermsLink() {
		final String tncUrl = AppData.getSetting(MarketUtils.ConfigKey.crw_tnc_url);
		if (tncUrl != null) {
			TextView crwInfo = (TextView) this.findViewById(ViewIds.crw_info_text);
			String linkText = this.getString(StringIds.crw_terms_text);
			// look for start offset and end offset of need to be a clickable link
			int startOffset = linkText.indexOf("Terms");
			if (startOffset >= 0) {
				SpannableString ss2 = new SpannableString(linkText);
				// The span runs from the first "Terms" to the next-to-last character, so the final
				// character stays outside the link.
				int endOffset = linkText.length() - 1;			
				ClickableSpan clickSpan = new ClickableSpan() {
				    @Override
				    public void onClick(View widget) {
				    	Intent intent = new Intent(ClickRingWinActivity.this, CRWTnCActivity.class);
				    	intent.putExtra("URL", tncUrl);
				    	ClickRingWinActivity.this.startActivity(intent);
				    }
				    @Override
				    public void updateDrawState(TextPaint ds) {
				    	super.updateDrawState(ds);
				    	ds.setUnderlineText(false);
				    }
				};
				ss2.setSpan(clickSpan, startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				crwInfo.setLinkTextColor(getResources().getColor(ColorIds.crw_link_color));
				crwInfo.setText(ss2, TextView.BufferType.SPANNABLE);
				// Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
				crwInfo.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	@Override
	protected void onResumeContent() {
	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_click_ring_win, menu);
        
        // set the top toolbar submit button text
		String itemTitle = this.getString(StringIds.submit_label);
		String itemString = StringUtils.upperCaseBoldText(itemTitle).toString();
		menu.findItem(ViewIds.action_submit).setTitle(itemString);
		// On API 17 and below the condensed title is set to the plain label instead of the styled
		// one.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			menu.findItem(ViewIds.action_submit).setTitleCondensed(this.getString(StringIds.submit_label));
		}
        
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			this.finish();
			return true;
		}
		if (id == ViewIds.action_submit) {
			// Respond to the submit button on the menu
			this.submitCRWBtnClick(null);
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    public void submitCRWBtnClick(View view) {
    	EditText nricEditText = (EditText) this.findViewById(ViewIds.nric_edit_text);
    	String nricString = nricEditText.getText().toString();
    	if (this.isValidNric(nricString)){
    		CartManager.getInstance().setNric(nricString);
    		hideKeyboard();
    		finish();    		
    	} else {
        	// if the NRIC is invalid, bring up an error alert
    		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.alert_dialog);
    		builder.setMessage(StringIds.invalid_nric_message);
    		builder.setPositiveButton(getString(StringIds.ok_label), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				hideKeyboard();
    				dialog.dismiss();
    			}
    		});

    		// Only the OK button closes the alert; back press does not.
    		builder.setCancelable(false);
    		AlertDialog alertDialog = builder.create();
    		alertDialog.setCanceledOnTouchOutside(false);
    		builder.show();    		
    	}
    }
    
	/**
	 * Checks the check letter of a 9-character NRIC. Characters 1 to 7 are weighted 2,7,6,5,4,3,2
	 * and summed, 4 is added for T or G, and sum % 11 picks the expected last letter. Example:
	 * digits 1234567 give 106, and 106 % 11 = 7. For an S prefix that is array1[7] = "D", so
	 * S1234567D passes. With a T prefix the sum is 110 and the remainder is 0, so "J" is expected.
	 * The first and last letters compare case-insensitively.
	 */
	private boolean isValidNric(String nric) { 
        try {// validate the nric by calculation
            // store the verification code in array 1 & 2
            String[] array1 = {"J", "Z", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
            String[] array2 = {"X", "W", "U", "T", "R", "Q", "P", "N", "M", "L", "K"};

            // perform calculation; chkNric stays true when the nric is invalid
            boolean chkNric = true;
            if (nric.length() > 0) {
                // Any non-empty length other than 9 leaves chkNric true, so it is rejected.
                if (nric.length() == 9) { // nric must be 9 characters
                    // times individual digit by its configurated weightage
                    int sum = (Integer.valueOf(nric.substring(1, 2)) * 2)
                            + (Integer.valueOf(nric.substring(2, 3)) * 7)
                            + (Integer.valueOf(nric.substring(3, 4)) * 6)
                            + (Integer.valueOf(nric.substring(4, 5)) * 5)
                            + (Integer.valueOf(nric.substring(5, 6)) * 4)
                            + (Integer.valueOf(nric.substring(6, 7)) * 3)
                            + (Integer.valueOf(nric.substring(7, 8)) * 2);

                    // if the nric is start with t or g, sum up 4
                    if ((nric.substring(0, 1).toLowerCase().equals("t")) || (nric.substring(0, 1).toLowerCase().equals("g")))
                        sum = sum + 4;

                    // divide by 11 and get the remainder to get the verification code
                    int sumMod = sum % 11;

                    // verify the nric with the corresponding array, to see if
                    // it is correct or not
                    chkNric = !(nric.substring(0, 1).toLowerCase().equals("t") && nric.substring(0, 1).toLowerCase().equals("s") && nric.substring(0, 1).toLowerCase().equals("f") && nric.substring(0).toLowerCase().equals("g"));
                    if ((nric.substring(0, 1).toLowerCase().equals("t")) || (nric.substring(0, 1).toLowerCase().equals("s"))) {
                        chkNric = !nric.substring(8, 9).toLowerCase().equals(array1[sumMod].toLowerCase());
                    }
                    if ((nric.substring(0, 1).toLowerCase().equals("f")) || (nric.substring(0, 1).toLowerCase().equals("g"))) {
                        chkNric = !nric.substring(8, 9).toLowerCase().equals(array2[sumMod].toLowerCase());
                    }
                }
            } else {
                // an empty nric is accepted
                chkNric = false;
            }

            return !chkNric;
        } catch (NumberFormatException e) { //if any character input is alphabet, stop processing and return as false
            // A non-digit in positions 1 to 7 makes Integer.valueOf throw, and the NRIC is
            // rejected.
            return false;
        }
	}
}
