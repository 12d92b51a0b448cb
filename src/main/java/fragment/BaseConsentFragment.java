/*
 * Builds a vertical layout in code, with a phone label above three consent check boxes. The boxes
 * are enabled from a flag that may be set before the view exists and is applied when it is
 * created.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import res.StringIds;

/**
 * The personal-data (PDPA) consents for a phone number: authorisation, voice calls and SMS, each a
 * check box. The boxes can be turned on only while there is a phone number to consent for.
 */
public class BaseConsentFragment extends Fragment {

    private LinearLayout consentView;
    private TextView phoneView;
    private CheckBox authorization;
    private CheckBox voice;
    private CheckBox sms;
    /**
     * Keeps a setConsentEnabled call made before onCreateView so it can be applied once the boxes
     * exist; starts as enabled.
     */
    private boolean consentEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        consentView = new LinearLayout(getContext());
        consentView.setOrientation(LinearLayout.VERTICAL);
        phoneView = new TextView(getContext());
        authorization = box(StringIds.pdpa_authorization);
        voice = box(StringIds.pdpa_voice);
        sms = box(StringIds.pdpa_sms);
        // Added last but inserted at index 0, so the phone label sits above the boxes that box()
        // has already appended.
        consentView.addView(phoneView, 0);
        setConsentEnabled(consentEnabled);
        return consentView;
    }

    /**
     * Appends the new box to consentView, which therefore has to be created before any box.
     */
    private CheckBox box(int text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        consentView.addView(box);
        return box;
    }

    public View getConsentView() {
        return consentView;
    }

    public void setConsentEnabled(boolean enabled) {
        consentEnabled = enabled;
        // Before onCreateView the boxes are null, so only the flag is stored. Disabling a box
        // leaves its checked state as it was.
        if (consentView != null) {
            authorization.setEnabled(enabled);
            voice.setEnabled(enabled);
            sms.setEnabled(enabled);
        }
    }

    /** The number the consents are for; the boxes are enabled only while it is not empty. */
    public void setPhoneNumber(String phoneNumber) {
        // Before the view exists the number is not shown; only the enabled state worked out below
        // is kept.
        if (phoneView != null) {
            phoneView.setText(phoneNumber);
        }
        // Whitespace counts as empty: null or "   " disables the boxes, while "91234567" enables
        // them.
        setConsentEnabled(phoneNumber != null && !phoneNumber.trim().isEmpty());
    }

    public boolean isAuthorizationChecked() {
        // The check-state accessors use the boxes directly, so onCreateView must have run before
        // they are called.
        return authorization.isChecked();
    }

    public void setAuthorizationChecked(boolean checked) {
        authorization.setChecked(checked);
    }

    public boolean isVoiceChecked() {
        return voice.isChecked();
    }

    public void setVoiceChecked(boolean checked) {
        voice.setChecked(checked);
    }

    public boolean isSmsChecked() {
        return sms.isChecked();
    }

    public void setSmsChecked(boolean checked) {
        sms.setChecked(checked);
    }

    public void setPdpaAuthorization(Boolean checked) {
        // A null consent value leaves the box unchecked, the same as false.
        setAuthorizationChecked(Boolean.TRUE.equals(checked));
    }

    public void setPdpaVoice(Boolean checked) {
        setVoiceChecked(Boolean.TRUE.equals(checked));
    }

    public void setPdpaSms(Boolean checked) {
        setSmsChecked(Boolean.TRUE.equals(checked));
    }
}
