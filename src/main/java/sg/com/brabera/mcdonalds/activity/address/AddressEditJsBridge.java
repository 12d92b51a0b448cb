/*
 * Bridges a WebView address frame and AddressEditActivity through methods exposed to JavaScript.
 * Each method checks the activity's AddressEditState and returns null or false when the state
 * doesn't fit. The expected sequence starts in LOADING, where getApaIframeUrl builds the frame
 * URL. getInitApaFrameJsonMessage then sends the type-1 message and moves the state to LOADED.
 * shouldSaveAddress reports a pending UPDATE_REQUESTED once, getApaSubmitJsonMessage supplies the
 * type-5 message, and pushApaJsonMessage turns the frame's reply into a call to
 * activity.submitAddress, or else shows an error and sets ERROR.
 */
package sg.com.brabera.mcdonalds.activity.address;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.config.AppData;

import address.format.AddressMapper;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;

import res.R;

import java.io.IOException;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity.AddressEditState;
import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.apa.data.APANewMessage;
import sg.com.brabera.wos.apa.data.ApaAddress;
import sg.com.brabera.wos.apa.data.ApaMessage;
import sg.com.brabera.wos.apa.data.ApaNewAddress;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

public class AddressEditJsBridge {

	AddressEditActivity activity;
	final AddressInfo addressInfo;

	/**
	 * Affects only the Japan frame URL. setGuest must be called before getApaIframeUrl to have any
	 * effect.
	 */
	private boolean isGuest;

	AddressEditJsBridge(AddressEditActivity activity, AddressInfo addressInfo) {
		super();
		this.activity = activity;
		this.addressInfo = addressInfo;
	}

	@JavascriptInterface
	public String getInitApaFrameJsonMessage() throws JsonProcessingException {
		// Accepts four states, including ERROR, so the frame can be initialised again after a
		// failed reply.
		if (activity.getState() == AddressEditState.LOADING || activity.getState() == AddressEditState.SAVING || activity.getState() == AddressEditState.ERROR || activity.getState() == AddressEditState.LOADED) {
			try {
				if (activity != null) {
					// JavaScript interface methods run off the UI thread, so hiding the progress
					// bar is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run(){
							activity.findViewById(R.id.progression_progressbar).setVisibility(View.GONE);
						}
					});
				}
				AddressMapper addressMapper = AddressMapper.getInstance();
				String message;
				// A null addressInfo sends the init message with no address, so the frame starts
				// empty.
				if (addressInfo != null) {
					message = addressMapper.buildApaMessage(1, addressMapper.toApaAddress(addressInfo));
				} else {
					message = addressMapper.buildApaMessage(1, null);
				}

				DebugLogger.debug(AddressEditJsBridge.class, "Message to APA: " + message);
				// Moving to LOADED is what lets getApaSubmitJsonMessage and pushApaJsonMessage act
				// later.
				activity.setState(AddressEditState.LOADED);
				return message;
			} catch (Exception e) {
				DebugLogger.error(AddressEditJsBridge.class, "Error", e);
			}
		}
		return null;
	}

	@JavascriptInterface
	public String getApaIframeUrl() {
		if (activity.getState() == AddressEditState.LOADING) {
			String baseUrl = AppData.getSetting(ConfigKey.apa_mobile_iframe_url);
			DebugLogger.debug(AddressEditJsBridge.class, "APA iframeURL = " + baseUrl);
			// Each "<LANG>" is replaced by the default locale's language. For example,
			// ".../<LANG>/frame" becomes ".../en/frame".
			String iframeURL = baseUrl.replaceAll("<LANG>", LocaleManager.getDefaultLocale().getLanguage());
			DebugLogger.debug(getClass(), "apa_url:" + iframeURL + " locale:" + LocaleManager.getDefaultLocale().getLanguage());
			MarketUtils.CountryDialingCode marketId = (MarketUtils.CountryDialingCode) MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
			// The market flags are appended with "&" as extra query parameters. Lebanon is checked
			// first, and the Japan guest flag is added only when setGuest(true) was called.
			if (marketId == MarketUtils.CountryDialingCode.LEBANON) {
				iframeURL += "&isPhoneEnabled=true";
			} else if (marketId == MarketUtils.CountryDialingCode.JAPAN && isGuest == true) {
				iframeURL += "&isGuest=true";
			}

			return iframeURL;
		}

		return null;
	}

	@Deprecated
	@JavascriptInterface
	public String getApaServiceEndpoint() {
		// Returns exactly what getApaIframeUrl returns, including null outside LOADING.
		return getApaIframeUrl();
	}

	@JavascriptInterface
	public boolean isSubmitButtonInFrame() {
		return false;
	}

	@JavascriptInterface
	public synchronized boolean shouldSaveAddress() {
		// A one-shot check: the first call after UPDATE_REQUESTED returns true and resets the
		// state to LOADED, so repeated calls return false. synchronized keeps two concurrent calls
		// from both seeing true.
		if (activity.getState() == AddressEditState.UPDATE_REQUESTED) {
			activity.setState(AddressEditState.LOADED);
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public String getApaSubmitJsonMessage() throws JsonProcessingException {
		if (activity.getState() == AddressEditState.LOADED) {
			AddressMapper addressMapper = AddressMapper.getInstance();
			// The submit request is message type 5 and carries no address.
			String message = addressMapper.buildApaMessage(5, null);
			return message;
		}
		return null;
	}

	private void handleLegacyResponse(String message) throws IOException {
		// In the legacy format the body is itself a JSON string, so it is parsed a second time
		// into ApaAddress.
		ApaMessage apaMessage = JsonHelper.fromJson(message, ApaMessage.class);
		if (apaMessage.getResultCode() == 1) {
			ApaAddress apaAddress = JsonHelper.fromJson(apaMessage.getBody(), ApaAddress.class);
			List<AddressField> addressFields = AddressMapper.getInstance().toAddressFields(apaAddress.getAddressElements());
			activity.submitAddress(addressFields, apaAddress.getStores());
		} else {
			showApaError();
		}
	}

	private void handleNewResponse(String message) throws JsonSyntaxException {
		// In the new format the body arrives as an object, and a malformed message throws
		// JsonSyntaxException to the caller.
		Gson gson = new Gson();
		APANewMessage apaNewMessage = gson.fromJson(message, APANewMessage.class);
		if (apaNewMessage.getResultCode() == 1) {
			ApaNewAddress apaNewAddress = apaNewMessage.getBody();
			List<AddressField> addressFields = AddressMapper.getInstance().toAddressFieldsFromNew(apaNewAddress.getAddressElements());
			activity.submitAddress(addressFields, apaNewAddress.getStores());
		} else {
			showApaError();
		}
	}

	private void showApaError() {
		try {
			// Any failure while looking up or showing the text is swallowed.
			String errorText = StringUtils.getStringByName("error_apa_address");
			Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
		} catch(Exception e) {
			// the toast is optional; the error state is still set below
		}
		activity.setState(AddressEditState.ERROR);
	}

	@JavascriptInterface
	public void pushApaJsonMessage(String message) throws JsonParseException, JsonMappingException, IOException {
		DebugLogger.info(AddressEditJsBridge.class, message);
		if (activity.getState() == AddressEditState.LOADED) {
			try {
				// A ResultCode whose string form is "null", ignoring case, ends processing
				// silently. A missing key or unparsable JSON is only printed, and processing
				// continues.
				JSONObject jsonObj = new JSONObject(message);
				String resultCode = jsonObj.getString("ResultCode");
				if(resultCode.equalsIgnoreCase("null")) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MarketUtils.CountryDialingCode marketId = (MarketUtils.CountryDialingCode) MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
			// UAE tries the new format first and falls back to the legacy parser when
			// handleNewResponse throws JsonSyntaxException.
			if(marketId == MarketUtils.CountryDialingCode.UAE) {
				try {
					handleNewResponse(message);
				} catch (JsonSyntaxException ignore) {
					ignore.printStackTrace();
					// Legacy parsing throws IOException to the JavaScript caller if this message
					// does not fit either format.
					handleLegacyResponse(message);
				}
			} else {
				// Markets other than UAE use only the legacy format.
				handleLegacyResponse(message);
			}
		}
	}

	public void setGuest(boolean guest) {
		isGuest = guest;
	}

}
