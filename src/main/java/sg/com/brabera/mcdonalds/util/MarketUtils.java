/*
 * Gathers the constants this app shares with its back end, plus helpers that read them. Most
 * nested enums implement CodedEnum, which pairs each constant with the integer the server uses.
 * enumFromCode turns such an integer back into a constant by scanning the constants in order. The
 * string-coded market enums feed the is...Market predicates, each of which compares
 * App.getInstance().getCountry() with every constant's code. toStatusResource maps an order status
 * number to a string resource id by range, and PaymentGateway.toGatewayCode turns a gateway name
 * into a PaymentGatewayCode number.
 */
package sg.com.brabera.mcdonalds.util;

import app.navigation.App;
import java.util.List;
import res.StringIds;

public class MarketUtils {

	/**
	 * These three fields are public and non-final, so any caller can reassign them for the whole
	 * process. Every reader then sees the new value, because nothing here copies or guards them.
	 */
	public static String encoding = "UTF-8";
	public static String successResult = "success";
	public static boolean loaded = false;
	/**
	 * Being final, this one object stays fixed for the life of the class, so every block that
	 * synchronizes on it contends for the same monitor.
	 */
	public static final Object lock = new Object();

	/**
	 * Result codes compared against integers in server responses. Every code listed is distinct,
	 * so enumFromCode resolves a received integer to exactly one constant, and an unlisted integer
	 * such as 0 yields null. The sign alone does not mark an error: SUCCESS is 1, but
	 * ERROR_HIGH_VOLUME_OF_TRAFFIC is 504 and CUSTOMER_NOT_ACTIVATED is 1091, the positive twin of
	 * ERROR_CUSTOMER_NOT_ACTIVATED at -1091.
	 */
	public enum ResultCode implements CodedEnum {
		SUCCESS																	(1),
		FAILURE																	(-1),
		ERROR_CUSTOMER_NOT_ACTIVATED											(-1091),
		ERROR_USERNAME_EXISTS													(-1032),
		ERROR_CUSTOMER_ALREADY_ACTIVATED										(-1094),
		ERROR_USER_AUTH_FAILED													(-1004),
		ERROR_PASSWORD_INVALID													(-1006),
		ERROR_CUSTOMER_UNKNOWN													(-1011),
		ERROR_OFFER_EXPIRED														(-7003),
		CODE_AUTHORIZATION_FAILED												(-1031),
		INVALID_USER_NAME														(-1081),
		CODE_CAPTCHA_VERIFICATION_FAILED										(-10000),
		CUSTOMER_ERROR_BLOCKED													(-1049),
		CUSTOMER_NOT_ACTIVATED													(1091),
		CUSTOMER_DE_ACTIVATED													(-1098),
		MAINTENANCE_FULL_SYSTEM													(-3141592),
		MAINTENANCE_FULL_SYSTEM_COMPLETE										(-3141593),
		ERROR_MAINTENANCE_FULL													(-555),
		ERROR_MAINTENANCE_OTP													(-556),
		ERROR_MAINTENANCE_CC													(-557),
		ERROR_MAINTENANCE_COMPLETE												(-558),
		ERROR_HIGH_VOLUME_OF_TRAFFIC											(504),
		PASSWORD_CHANGE_REQUIRED												(1012),
		CUSTOMER_REQUIRED_PROFILE_FIELDS_MISSING_OR_INVALID						(-2112),
		CUSTOMER_CANNOT_BE_IDENTIFIED											(-2111),
		ERROR_CART_CONVERT_MAIN_FAILED											(-3001),
		CART_CONVERT_MISMATCH_SUCCESS											(2),
		CREDIT_CARD_BACKEND_TEMP_ORDER_CREATED									(5011),
		CREDIT_CARD_BACKEND_TEMP_ORDER_FAIL										(-5011),
		LIMIT_PROMO_REMOVED_BEFORE_CHECKOUT										(-9089),
		GIFT_CERT_AMT_WRONG_DENOMINATION										(-5018),
		GIFT_CERT_AMT_IS_NULL													(-5019),
		NO_ADDRESS_SELECTED														(-31415926),
		APP_IS_OUTDATED															(-314159),
		OTP_AUTHENTICATION_FAIL													(-5002),
		ADDRESS_OUT_OF_BOUND													(-4005),
		ADDRESS_INVALID_MOBILE_NUMBER											(-1299),
		ADD_NOTIFICATION_CHANNEL_DUPLICATE										(-9906),
		INVALID_ADDRESS															(-1200),
		FREEZE_CUSTOMER 														(-2230),
		SHOW_GDPR 																(-1640),
		ERROR_COUPON_CODE_SUCCESS_PAYMENT_TYPE_UNMATCH							(9908)	
		;

		/**
		 * Set once by the constructor and read afterwards only through getCode. Every int-coded
		 * enum in this class follows the same pattern, so adding a constant only needs its number
		 * in parentheses.
		 */
		private int code;

		private ResultCode(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}
	
	//validate cash threshold and large order rule
	public enum LargeOrderResult implements CodedEnum {
		/**
		 * NOT_LARGE_ORDER is 0, LARGE_ORDER_PROCEED is 1, and the two rule and threshold blocks
		 * are negative. LARGE_ORDER_BLOCKED_THRESHOLD_CASH is a positive 2, so callers must match
		 * exact constants rather than test the sign of the code.
		 */
		LARGE_ORDER_PROCEED														(1),
		LARGE_ORDER_BLOCKED_THRESHOLD											(-1),
		LARGE_ORDER_BLOCKED_RULE												(-2),
		NOT_LARGE_ORDER															(0),
		LARGE_ORDER_BLOCKED_THRESHOLD_CASH										(2),
		;

		private int code;

		private LargeOrderResult(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	
	/**
	 * Codes here are not ordinals: ABOUT_BACKUP_PAGE has ordinal 0 but code -2, and FAQ has
	 * ordinal 2 but code 1. Persist or send getCode, not ordinal(), whenever the value will later
	 * go back through enumFromCode.
	 */
	public enum StaticPageType implements CodedEnum {
		ABOUT_BACKUP_PAGE(-2),
		WEBPAGE(-1),
		FAQ(1),
		PRIVACY(2),
		TNC(3),
		POLICY(4),
		MOBILE_POLICY(5),
		CONTACT_US(6), NUTRITION_INFO(7),
		DELIVERY_AREA(8),
		;

		private int code;

		private StaticPageType(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}	
	
	/**
	 * Codes run 1 to 4 in declaration order, so each code is its ordinal plus one. Inserting a
	 * constant in the middle would keep the codes but shift every later ordinal.
	 */
	public enum MaintenanceType implements CodedEnum {

		FULL_SYSTEM																(1),
		OTP																		(2),
		CREDIT_CARD																(3),
		FULL_SYSTEM_COMPLETE													(4),	
		;

		private int code;

		private MaintenanceType(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}	
	/**
	 * Codes run 1 to 16 for AREA through HOUSENUMBER, skip 17 and 18, then continue 19 to 34. From
	 * ADDRESSPREFERENCETYPEID on, the code is the ordinal plus three (ordinal 16, code 19) instead
	 * of plus one. enumFromCode(AddressField2.class, 17) therefore returns null.
	 */
	public enum AddressField2 implements CodedEnum {
		AREA																(1),
		BUILDING															(2),
		CITY																(3),
		COMPANY																(4),
		DEPARTMENT															(5),
		DISTRICT															(6),
		GARDEN																(7),
		STATE																(8),
		STREET																(9),
		STREETTYPE															(10),
		SUBURB																(11),
		ZIPCODE																(12),
		BLOCK																(13),
		LEVEL																(14),
		UNIT																(15),
		HOUSENUMBER															(16),
		ADDRESSPREFERENCETYPEID												(19),
		STREETLONNUMBER														(20),
		REMARK																(21),
		LATITUDE															(22),
		LONGITUDE															(23),
		ISBLACKZONE															(24),
		ISGOLDENZONE														(25),
		LANDMARK															(26),
		PHONENUMBER															(27),
		PHONEEXTENSION														(28),
		ONELINEADDRESS														(29),
		RSDSADDRESSTYPE 													(30),
		RSDSADDRESSPOINTID													(31),
		WATERMETER 															(32),
		VILLA 																(33),
		NEARESTRESTAURANT 													(34),
		;

		private int code;

		private AddressField2(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}	

	/**
	 * Codes are sparse: 1 to 5, then 7, 8, 14 and the four-digit group 1001, 1003, 1004, 1007. Any
	 * integer in a gap, such as 6, resolves to null through enumFromCode rather than to a nearby
	 * method.
	 */
	public enum PaymentMethod implements CodedEnum {

		UNDEFINED																(1),
		CASH																	(2),
		CASH_LARGE_DENOMINATION													(3),
		CHECK																	(4),
		CREDIT_CARD																(5),
		CREDIT_CARD_ON_DELIVERY													(7),
		CASHLESS_ON_DELIVERY													(8),
		CASHLESS_ON_DELIVERY_RY													(14),
		MASTER_PASS																(1001),
		KNET																	(1003),
		T_CASH																	(1004),
		CASHBAC																	(1007);

		private int code;

		private PaymentMethod(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * UNKNOWN_NP takes -1, so every code is the ordinal minus one. For example, LUNCH has ordinal
	 * 2 and code 1.
	 */
	public enum DayPart implements CodedEnum {

		UNKNOWN_NP																(-1),
		BREAKFAST																(0),
		LUNCH																	(1),
		TRANSITION																(2),
		ALL																		(3);

		private int code;

		private DayPart(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * Here code and ordinal happen to agree (IMM 0, ADV 1), but lookups still go through getCode
	 * like every other CodedEnum.
	 */
	public enum OrderType implements CodedEnum {

		IMM(0),
		ADV(1);

		private int code;

		private OrderType(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}	

	/**
	 * Declared out of code order. Ordinal and code agree for FREE and DISCOUNT, but not for
	 * AUTO_INSERT_FREE (ordinal 0, code 4) or NONE (ordinal 3, code 0). Reordering the constants
	 * would therefore change ordinals without changing codes.
	 */
	public enum FreeItemType implements CodedEnum {
		AUTO_INSERT_FREE(4),
		FREE(1),
		DISCOUNT(2),
		NONE(0);

		private int code;

		private FreeItemType(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * AVAILABLE is the only positive code. NOT_SOLD is -1 and every other constant sits between
	 * -1035 and -1078, so within this enum a positive code means exactly AVAILABLE.
	 */
	public enum ProductAvailability implements CodedEnum {
		AVAILABLE(1),
		OUTAGE(-1036), 
		DAYPART(-1075), 
		TIME_RESTRICTION(-1077), 			
		TOD_TIME_RESTRICTION_CONFLICT(-1078), 
		INVALID(-1035),
		NOT_SOLD(-1);

		private int code;

		private ProductAvailability(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * Codes 1 to 4 follow declaration order, so each is its ordinal plus one.
	 */
	public enum DisplayAttribute implements CodedEnum {
		DISPLAY_ATTRIBUTE_NEW(1),
		DISPLAY_ATTRIBUTE_LIMITED(2),
		DISPLAY_ATTRIBUTE_SPICY(3),
		DISPLAY_ATTRIBUTE_STOCKS_LAST(4),
		;

		private int code;

		private DisplayAttribute(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * The business and client groups reuse 9000, 8000 and 4000. Because enumFromCode scans in
	 * declaration order, 9000 always resolves to ALIPAY_BUSINESS_SUCCESS_PAYMENT and never to
	 * ALIPAY_CLIENT_SUCCESS_PAYMENT. Tell the groups apart by constant identity, not by code.
	 */
	public enum AlipayResultCode implements CodedEnum{
		//Business Status Codes
		ALIPAY_BUSINESS_SUCCESS_PAYMENT					(9000),
		ALIPAY_BUSINESS_BEING_PROCESSED					(8000),
		ALIPAY_BUSINESS_FAIL_PAYMENT					(4000),
		//Client Status Codes
		ALIPAY_CLIENT_SUCCESS_PAYMENT					(9000),
		ALIPAY_CLIENT_BEING_PROCESSED					(8000),
		ALIPAY_CLIENT_FAIL_PAYMENT						(4000),
		ALIPAY_CLIENT_USER_CANCEL_THE_ORDER				(6001),
		ALIPAY_CLIENT_NETWORK_CONNECT_ERROR				(6002),
		ALIPAY_CLIENT_INVALID_PARAMENTERS				(4001);
		
		private int code;
		
		private AlipayResultCode(int code) {
			this.code = code;
		}

		@Override
		public int getCode() {
			return code;
		}
	}

	/**
	 * Codes skip 3, 6 and 8, so enumFromCode(ItemType.class, 3) returns null. NON_FOOD at 10 is
	 * the largest code.
	 */
	public enum ItemType implements CodedEnum {
		PRODUCT(0),
		INGREDIENT(1),
		MEAL(2),
		COMMENT(4),
		GIFT_CERT(5),
		DELIVERY_FEE(7), 
		CHOICE(9),
		NON_FOOD(10);

		private int code;

		private ItemType(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	public enum ImageSize implements CodedEnum {
		THUMB(1),
		LARGE(2);

		private int code;

		private ImageSize(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * Contract that enumFromCode relies on: getCode returns the integer to match. Codes need not
	 * be unique within an enum; where they repeat, the constant declared first wins the lookup.
	 */
	public interface CodedEnum {
		int getCode();
	}

	/**
	 * Carries no code, so it cannot be passed to enumFromCode, whose type bound requires
	 * CodedEnum.
	 */
	public enum Gender {
		MALE, FEMALE, CHILD, NONE;
	}

	/**
	 * Plain constants without codes. Each one's identity and name() are the only values it
	 * carries, so renaming a constant changes its name() text.
	 */
	public enum ParamKey
	{
		POSITION_IN_LIST,
		GUEST_CHECKOUT,
		REGISTER_AFTER_GUEST_CHECKOUT,
		GO_IM_NEW,
		MOBILE_NUMBER,
		EMAIL_ADDRESS,
		CODE,
		STATIC_PAGE,
		CATEGORY_ID,
		PRODUCT_CODE,
		STORE_NUMBER,
		ORDER_NUMBER,
		DELIVERY_PROVIDER_ID,
		ALLOW_ADD_TO_FAVORITE,
		ESTIMATED_DELIVERY_DATETIME,
		CONDIMENTS_INVALID,
		WEBPAGE_URL, 
		NEXT_ACTIVITY,
		PDPA_FOCUS,
		PAYMENT_TYPE,
		TENDER_TYPE,
		IS_DEBITCARD,
		CHANNEL_ID,
		CATEGORY_NAME, 
		IS_GUEST_LIKE_ENABLED,
		PROMO_TYPE,
		REGISTER_FLOW,
		DONATION_AMOUNT;
	}

	/**
	 * isSupportedCountry matches on these two-letter codes, not on constant names. UAE carries
	 * "AE", so a country of "AE" is supported while "UAE" is not. String.equals is case-sensitive,
	 * so "sg" matches nothing.
	 */
	public enum CountryCode
	{	CN("CN"),
		SG("SG"),
		JP("JP"),
		UAE("AE"),
		BH("BH"),
		SA("SA"),
		KW("KW"),
		HK("HK"),
		ID("ID"),
		MY("MY"),
		LK("LK"),
		LB("LB"),
		QA("QA"),
		TW("TW"),
		ZA("ZA"),
		JO("JO"),
		PK("PK"),
		EG("EG"), VN("VN"),
		CY("CY"),
		IN("IN"),
		;
		private final String code;

		private CountryCode(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}

	/**
	 * Codes repeat: JORDAN, VIETNAM and KUWAIT share 13, BAHRAIN and LEBANON share 15, and CYPRUS
	 * and EGYPT share 16. enumFromCode(CountryLimit.class, 13) returns JORDAN, so read a known
	 * constant's code instead of reversing a number.
	 */
	public enum CountryLimit implements CodedEnum {
		SINGAPORE(14), 
		TAIWAN(18), 
		BAHRAIN(15), 
		JORDAN(13), 
		VIETNAM(13), 
		CYPRUS(16), 		
		EGYPT(16), 		
		KUWAIT(13), 		
		LEBANON(15);
		
		private int code;

		private CountryLimit(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	/**
	 * All codes listed are distinct, so enumFromCode reverses any of them to a single constant. An
	 * integer not in the list yields null.
	 */
	public enum CountryDialingCode implements CodedEnum {
	AUSTRALIA				(61), 
	BAHRAIN					(973),
	CHINA					(86),
	CYPRUS					(357), 
	DELHI					(91), 
	EGYPT					(20),
	HONGKONG				(852), 
	INDONESIA				(62), 
	JAPAN					(81),
	JEDDAH					(9662), 
	JORDAN					(962), 
	KOREA					(82), 
	KUWAIT					(965), 
	LEBANON					(961), 		
	MALAYSIA				(60), 
	PAKISTAN				(92),
	QATAR					(974),
	RIYADH					(9661),
	SINGAPORE				(65), 
	SOUTH_AFRICA			(27),
	SRI_LANKA				(94), 		
	TAIWAN					(886), 
	UAE						(971), 
	VIETNAM					(84);

	private int code;

		private CountryDialingCode(int code) {
			this.code = code;
		}

		@Override
		public final int getCode() {
			return code;
		}
		
		/**
		 * Compares by identity, which suffices because each enum constant is a single instance. An
		 * empty list returns false, and null elements simply never match. The list itself must be
		 * non-null, since the loop iterates it. Example: SINGAPORE.isOneOf(Arrays.asList(MALAYSIA,
		 * SINGAPORE)) skips MALAYSIA and returns true at the second element.
		 */
		public boolean isOneOf(List<CountryDialingCode> countryDialingCodes){
			for (CountryDialingCode dialingCode : countryDialingCodes){
				if (this == dialingCode){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Each stored string spells its constant's name exactly, so name() yields the same text as the
	 * code.
	 */
	public enum FieldVisibility {		
		READ("READ"), OPTIONAL("OPTIONAL"), REQUIRED("REQUIRED"), HIDDEN("HIDDEN");
		
		private final String code;

		private FieldVisibility(String code) {
			this.code = code;
		}
	}

	/**
	 * Walks every CountryCode and stops at the first whose code equals the current country; the
	 * flag stays false when none match. getCountry() is called afresh on each iteration. Example:
	 * for "AE", the scan passes CN, SG, JP and BH and returns true at UAE.
	 */
	public static boolean isSupportedCountry() 
	{
		boolean supportedCountry = false;
		CountryCode[] countryCodes = (CountryCode.values());
		for(CountryCode countryCode : countryCodes)
		{
			if (App.getInstance().getCountry().equals(countryCode.getCode()))
			{
				supportedCountry = true;
				break;
			}
		}
		
		return supportedCountry;
	}

	/**
	 * Returns at the first match among the eight Middle East codes. "CY" is a LevantMarket code
	 * but not listed here, so for that country isLevantMarket is true while isMiddleEastMarket is
	 * false.
	 */
	public static boolean isMiddleEastMarket()
	{
		for (MiddleEastMarket market : MiddleEastMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * Without a market there is no store time zone to follow, so the default time zone is used.
	 */
	public static boolean isStoreTimeZoneIgnored()
	{
		// Because this only delegates, it is true exactly when getCountry() equals the literal
		// "none".
		return isNoMarket();
	}

	/**
	 * Only Levant markets load the catalog offline, so only they read the time zone of the
	 * catalog's store when no store is selected.
	 */
	public static boolean useCatalogStoreTimeZone()
	{
		// Delegates, so it is true for "JO", "LB" and "CY" and false for every other country
		// value.
		return isLevantMarket();
	}

	public static boolean isLevantMarket()
	{
		for (LevantMarket market : LevantMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * True for "TW", "CN" and "JP". "TW" also satisfies isTaiwanMarket and isTaiwanMalaysiaMarket,
	 * so these predicates overlap rather than partition the markets.
	 */
	public static boolean isMarketRegion()
	{
		for (MarketRegion market : MarketRegion.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * True for "TW" and "MY"; for "TW" it agrees with isTaiwanMarket.
	 */
	public static boolean isTaiwanMalaysiaMarket()
	{
		for (TaiwanMalaysiaMarket market : TaiwanMalaysiaMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * IndonesiaMarket lists both "none" and "ID". This is therefore true for Indonesia and also
	 * for the "none" value that isNoMarket tests, so both predicates hold together when no market
	 * is set.
	 */
	public static boolean isIndonesiaMarket()
	{
		for (IndonesiaMarket market : IndonesiaMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * Single-constant check, true only for "TW".
	 */
	public static boolean isTaiwanMarket()
	{
		for (TaiwanMarket market : TaiwanMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * Covers thirteen codes, including "SG", "IN", "PK", "LK" and "ZA" besides the Middle East
	 * ones. Matching uses codes only, so the constant names play no part.
	 */
	public static boolean isMixedMarket()
	{
		for (MixedMarket market : MixedMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}

	/**
	 * True only when the country is the literal "none", the single NoMarket code.
	 */
	public static boolean isNoMarket()
	{
		for (NoMarket market : NoMarket.values())
		{
			if (App.getInstance().getCountry().equals(market.getCode()))
				return true;
		}
		return false;
	}
	
	/**
	 * Constant names are not country codes here: sa carries "ZA" while saudi carries "SA". Only
	 * the code string takes part in isMixedMarket, so edit codes, not names, to change which
	 * countries match.
	 */
	public enum MixedMarket
	{
		uae("AE"),
		delhi("IN"),
		sg("SG"),
		bh("BH"),
		jo("JO"),
		kw("KW"),
		sa("ZA"),
		pk("PK"),
		saudi("SA"),
		qa("QA"),
		lk("LK"),
		lb("LB"),
		eg("EG"),

		;
		private final String code;

		private MixedMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	/**
	 * Unlike MixedMarket, the constant sa here carries "SA". Equal constant names across these
	 * enums do not imply equal codes.
	 */
	public enum MiddleEastMarket
	{ 	uae("AE"),
		bh("BH"),		
		jo("JO"),		
		kw("KW"),		
		sa("SA"),		
		qa("QA"),
		lb("LB"),
		eg("EG"),
		;
		private final String code;

		private MiddleEastMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	/**
	 * Codes "JO", "LB" and "CY" are the full set isLevantMarket accepts.
	 */
	public enum LevantMarket
	{		
		jo("JO"),		
		lb("LB"),		
		cy("CY"),
		;
		private final String code;

		private LevantMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	/**
	 * Its single code is the literal "none" rather than a country code, and isNoMarket compares
	 * the current country against it.
	 */
	public enum NoMarket
	{	none("none"),
		;
		private final String code;

		private NoMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	/**
	 * Holds "none" alongside "ID", which is why isIndonesiaMarket also returns true when
	 * isNoMarket does.
	 */
	public enum IndonesiaMarket
	{	none("none"),
		INDONESIA("ID"),
		;
		private final String code;

		private IndonesiaMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	public enum TaiwanMarket
	{ 	TW("TW"),
		;
		private final String code;

		private TaiwanMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}
	/**
	 * Two codes, "TW" and "MY"; removing either changes isTaiwanMalaysiaMarket for that country
	 * only.
	 */
	public enum TaiwanMalaysiaMarket
	{ 	taiwan("TW"),
		malaysia("MY"),
		;
		private final String code;

		private TaiwanMalaysiaMarket(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}

	/**
	 * Three codes, "TW", "CN" and "JP", read by isMarketRegion.
	 */
	public enum MarketRegion
	{	taiwan("TW"),
		china("CN"),
		japan("JP"),
		;
		private final String code;

		private MarketRegion(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}

	/**
	 * Maps each constant to a configuration key string, returned by getCode. The key does not
	 * always follow the constant name: date_format is "date.format.app", advance_order_enabled is
	 * "advanced.order.enabled", generate_otp_lenght is "generate.otp.length", and
	 * current_server_time is "currentServerTime". Search by the code text when tracing a setting.
	 * The enum is not a CodedEnum, so enumFromCode does not apply.
	 */
	public enum ConfigKey
	{	
		rmhc_url("rmhc.contribution.url"),
		app_icon("M4D.AppICON.key"),
		full_maintenance("custom.sys.maintain.info.m4d"),
		app_url("app.url"),
		accept_large_order("accept.large.order"),
		default_large_order_cash_threshold("default.large.order.cash.threshold"),
		large_order_limit("large.order.limit"),
		is_amex_enabled("amex.enabled"),
	    cashless_partner_notify_url("cashless.partner.notify.url"),
		cashless_partner_notify_enabled("cashless.partner.notify.enabled"),
		cashless_partner_notify_timeout_mins("cashless.partner.notify.timeout.mins"),			
		mobile_cashless_external_enabled("mobile.cashless.external.enabled"),
		masterpass_enabled("masterpass.enabled"),		
		migs2_two_stage_processing("migs2.two.stage.processing"),						
		cashless_external_tcash_m4d_enable("cashless.external.tcash.m4d.enable"),	
		cashless_external_debit_m4d_enabled("cashless.external.debit.m4d.enabled"),				
		cashless_external_platform("cashless.external.platform"),							
		cashless_external_secondary_platform("cashless.external.secondary.platform"),							
		cashless_external_secondary_platform_enabled("cashless.external.secondary.platform.enabled"),			
		cashless_mycards_message_desc("cashless.mycards.message.desc"),
		app_static_desktop_url("app.static.desktop.url"), 
		cashless_max_quantity_my_cards("max.quantity.mycards"),
		cashless_payment_label_freetext("cashless.payment.label.freetext"),
		cash_payment_order_enabled("cash.payment.order.enabled"),
		password_live_validation_enabled("password.live.validation.enabled"),
		mobile_app_android_url("mobile.app.android.url"), 		
		mobile_auto_login_enabled("mobile.auto.login.enabled"), 
		mobile_guest_order_enabled("mobile.guest.order.enabled"),
		mobile_android_binary_download_url("mobile.android.binary.download.url"),	
		store_breakfast_hours("store.breakfast.hours"),	
		store_breakfast_startHour("store.breakfast.startHour"),	
		store_breakfast_endHour("store.breakfast.endHour"),	
		store_breakfast_lastOrder("store.breakfast.lastOrder"),
		store_breakfast_startHour_weekend("store.breakfast.startHour.weekend"),	
		store_breakfast_endHour_weekend("store.breakfast.endHour.weekend"),	
		store_breakfast_lastOrder_weekend("store.breakfast.lastOrder.weekend"),
		store_regular_hours("store.regular.hours"),	
		store_regular_startHour("store.regular.startHour"),	
		store_regular_endHour("store.regular.endHour"),	
		store_regular_lastOrder("store.regular.lastOrder"),
		store_regular_startHour_weekend("store.regular.startHour.weekend"),	
		store_regular_endHour_weekend("store.regular.endHour.weekend"),	
		store_regular_lastOrder_weekend("store.regular.lastOrder.weekend"),
		post_checkout_promo_banner_enabled("post.checkout.promo.banner.enabled"),
		post_checkout_promo_banner_src("post.checkout.promo.banner.src"),
		post_checkout_promo_banner_url("post.checkout.promo.banner.url"),	
		mobile_deregistration_link("mobile.deregistration.link"),
		account_deregistration("account.deregistration"),
		apply_promo_coupon("apply.promo.coupon"), 
		minimum_order_value("minimum.order.value"),
		apply_discount_coupon("apply.discount.coupon"),
		mobile_guidance_text_display("mobile.guidance.text.display"),
		email_disclaimer_message_enable("email.disclaimer.message.enable"),
		mobile_register_additional_link("mobile.register.additional.link"),
		mobile_about_additional_link("mobile.about.additional.link"),
		analytics_tracker_id("mobile.android.analytics.tracker.id"),
		notification_options_display("notification.options.display"),
		notification_options_rest("notification.options.rest"),
		market_id("market.id"),
		m4d_option_items_enabled("m4d.option.items.enabled"),
		payment_cashless_mpgs_mada_enabled("payment.cashless.mpgs.mada.enabled"),
		mobile_android_minimum_version("mobile.android.minimum.version"),
		mobile_android_force_upgrade("mobile.android.force.upgrade"),
		static_uid("app.static.mobile.uid"),
		captcha_register_enabled_rest("captcha.register.enabled.rest"),
		captcha_order_enabled_rest("captcha.order.enabled.rest"),
		captcha_reset_enabled_rest("captcha.reset.pwd.enabled.rest"),
		captcha_feedback_enabled_rest("captcha.feedback.enabled.rest"),
		checkout_noncc_otp_required("checkout.noncc.otp.required"),
		default_country("default.country"),
		supported_languages("supported.languages"),
		default_alias_type("default.alias.type"),
		supported_alias_type("supported.alias.type"),		
		price_format("price.format"),
		vat_display_enabled("vat.display.enabled"),
		vat_order_limit("vat.order.limit"),
		vat_order_display_mode("vat.order.display.mode"),
		condiment_category_id("condiment.category.id"),
		product_display_out("unavailable.menu.display.OUT"),
		product_display_ns("unavailable.menu.display.NS"),
		product_display_tod("unavailable.menu.display.TOD"),
		choice_display_quantity_type("choice.display.quantity.type"),
		mobile_suggestion_enabled("mobile.suggestion.enabled"),
		cart_item_quantity_max("cart.item.quantity.max"),
		advance_order_enabled("advanced.order.enabled"),
		advance_order_start_buffer_minute("advance.order.start.buffer.minute"),
		advance_order_start_datetime("advance.order.start.datetime"),
		advance_order_days("advance.order.days"),
		advance_order_gap("advance.order.gap"),
		paymentgateway_recovery_enabled("paymentgateway.recovery.enabled"),
		grilling_enabled("grilling.enabled"),
		grill_included_enabled("grill.included.enabled"),
		grill_addon_enabled("grill.addon.enabled"),
		grilling_price_enabled("grilling.price.enabled"),
		date_format("date.format.app"),
		time_format("advance.time.display.format"),
		phoneNo_length_max("phoneNo.length.max"),
		phoneNo_length_min("phoneNo.length.min"),
		phoneNo_length_max_m4d("phoneNo.length.max.m4d"),
		phoneNo_length_min_m4d("phoneNo.length.min.m4d"),
		phoneNo_suffix_validPattern("phoneNo.suffix.validPattern"),
		phoneNo_validPattern("phoneNo.validPattern"),
		phoneNo_validPattern_m4d("phoneNo.validPattern.m4d"),
		edt_display("edt.display"),
		track_order_edt_display("track.order.edt.display"),
		edt_range_value("edt.range.value"),
		delivery_charge("delivery.charge.amount"),		
		display_tax("display.tax"),
		apa_android_html_url("apa.android.html.url"),
		apa_button_in_frame("apa.provider.button.in.frame"),
		apa_mobile_iframe_url("apa.mobile.iframe.url"),
		default_cs_hotline("default.cs.hotline"),
		password_length_min("password.length.min"),
		password_length_max("password.length.max"),
		password_uppercase_min("password.uppercase.min"),
		password_lowercase_min("password.lowercase.min"),
		password_digit_min("password.digit.min"),
		password_autocomplete("password.autocomplete"),
		password_reset_time_range("password.reset.time.range"),
		new_order_timeout("new.order.timeout"),
		alert_popup_minute("alert.popup.minute"),
		current_server_time("currentServerTime"),
		max_favourite_order("max.favourite.order"),
		mobile_android_enable_favourite_order("mobile.android.enable.favourite.order"),
		mobile_enable_followus_link("mobile.enable.followus.link"),
		global_alignment_enabled("global.alignment.enabled"),
		regular_side_plu("regular.side.plu"),
		mobile_30_min_guarantee("mobile.30.min.guarantee"),
		order_checkout_maximum_auth_tries("order.checkout.maximum.auth.tries"),
		/**
		 * Unlike most keys, this code uses underscores rather than dots, so it matches only a key
		 * spelled exactly that way.
		 */
		notification_verification_enabled("notification_verification_enabled"),
		my_cards_enabled("mobile.android.enable.cashless.mycards"),
		rest_api_version("apiVersion"),
		payment_callback_uri("paymentCallbackUri"),
		roundoff_adjustment_required("roundoff.adjustment.required"),
		cashless_external_store_companycontrol("cashless.external.store.companyControl"), 		
		cashless_merchant_access_code("merchant.access.code"),
		cashless_merchant_public_key("merchant.public.key"),
		cashless_external_redirect_url("cashless.external.RedirectURL"),
		nutrition_info_display_enable("nutrition.info.display.enable"),
		/**
		 * nutrition_info_display_enable and nutrition_info_display_enabled are separate keys
		 * differing by one letter, so each reads its own setting.
		 */
		nutrition_info_display_enabled("nutrition.info.display.enabled"),
		nutrition_info_url("nutrition.info.url"),
		nutrition_info_url_icon_enabled("nutrition.info.url.icon.enabled"),
		additional_info_display_enabled("additional.info.display.enabled"),
		delivery_charge_display("delivery.charge.display"),		
		activation_code_length("activation.code.length"),
		activation_code_numeric("activation.code.numeric"),
		generate_otp_lenght("generate.otp.length"),
		adv_order_filter_enabled("adv.order.filter.enabled"),
		adv_order_filter_storeclose_from("adv.order.filter.storeclose.from"),
		adv_order_filter_storeclose_to("adv.order.filter.storeclose.to"),
		adv_order_filter_daypart_transition_from("adv.order.filter.daypart.transition.from"),
		adv_order_filter_daypart_transition_to("adv.order.filter.daypart.transition.to"),
	    google_tag_manager_android("google.tag.manager.android"),
	    google_tag_manager_enabled("google.tag.manager.enabled"),
	    cashless_external_link("cashless.external.link"),
	    default_alias_type_lang("default.alias.type.lang"),
	    kochava_appid_android("kochava.appid.android"),
	    kochava_enabled("kochava.enabled"),
		cash_payment_verification_mode("cash.payment.verification.mode"),
		order_verification_available_mode("order.verification.available.mode"),
	    reorder_recent_orders_enabled("reorder.recent.orders.enabled"),
		recent_order_minutes("recent.order.minutes"),
		app_id_to_launch("mobile.android.app.launch.id1"),
	    preference_tools_key("preference.tools.key"),
	    kr_pdpa_change_date("kr.pdpa.change.date"),
	    pdpa_change_datetime("pdpa.change.datetime"),
		pdpa_enabled("pdpa.enabled"),
		pdpa_consent_url("pdpa.consent.url"),
		terms_conditions_url("terms.conditions.url"),
		website_terms_url("website.terms.url"),
		privacy_policy_url("privacy.policy.url"),
		marketing_material_consent_url("marketing.material.consent.url"),
		tnc_change_datetime("tnc.change.datetime"),
		apply_promo_clickringwin("apply.promo.clickringwin"),
		crw_tnc_url("crw.tnc.url"),
		rest_rsa_enabled("rest.rsa.enabled"),
		rest_rsa_public_key("rest.rsa.public.key"),
		convert_get_to_post("convert.get.to.post"),
		drop_orders_m4d_enabled("drop.orders.m4d.enabled"),
		duplicate_order_check_enabled("duplicate.order.check.enabled"),
		mandatory_fields("mandatory.fields"),
		max_can_add_quantity_enabled("max.can.add.quantity.enabled"),
		convert_delete_to_post("convert.delete.to.post"),
		offers_enabled("offers.enabled"),		
		offer_wallet_enabled("offerwallet.enabled"),		
		enabled_order_only_promo_coupon("enabled.order.only.promo.coupon"),
		oob_popup_enabled("save.oob.address.info.enabled"),
		save_oob_details("save.oob.details.popup"),
		get_edt_by_delivery_store("get.edt.by.delivery.store"),
		m4d_addresspointid_enabled("m4d.addresspointid.enabled"),
		count_down_minute("count.down.minute"),
		count_down_minute_2("count.down.minute_2"),
		cashless_offline_enabled("cashless.offline.enabled"),
		product_configurator_subtotal_m4d_enabled("product.configurator.subtotal.m4d.enabled"),
		allergen_info_display_enabled("allergen.info.display.enabled"),
		m4d_android_user_gdpr_enabled("m4d.android.user.gdpr.enabled"),
		gdpr_option_terms_conditions_id("gdpr.optin.terms.conditions.id"),
		gdpr_option_age_limit_id("gdpr.optin.age.limit.id"),
		gdpr_option_personal_data_usage_id("gdpr.optin.personal.data.usage.id"),
		gdpr_option_receive_offer_id("gdpr.optin.receive.offer.id"), 
		gdpr_option_show_adveritisement_id("gdpr.optin.show.advertisement.id"),
		cy_gdpr_change_date("cy.gdpr.change.date"),		
		rest_authenticate_with_timestamp_enabled("rest.authenticate.with.timestamp.enabled"),
		getRest_authenticate_with_timestamp_vaild_mins("rest.authenticate.with.timestamp.valid.mins"),
		third_party_delivery_name("third.party.delivery.name"),
		android_third_party_delivery_enabled("android.third.party.delivery.enabled"),
		android_third_party_delivery_url("android.third.party.delivery.url"),
		guest_checkout_noncc_otp_required("guest.checkout.noncc.otp.required"),
		consumption_tax_mode("consumption.tax.mode"),
		cashless_mycard_mobile_add_button_enabled("cashless.mycard.mobile.add.button.enabled"),
		browse_menu_display_price("browse.menu.display.price"),
		m4d_order_based_discount_promp_enabled("m4d.order.based.discount.promo.enabled"),
		m4d_order_based_discount_promp_disclaimer_enabled("m4d.order.based.discount.promo.disclaimer.enabled"),
		third_party_delivery_notice_1_en("third.party.delivery.notice.1.en"),
		third_party_delivery_notice_1_local("third.party.delivery.notice.1.local"),	
		third_party_delivery_notice_2_en("third.party.delivery.notice.2.en"),
		third_party_delivery_notice_2_local("third.party.delivery.notice.2.local"),
		third_party_delivery_url_text_en("third.party.delivery.url.text.en"),
		third_party_delivery_url_text_local("third.party.delivery.url.text.local"),
		android_third_party_app_store_url("android.third.party.app.store.url"),
		m4d_additional_info_display_enabled("m4d.additional.info.display.enabled"),
		m4d_allergen_info_display_enabled("m4d.allergen.info.display.enabled"),
		cashless_external_enabled("cashless.external.enabled"),
		mobile_track_order_enabled("mobile.track.order.enabled"),
		payment_default("payment.default"),
		mobile_payment_default("mobile.payment.default"),
		m4d_cashless_ondelivery_enabled("m4d.cashless.ondelivery.enabled"),
		hide_captcha_cashless_enabled("hide.captcha.cashless.enabled"),
		takeaway_charge_display("takeaway.charge.display"),
		guest_order_prominent_enabled("guest.order.prominent.enabled"),
		cashbac_webhook_enabled("cashbac.webhook.enabled"),
		mobile_cashbac_enabled("mobile.cashbac.enabled"),
		price_currency("price.currency"),
		mobile_guest_like_experience_enabled("mobile.guest.like.experience.enabled"),
		m4d_store_delivery_get_to_post("m4d.store.delivery.get.to.post"),
		rest_token_login_enabled("rest.token.login.enabled"),
		mobile_limit_promotion_enabled("mobile.limit.promotion.enabled"),
		mobile_google_pay_enabled("google.pay.mobile.enabled"),
		m4d_linepay_enabled("m4d.linepay.enabled"),
		linepay_user_enabled("linepay.user.enabled"),
		m4d_taishin_easywallet_enabled("m4d.taishin.easywallet.enabled"),
		googlepay_display_name("googlepay.display.name"),
		google_pay_allowed_networks("google.pay.allowed.networks"),
		googlepay_server_type("googlepay.server.type"),
		googlepay_participating_link("googlepay.participating.link"),
		firebase_price_currency("firebase.price.currency"),
		mobile_grabpay_enabled("mobile.adyen.grabpay.enabled"),
		mobile_sso_enabled("mobile.sso.enabled"),
		mobile_show_mds_pop_up("mobile.show.mds.pop.up"),
		mobile_global_redirect_url_android("mobile.global.redirect.url.android"),
		sso_mcdonaldsapp_url("sso.mcdonaldsapp.url"),
		sso_mcdonaldsapp_url_second_lang("sso.mcdonaldsapp.url.second.lang"),		
		mobile_splashscreen_exit_enabled("mobile.splashscreen.exit.enabled"),
		pre_sso_splash_screen_enable("m4d.pre.sso.splash.screen.enable"),
		pre_sso_close_disable("m4d.pre.sso.close.disable"),
		sso_skippable_splash_screen_enable("m4d.sso.skippable.splash.screen.enable"),
		donation_custom_amount_min("donation.custom.amount.min"),
		donation_custom_amount_max("donation.custom.amount.max"),
		donation_round_up_to_value("donation.round.up.to.value"),
		donation_fixed_amount_values("donation.fixed.amount.values"),
		donation_mode("donation.mode"),
		sso_profile_change_time("sso.profile.change.time"),
		is_display_from_before_price("is.display.from.before.price"),
		tax_category_translation_en_1("tax.category.translation.en.1"),
		tax_category_translation_in_1("tax.category.translation.in.1"),
		tax_category_translation_en_3("tax.category.translation.en.3"),
		tax_category_translation_in_3("tax.category.translation.in.3"),
		sso_tnc_market_update_enabled("sso.tnc.market.update.enabled"),
		tnc_update_modal_enabled("tnc.update.modal.enabled"),
		tnc_change_version("tnc.change.version"),
		privacy_policy_change_version("privacy.policy.change.version"),
		website_terms_change_version("website.terms.change.version"),
		plexure_consent_key_tandc("plexure.consent.key.tandc"),
		enable_profiling_loyalty_consent("enable.profiling.loyalty.consent"),
		default_profiling_loyalty_consent_value("default.profiling.loyalty.consent.value"),
		data_protection_enabled("data.protection.enabled"),
		/**
		 * The last constant ends the list with a semicolon; a new key must turn it into a comma
		 * and go before the semicolon.
		 */
		single_use_items_plu("single.use.items.plu");

		private final String code;

		private ConfigKey(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}

	/**
	 * Plain constants with no code; name() is their only text form.
	 */
	public enum ConsentType {
		PDPA_CONSENT,
		TERMS_AND_CONDITIONS,
		WEBSITE_TERMS,
		PRIVACY_POLICY_FOR_ONLINE_SERVICE,
		PERSONAL_DATA_USE,
		PERSONAL_DATA_THIRD_PARTY,
		AGE_FOURTEEN_ABOVE,
		PERSONAL_DATA_USE_OPT,
		PERSONAL_DATA_OUTSOURCING,
		PERSONAL_DATA_THIRD_PARTY_OPT,
		PERSONAL_DATA_OVERSEAS_OPT,
		RECEIVE_OFFERS,
		MARKETING_MATERIAL_CONSENT
	}

	/**
	 * Scans type's constants in declaration order and returns the first whose getCode equals code;
	 * a null or unmatched code returns null. The null test comes first because comparing getCode()
	 * == code unboxes code, which would throw on null. Example:
	 * enumFromCode(PaymentGatewayCode.class, 13) returns MPGS, and 9 returns null because no
	 * gateway has that code.
	 */
	public static <E extends Enum<E> & CodedEnum> E enumFromCode(Class<E> type, Integer code)
	{
		if (code != null)
		{
			for (E t : type.getEnumConstants())
			{
				if (t.getCode() == code)
					return t;
			}
		}

		return null;
	}
	
	/**
	 * Holds each gateway's name as a string. ONEPAY's string "OnePAY" differs in case from its
	 * constant name, which is why toGatewayCode compares case-insensitively against name().
	 */
	public enum PaymentGateway
	{
		MIGS("MIGS"),
		ALIPAY("ALIPAY"),
		CYBERSOURCE("CYBERSOURCE"),
		MIDTRANS("MIDTRANS"),
		PAYU("PAYU"),
		WESTPAC("WESTPAC"),
		MIGS2("MIGS2"),
		VERITRANS("VERITRANS"),
		ECPG("ECPG"),
		REDDOT("REDDOT"),
		MAYBANK("MAYBANK"),
		MPGS("MPGS"),
		ONEPAY("OnePAY"),
		JCC("JCC");
		
		private final String code;

		private PaymentGateway(String code) {
			this.code = code;
		}
		
		/**
		 * Compares gateway case-insensitively with each constant's name() in turn, so "onepay",
		 * "OnePAY" and "ONEPAY" all return 14. gateway must be non-null, since equalsIgnoreCase is
		 * called on it. No branch maps to KARTUKU, so a name like "KARTUKU" falls through to NONE.
		 */
		public static int toGatewayCode(String gateway){
			if (gateway.equalsIgnoreCase(MIGS.name())) {
				return PaymentGatewayCode.MIGS.getCode();
			}else if (gateway.equalsIgnoreCase(ALIPAY.name())) {
				return PaymentGatewayCode.ALIPAY.getCode();
			}else if (gateway.equalsIgnoreCase(CYBERSOURCE.name())) {
				return PaymentGatewayCode.CYBERSOURCE.getCode();
			}else if (gateway.equalsIgnoreCase(MIDTRANS.name())) {
				return PaymentGatewayCode.MIDTRANS.getCode();
			}else if (gateway.equalsIgnoreCase(PAYU.name())) {
				return PaymentGatewayCode.PAYU.getCode();
			}else if (gateway.equalsIgnoreCase(WESTPAC.name())) {
				return PaymentGatewayCode.WESTPAC.getCode();
			}else if (gateway.equalsIgnoreCase(MIGS2.name())) {
				return PaymentGatewayCode.MIGS2.getCode();
			}else if (gateway.equalsIgnoreCase(VERITRANS.name())) {
				return PaymentGatewayCode.VERITRANS.getCode();
			}else if (gateway.equalsIgnoreCase(ECPG.name())) {
				return PaymentGatewayCode.ECPG.getCode();
			}else if (gateway.equalsIgnoreCase(REDDOT.name())) {
				return PaymentGatewayCode.REDDOT.getCode();
			}else if (gateway.equalsIgnoreCase(MAYBANK.name())) {
				return PaymentGatewayCode.MAYBANK.getCode();
			}else if (gateway.equalsIgnoreCase(MPGS.name())) {
				return PaymentGatewayCode.MPGS.getCode();
			}else if (gateway.equalsIgnoreCase(ONEPAY.name())) {
				return PaymentGatewayCode.ONEPAY.getCode();
			}else if (gateway.equalsIgnoreCase(JCC.name())) {
				return PaymentGatewayCode.JCC.getCode();
			}            

			// Any name matching none of the fourteen branches ends here with 0.
			return PaymentGatewayCode.NONE.getCode();
		}
	};
	
	/**
	 * Shares its constant names EMAIL and SMS with NotificationChannelCode, but carries lower-case
	 * strings instead of the integers 1 and 2.
	 */
	public enum NotificationChannel2
	{
		EMAIL(
		"email"),
		SMS(
		"sms");
		
		private final String code;

		private NotificationChannel2(String code) {
			this.code = code;
		}

		public String getCode() 
		{
			return code;
		}
	}

	/**
	 * Codes are lower-case, and comparing a received status with getCode through String.equals is
	 * case-sensitive, so "PAID" would not match CASHLESS_PAYMENT_PAID.
	 */
	public enum CashlessPaymentStatus {
		CASHLESS_PAYMENT_PENDING ("pending"),
		CASHLESS_PAYMENT_PAID ("paid"),
		CASHLESS_PAYMENT_CANCEL ("cancel"),
		CASHLESS_PAYMENT_TIMEOUT("timeout");
		
		private final String code;

		private CashlessPaymentStatus(String code) {
			this.code = code;
		}
		
		public String getCode() {
			return code;
		}

	}
	
	/**
	 * No code; a mode is identified by its constant name alone.
	 */
	public enum DonationMode {		
		ROUND_UP,
		FIXED,
		CUSTOM
	};

	/**
	 * Codes skip 9 and 16. MIDTRANS is 17 even though PaymentGateway declares it fourth. KARTUKU
	 * (4) has no PaymentGateway counterpart, so toGatewayCode never yields it; it can arise only
	 * from enumFromCode or direct use.
	 */
	public enum PaymentGatewayCode implements CodedEnum{
		NONE(0),
		MIGS(1),
		ALIPAY(2),
		CYBERSOURCE(3),
		KARTUKU(4),
		PAYU(5),
		WESTPAC(6),
		MIGS2(7),
		VERITRANS(8),
		ECPG(10),
		REDDOT(11),
		MAYBANK(12),
		MPGS(13),
		ONEPAY(14),
		JCC(15),
		MIDTRANS(17);
		
		private int code;
		
		private PaymentGatewayCode(int code){
			this.code = code;
		}
		
		@Override
		public final int getCode()
		{
			return code;
		}
	}
	
	public enum NotificationChannelCode implements CodedEnum
	{
		EMAIL(1),
		SMS(2),;

		private int code;
		private NotificationChannelCode(int code)
		{
			this.code = code;
		}

		@Override
		public final int getCode()
		{
			return code;
		}
	}

	/**
	 * status must be non-null, because the first comparison unboxes it. Cancellation is checked
	 * first since its code 1000 would otherwise pass the >= 400 test and show as delivered. The
	 * remaining tests run from high to low so each band is caught by its first bound: 350
	 * (partially delivered) is below 400 but at least 300, so it shows as in transit.
	 */
	public static int toStatusResource(Integer status)
	{	
		if (status == OrderStatus.ORDER_STATUS_CANCELLED.getCode())
			return StringIds.order_status_cancelled;
		else if (status >= 400)
			return StringIds.order_status_delivered;
		else if (status >= 300)
			return StringIds.order_status_in_transit;
		else if (status >= 200)
			return StringIds.order_status_in_progress;		
		// Anything below 200 ends here, including NEW 50, RECEIVED 100, SLEEPING 150,
		// READY_FOR_ASSEMBLY 180 and HALTED 199, as well as any negative value.
		return StringIds.order_status_received;
	}
	
	/**
	 * Codes rise with declaration order, which lets toStatusResource group them by hundreds. 200
	 * and 250 read as in progress, 300 and 350 as in transit, 400 as delivered, and 1000 is the
	 * one value tested on its own.
	 */
	public enum OrderStatus implements CodedEnum{
		ORDER_STATUS_NEW(50), 
		ORDER_STATUS_RECEIVED(100), 
		ORDER_STATUS_SLEEPING(150),		
		ORDER_STATUS_READY_FOR_ASSEMBLY(180),
		ORDER_STATUS_HALTED(199),    	
		ORDER_STATUS_IN_PROGRESS(200), 
		ORDER_STATUS_END_ASSEMBLY(250), 
		ORDER_STATUS_IN_TRANSIT(300), 
		ORDER_STATUS_PARTIALLY_DELIVERED(350),
		ORDER_STATUS_DELIVERED(400),
		ORDER_STATUS_CANCELLED(1000);
		private int code;

		private OrderStatus (int code)
		{
			this.code = code;
		}

		@Override
		public final int getCode()
		{
			return code;
		}
	}

}
