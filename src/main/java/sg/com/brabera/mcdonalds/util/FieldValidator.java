/*
 * Checks user-entered form strings for required fields, phone numbers, e-mails, passwords and
 * usernames. Each check returns either the shared successMessage or a localized error text taken
 * from the held Context. Thresholds and patterns come from AppData, and the market comes from
 * App.getInstance().getCountry() or the market_id setting. The single instance is created by
 * initialize, and getInstance returns null until then. setContext swaps the Context used for later
 * messages. Helpers such as validateNotBlank are shared by the requirement-gated wrappers, and
 * validateUsername reuses validatePhoneNumber.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;

import app.config.AppData;
import app.navigation.App;
import res.Strings;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldValidator {
	private Context context;
	private static FieldValidator instance;

	/**
	 * Callers detect a pass by comparing a result with this value, as validateUsername does with
	 * equals; any other string is an error text to show.
	 */
	public static String successMessage = "SUCCESS";

	private FieldValidator(Context context) {
		this.context = context;
	}

	/**
	 * Each call replaces the previous instance, so holders of an older reference keep the old
	 * Context.
	 */
	public static FieldValidator initialize(Context context) {
		instance = new FieldValidator(context);
		return instance;
	}

	public static FieldValidator getInstance() {
		return instance;
	}

	private boolean isNotificationVerificationEnabled() {
		return AppData.getBoolean(ConfigKey.notification_verification_enabled);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Only REQUIRED triggers the blank check, and any other visibility passes even when the value
	 * is empty; a null requirement throws here because equals is called on it.
	 */
	public String validateIfRequiredNotBlank(String value, FieldVisibility requirement) {
		if (requirement.equals(FieldVisibility.REQUIRED)) {
			return validateNotBlank(value);
		} else {
			return successMessage;
		}
	}

	/**
	 * Checks run in a fixed order and the first failure is returned: blank, then length, then
	 * suffix pattern, then full pattern; value must be non-null because trim and length are called
	 * on it.
	 */
	public String validatePhoneNumber(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			if (value.trim().isEmpty()) {
				if (App.getInstance().getCountry().equalsIgnoreCase("MY")) {
					return context.getString(Strings.phoneRequiredMalaysia);
				} else if (App.getInstance().getCountry().equalsIgnoreCase("KR")) {
					return context.getString(Strings.phoneRequiredKorea);
				} else if (App.getInstance().getCountry().equalsIgnoreCase("SA")) {
					// SA, BH, ZA and EG all receive the same regional message; every country not
					// listed gets the generic required text.
					return context.getString(Strings.phoneRequiredRegional);
				} else if (App.getInstance().getCountry().equalsIgnoreCase("BH") ||
						App.getInstance().getCountry().equalsIgnoreCase("ZA")) {
					return context.getString(Strings.phoneRequiredRegional);
				} else if (App.getInstance().getCountry().equalsIgnoreCase("EG")) {
					return context.getString(Strings.phoneRequiredRegional);
				} else {
					return context.getString(Strings.fieldRequired);
				}

			}

			// the *_m4d settings take precedence when they are configured
			ConfigKey m4dConfigKey = ConfigKey.phoneNo_length_min_m4d;
			// The inner lookup only tests whether the _m4d key has a value. For example, with
			// phoneNo_length_min_m4d = 8 and phoneNo_length_min = 7 the minimum is 8, and if the
			// _m4d key is absent it is 7.
			Integer minLength = AppData.getInteger(AppData.getInteger(m4dConfigKey) == null ? ConfigKey.phoneNo_length_min : m4dConfigKey);
			m4dConfigKey = ConfigKey.phoneNo_length_max_m4d;
			Integer maxLength = AppData.getInteger(AppData.getInteger(m4dConfigKey) == null ? ConfigKey.phoneNo_length_max : m4dConfigKey);
			String suffixValidPattern = AppData.getSetting(ConfigKey.phoneNo_suffix_validPattern);
			m4dConfigKey = ConfigKey.phoneNo_validPattern_m4d;
			String validPattern = AppData.getSetting(AppData.getSetting(m4dConfigKey) == null ? ConfigKey.phoneNo_validPattern : m4dConfigKey);

			// Malaysia skips both bounds, so for MY only the pattern checks can reject a non-blank
			// number.
			if (!"MY".equalsIgnoreCase(App.getInstance().getCountry())) {  // validate length only for non-MY countries
				if (minLength != null && value.length() < minLength) {
					// The limit is inserted into the message; with minLength 8, the value
					// "1234567" (7 characters) yields the too-short text carrying 8.
					return String.format(context.getString(Strings.phoneTooShort), minLength);
				} else if (maxLength != null && value.length() > maxLength) {
					return String.format(context.getString(Strings.phoneTooLong), maxLength);
				}
			}

			if (suffixValidPattern != null && !suffixValidPattern.trim().isEmpty()
					/* Suffix phone number validPattern has a value */) {
				// find() accepts a match anywhere in the value unless the configured pattern is
				// anchored, so a pattern such as \d{4}$ passes "91234567".
				if (!Pattern.compile(suffixValidPattern).matcher(value).find()) {  // value doesn't match the suffix pattern
					DebugLogger.debug(this.getClass(), "DEBUG: Phone Number Suffix pattern is invalid: " + suffixValidPattern);

					return context.getString(Strings.phoneInvalid);
				}
			}

			if (validPattern != null && !validPattern.trim().isEmpty()) {  // phone number validPattern has a value
				if (!Pattern.compile(validPattern).matcher(value).find()) {  // value doesn't match the phone number pattern
					DebugLogger.debug(this.getClass(), "DEBUG: Phone Number pattern is invalid: " + validPattern);

					return context.getString(Strings.phoneInvalid);
				}
			}
		}

		// Non-REQUIRED fields pass without any check, including blank values.
		return successMessage;
	}

	/**
	 * A blank value gets the Korea-specific text when market_id maps to KOREA, and the generic
	 * required text otherwise; non-blank values are checked against the regex_email property.
	 */
	public String validateEmail(String value) {
		if (value.trim().isEmpty()) {
			CountryDialingCode country = MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
			if (country == CountryDialingCode.KOREA) {
				return context.getString(Strings.emailRequiredKorea);
			} else {
				return context.getString(Strings.fieldRequired);
			}	 		
		} 
		
		Pattern pattern = Pattern.compile(ConfigManager.getPropertyByKey(ConfigManager.PropertyKey.regex_email));
		Matcher matcher = pattern.matcher(value);

		// As with the phone patterns, find() passes on a partial match unless the configured regex
		// is anchored.
		if (!matcher.find()) {
			return context.getString(Strings.emailInvalid);			
		}		
		return successMessage;
	}

	public String validateIfRequiredEmail(String value, FieldVisibility requirement) {
		if (requirement.equals(FieldVisibility.REQUIRED)) {
			return validateEmail(value);
		} else {
			return successMessage;
		}
	}

	/**
	 * SA, BH, ZA and EG report a blank required field with the variant message; every other
	 * country uses the standard required text.
	 */
	public String validateRegionalRequired(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			if (App.getInstance().getCountry().equalsIgnoreCase("SA")) {
				return validateNotBlankVariant(value);
			} else if (App.getInstance().getCountry().equalsIgnoreCase("BH") ||
					App.getInstance().getCountry().equalsIgnoreCase("ZA")) {
				return validateNotBlankVariant(value);
			} else if (App.getInstance().getCountry().equalsIgnoreCase("EG")) {
				return validateNotBlankVariant(value);
			} else {
				return validateNotBlank(value);
			}
		}
		return successMessage;
	}

	public String validateNotBlankVariant(String value) {
		if (value.trim().isEmpty()) {
			return context.getString(Strings.fieldRequiredVariant);	 		
		}
		return successMessage;
	}

	public String validateNotBlank(String value) {
		if (value.trim().isEmpty()) {
			return context.getString(Strings.fieldRequired);	 		
		} 
		return successMessage;
	}

	/**
	 * The blank message here is the password-required text, so this suits password fields rather
	 * than general ones.
	 */
	public String validateNotBlankBasic(String value) {
		if (value.trim().isEmpty()) {
			return context.getString(Strings.passwordRequired);
		}
		return successMessage;
	}

	/**
	 * This follows the same country split as validateRegionalRequired but reports blanks with the
	 * fieldRequiredOther text.
	 */
	public String validateRegionalRequiredAlt(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			if (App.getInstance().getCountry().equalsIgnoreCase("SA")) {
				return validateNotBlankOther(value);
			} else if (App.getInstance().getCountry().equalsIgnoreCase("BH") ||
					App.getInstance().getCountry().equalsIgnoreCase("ZA")) {
				return validateNotBlankOther(value);
			} else if (App.getInstance().getCountry().equalsIgnoreCase("EG")) {
				return validateNotBlankOther(value);
			} else {
				return validateNotBlank(value);
			}
		}
		return successMessage;
	}

	public String validateNotBlankOther(String value) {
		if (value.trim().isEmpty()) {
			return context.getString(Strings.fieldRequiredOther);
		}
		return successMessage;
	}

	public String validateIfRequiredNotBlankAlt(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			return validateNotBlank(value);
		} else {
			return successMessage;
		}
	}

	public String validateIfRequiredNotBlankSecond(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			return validateNotBlank(value);
		} else {
			return successMessage;
		}
	}

	/**
	 * Every null threshold is skipped. Blank is tested on the trimmed value, while the length
	 * bounds use the raw value, so surrounding spaces count. The minimum length is checked before
	 * the market split, and later rules are reached only when the value is long enough.
	 */
	public String validatePassword(String value) {
		Integer minLength = AppData.getInteger(ConfigKey.password_length_min);
		Integer maxLength = AppData.getInteger(ConfigKey.password_length_max);
		Integer minUpperCase = AppData.getInteger(ConfigKey.password_uppercase_min);
		Integer minLowerCase = AppData.getInteger(ConfigKey.password_lowercase_min);
		Integer minDigitCount = AppData.getInteger(ConfigKey.password_digit_min);
		
		if (value.trim().isEmpty()) {
			return context.getString(Strings.passwordRequired);
		} else if (minLength != null && value.length() < minLength) {

			// For Malaysia the four settings are passed as format arguments to getString, and
			// String.format then applies minLength to the already-filled text.
			if (MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id)) == CountryDialingCode.MALAYSIA) {
				String minLen = AppData.getSetting(ConfigKey.password_length_min);
				String maxLen = AppData.getSetting(ConfigKey.password_length_max);
				String digitCount = AppData.getSetting(ConfigKey.password_digit_min);
				String upperCase = AppData.getSetting(ConfigKey.password_uppercase_min);

				return String.format(context.getString(Strings.passwordTooShort, minLen, maxLen, upperCase, digitCount), minLength);
			} else {
				return String.format(context.getString(Strings.passwordTooShort), minLength);
			}
		} else {
			// Korea first reports pairs of unmet class minimums together, then single ones. For
			// example, with uppercase minimum 1 and digit minimum 1, "abcdefgh" has 0 of each and
			// gets the combined uppercase-and-digit message.
			if (MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id)) == CountryDialingCode.KOREA) {
				if (maxLength != null && value.length() > maxLength) {
					return String.format(context.getString(Strings.passwordTooLong), maxLength);
				} else if ((minUpperCase != null) && (minDigitCount != null)
						&& StringUtils.countUpperCase(value) < minUpperCase
						&& StringUtils.countDigits(value) < minDigitCount) {
					// The pair branches are reached only when both counts in the pair are short;
					// if only one is short, the checks fall through to the single-rule messages
					// below.
					return String.format(context.getString(Strings.passwordUppercaseAndDigitMin), minUpperCase, minDigitCount);
				} else if (minUpperCase != null && minLowerCase != null
						&& StringUtils.countUpperCase(value) < minUpperCase
						&& StringUtils.countLowerCase(value) < minLowerCase) {
					return String.format(context.getString(Strings.passwordLowercaseAndUppercaseMin), minLowerCase, minUpperCase);
				} else if (minLowerCase != null && minDigitCount != null
						&& StringUtils.countLowerCase(value) < minLowerCase
						&& StringUtils.countDigits(value) < minDigitCount) {
					return String.format(context.getString(Strings.passwordLowercaseAndDigitMin), minLowerCase, minDigitCount);
				} else if (minUpperCase != null && StringUtils.countUpperCase(value) < minUpperCase) {
					return String.format(context.getString(Strings.passwordUppercaseMin), minUpperCase);
				} else if (minLowerCase != null && StringUtils.countLowerCase(value) < minLowerCase) {
					return String.format(context.getString(Strings.passwordLowercaseMin), minLowerCase);
				} else if (minDigitCount != null && StringUtils.countDigits(value) < minDigitCount) {
					return String.format(context.getString(Strings.passwordDigitMin), minDigitCount);
				}
			} else {
				// Other markets report only the first failing single rule, in the order max
				// length, uppercase, lowercase, digits; "abcdefgh" with uppercase minimum 1 gets
				// just the uppercase message.
				if (maxLength != null && value.length() > maxLength) {
					return String.format(context.getString(Strings.passwordTooLong), maxLength);
				} else if (minUpperCase != null && StringUtils.countUpperCase(value) < minUpperCase) {
					return String.format(context.getString(Strings.passwordUppercaseMin), minUpperCase);
				} else if (minLowerCase != null && StringUtils.countLowerCase(value) < minLowerCase) {
					return String.format(context.getString(Strings.passwordLowercaseMin), minLowerCase);
				} else if (minDigitCount != null && StringUtils.countDigits(value) < minDigitCount) {
					return String.format(context.getString(Strings.passwordDigitMin), minDigitCount);
				}
			}
		}

		// This is also reached when no thresholds are configured.
		return successMessage;
	}

	public String validateNickName(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			return validateNotBlank(value);
		} else {
			return successMessage;
		}
	}

	public String validateIfRequiredNotBlankThird(String value, FieldVisibility requirement) {
		if (requirement == FieldVisibility.REQUIRED) {
			return validateNotBlank(value);
		} else {
			return successMessage;
		}
	}

	/**
	 * Checks run only while notification verification is enabled; otherwise any value passes. A
	 * value that would pass as a phone number is rejected, then at least 3 characters are
	 * required, then only ASCII letters and digits. For example, "ab" gets the too-short text, and
	 * "ab_c" gets the invalid-characters text.
	 */
	public String validateUsername(String value, FieldVisibility requirement) {
		if (isNotificationVerificationEnabled()) {
			// Phone validation is forced to REQUIRED so that its length and pattern checks always
			// run against the candidate username.
			String result = validatePhoneNumber(value, FieldVisibility.REQUIRED);
			if (result.equals(successMessage)) {
				return context.getString(Strings.usernameIsPhoneNumber);
			} else if (value.length() < 3) {
				return String.format(context.getString(Strings.usernameTooShort), 3);
			} else if (!value.matches("[[a-z][A-Z][0-9]]*")) {
				return context.getString(Strings.usernameInvalidCharacters);
			}
		}
		return successMessage;
	}
}
