/*
 * Builds a display string for an AddressInfo in the layout of the configured market, and joins a
 * phone extension with a phone number. format reads the market id from AppData on each call and
 * hands the info to one per-market method. Each per-market method appends fields in a fixed order
 * through appendField. appendField looks up each field's text with getAliasValue and adds it,
 * trimmed, with an optional prefix and suffix, but only when the text is not blank. getAliasValue
 * chooses among a field's aliases by aliasType, which the constructor fixes from AppData settings
 * and the default locale, so getInstance replaces the shared object when that locale changes.
 */
package address.format;

import res.StringIds;

import java.util.List;
import java.util.Locale;

import app.config.AppData;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressAlias;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * Holds only state that depends on the locale; the market is not stored here but read again in
 * every format call.
 */
public class AddressFormatter {

    /**
     * Default locale captured by the constructor; getInstance compares it with the current default
     * to decide whether aliasType is stale.
     */
    private final Locale locale;
    /**
     * Alias code that getAliasValue looks for when a field carries several aliases; it is fixed
     * once per instance in the constructor.
     */
    private final int aliasType;


    /**
     * Shared cached formatter. Because both instance fields are final, a locale change is handled
     * by replacing this object, not by updating it.
     */
    private static AddressFormatter instance;

    // Rebuilt whenever the default locale changes, since the alias type depends on it
    public static AddressFormatter getInstance() {
        // The first call, or any call after the default locale has switched, constructs a new
        // formatter; otherwise the same object and its aliasType are reused.
        if (instance==null || !LocaleManager.getDefaultLocale().equals(instance.locale))
            instance=new AddressFormatter();
        return instance;
    }

    public AddressFormatter() {
        // Missing config entries fall back to 0 for both alias types and to an empty string for
        // the language, so the comparison below never sees null.
        Integer default_alias_type = AppData.getInteger(MarketUtils.ConfigKey.default_alias_type);
        if (default_alias_type==null) default_alias_type=0;
        Integer supported_alias_type = AppData.getInteger(MarketUtils.ConfigKey.supported_alias_type);
        if (supported_alias_type==null) supported_alias_type=0;

        // Note that the locale field is assigned inline on the line after this one, as part of
        // reading the language.
        String pl = AppData.getSetting(MarketUtils.ConfigKey.default_alias_type_lang);
        if (pl==null) pl="";

        // use the supported alias type only when the current language differs from the default alias language
        String localeLang = (locale=LocaleManager.getDefaultLocale()).getLanguage();
        // Worked example: default type 1, supported type 2, language setting "en". A default
        // locale in "zh" has 2 > 0 and a different language, so aliasType is 2; a locale in "en"
        // gives 1. With supported left at 0, the default type is used whatever the language.
        if ( supported_alias_type>0 && !pl.equals(localeLang))
            aliasType = supported_alias_type;
        else aliasType = default_alias_type;
    }


    /**
     * Shared append step for every layout. A null prefix or suffix adds nothing. Because a blank
     * field drops its suffix as well, separators appear only after fields that are present, and
     * the suffix of the last present field stays at the end of the result.
     */
    private void appendField(StringBuffer sb, AddressInfo info, MarketUtils.AddressField2 field, String prefix, String suffix) {
        String value = getAliasValue(info, field);
        if (!StringUtils.isBlank(value)) {
            if (prefix!=null) sb.append(prefix);
            sb.append(value.trim());
            if (suffix!=null) sb.append(suffix);
        }
    }

    /**
     * Same as appendField, but the prefix is the string resource for textId, fetched even when the
     * field turns out blank. No space is inserted, so the value follows the resource text
     * directly.
     */
    private void appendLocalizedField(StringBuffer sb, AddressInfo info, MarketUtils.AddressField2 field, int textId, String suffix) {
        String prefix = StringUtils.getStringRes(textId);
        appendField(sb, info, field, prefix, suffix);
    }


    /**
     * Space-separated layout running from area down to company, with the one-line address on a
     * line of its own after them.
     */
    private String formatHongKong(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        // STREETTYPE is printed only when STREET has text, and it comes before the street. The
        // street itself is appended directly rather than through appendField, so it is not
        // trimmed.
        String value = getAliasValue(info, MarketUtils.AddressField2.STREET);
        if (!StringUtils.isBlank(value)) {
            appendField(sb, info, MarketUtils.AddressField2.STREETTYPE, null, " ");
            sb.append(value).append(" "); //STREET
        }
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.COMPANY, null, " ");
        // The newline is a prefix, so nothing is added when ONELINEADDRESS is blank, and the
        // trailing space of the previous field is left before the newline.
        appendField(sb, info, MarketUtils.AddressField2.ONELINEADDRESS, "\n", null);
        return sb.toString();
    }


    /**
     * Up to three lines. The first holds block, level and unit, each labelled with a resource plus
     * a space. The second holds building, house number, street type and street. The third holds
     * area, garden, city and state. Line breaks come only from the UNIT and STREET suffixes, so
     * with no UNIT the first two groups share one line: block and level alone end in "," with the
     * building written straight after.
     */
    private String formatMalaysia(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, StringUtils.getStringRes(StringIds.block_prefix)+" ", ",");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, StringUtils.getStringRes(StringIds.level_prefix)+" ", ",");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, StringUtils.getStringRes(StringIds.unit_prefix)+" ", "\n");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ",");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ",");
        appendField(sb, info, MarketUtils.AddressField2.STREETTYPE, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, "\n");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, ",");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ",");
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, " ");
        return sb.toString();
    }

    /**
     * Two-line layout. BLOCK or house number comes first, followed by the street. The unit,
     * building and postal code make up the second line.
     */
    private String formatSingapore(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        String value;
        MarketUtils.AddressField2 f;

        // Only one of BLOCK and HOUSENUMBER is printed. A BLOCK that is null or only whitespace
        // falls back to HOUSENUMBER.
        if ((value = getAliasValue(info, f = MarketUtils.AddressField2.BLOCK)) != null && !value.trim().isEmpty())
            appendField(sb, info, f, null, " "); //BLOCK
        else appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, "\n"); //STREET
        appendField(sb, info, MarketUtils.AddressField2.UNIT, "#", " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        // Example: BLOCK 10, STREET Main Rd, UNIT 05-12, BUILDING Tower and ZIPCODE 123456 give
        // "10 Main Rd\n#05-12 Tower S(123456)".
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, "S(", ")");
        return sb.toString();
    }

    /**
     * Single line from city to landmark. LANDMARK has no suffix, but when it is blank the trailing
     * space of the building remains.
     */
    private String formatIndonesia(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, null);
        return sb.toString();
    }

    /**
     * Comma-separated layout running from company to landmark. HOUSENUMBER and LEVEL carry fixed
     * English labels written straight against the value, not string resources; for example, house
     * number 12 becomes "H.No.:12, ".
     */
    private String formatDelhi(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        String value;

        // COMPANY is left out when it is blank or exactly "-", so a hyphen entered as a
        // placeholder does not print.
        value = getAliasValue(info, MarketUtils.AddressField2.COMPANY);
        if (!StringUtils.isBlank(value) && !"-".equals(value))
            appendField(sb, info, MarketUtils.AddressField2.COMPANY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, "H.No.:", ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, "Floor:", ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, null);
        return sb.toString();
    }


    /**
     * Comma-separated layout that starts with ZIPCODE labelled "GRL ". The unit and level labels
     * have no trailing space, so unit 4 becomes "Door No.4, ". STATE ends the list with no suffix.
     */
    private String formatUae(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, "GRL ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, "Door No.", ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, "Floor No.", ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, null);
        return sb.toString();
    }


    /**
     * Single line from city down to unit, with STREETLONNUMBER placed between the street and the
     * house number.
     */
    private String formatChina(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, null);
        return sb.toString();
    }


    /**
     * An optional first line holds company and department. After it, a second part runs from state
     * down to building, with LEVEL and UNIT labelled by resources.
     */
    private String formatJapan(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        String value;
        MarketUtils.AddressField2 f;

        // When a company is present (not blank and not "-"), the company and an optional
        // DEPARTMENT, preceded by a space, form a first line ended by the newline added here.
        // Without a company, no first line is written at all.
        value = getAliasValue(info, f=MarketUtils.AddressField2.COMPANY);
        if (!StringUtils.isBlank(value) && !"-".equals(value)) {
            appendField(sb, info, f, null, null);
            appendField(sb, info, MarketUtils.AddressField2.DEPARTMENT, " ", null);
            sb.append("\n");
        }
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, " ");
        // LEVEL and UNIT use the same resources as formatMalaysia, but here the label is joined
        // directly to the value, whereas formatMalaysia adds a space after it.
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LEVEL, StringIds.level_prefix, " ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.UNIT, StringIds.unit_prefix, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        return sb.toString();
    }


    /**
     * Field order and separators match formatChina exactly, yet the two are independent, so
     * editing one layout leaves the other unchanged.
     */
    private String formatTaiwan(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, null);
        return sb.toString();
    }


    /**
     * AREA takes a hyphen suffix so that it joins STREETLONNUMBER; for example, area 12 and
     * STREETLONNUMBER 3 give "12-3 ". With no STREETLONNUMBER, the hyphen still follows AREA.
     */
    private String formatKorea(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.SUBURB, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, "-");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.COMPANY, null, null);
        return sb.toString();
    }


    /**
     * Comma-separated layout running from city to house number; HOUSENUMBER comes last and takes
     * no suffix.
     */
    private String formatSriLanka(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null,", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.SUBURB, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, null);
        return sb.toString();
    }


    /**
     * Every field is labelled by its own resource and separated by ", ". UNIT ends the list with
     * no suffix.
     */
    private String formatQatar(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendLocalizedField(sb, info, MarketUtils.AddressField2.CITY, StringIds.address_city, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.DISTRICT, StringIds.address_district, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.ZIPCODE, StringIds.address_zipcode, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.STREET, StringIds.address_street, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, StringIds.address_house_number, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LEVEL, StringIds.address_level, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.UNIT, StringIds.address_unit, null);
        return sb.toString();
    }


    /**
     * Comma list running from state down to landmark. HOUSENUMBER is placed after LEVEL here, and
     * GARDEN comes before LANDMARK.
     */
    private String formatKuwait(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, null);
        return sb.toString();
    }


    /**
     * Fixed English labels with trailing spaces. HOUSENUMBER and BUILDING share the "Bldg. "
     * label, so both appear with it when both are set. DISTRICT is labelled "Blk " and STREET is
     * labelled "Rd ".
     */
    private String formatBahrain(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.UNIT, "Flat No. ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, "Level ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, "Bldg. ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, "Bldg. ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, "Rd ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, "Blk ", ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, null);
        return sb.toString();
    }


    /**
     * Comma list of twelve fields, starting at state and ending with HOUSENUMBER, which takes no
     * suffix.
     */
    private String formatRiyadh(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, null);
        return sb.toString();
    }


    /**
     * Comma list of thirteen fields. It is the only layout that reads WATERMETER, and GARDEN ends
     * the list with no suffix.
     */
    private String formatJeddah(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.WATERMETER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREETLONNUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.GARDEN, null, null);
        return sb.toString();
    }


    /**
     * Every field here, LANDMARK included, has a ", " suffix, so any non-empty result ends with ",
     * ".
     */
    private String formatPakistan(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BLOCK, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.LANDMARK, null, ", ");
        return sb.toString();
    }


    /**
     * Street-first comma list that ends with the postal code after the suburb and city.
     */
    private String formatSouthAfrica(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.SUBURB, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, null, null);
        return sb.toString();
    }


    /**
     * Each field is labelled by a resource. STATE takes the address_area label. The list ends with
     * VILLA and NEARESTRESTAURANT, which no other layout reads.
     */
    private String formatLebanon(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendLocalizedField(sb, info, MarketUtils.AddressField2.STATE, StringIds.address_area, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.CITY, StringIds.address_city, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.STREET, StringIds.address_street, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.BUILDING, StringIds.address_building, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LEVEL, StringIds.address_level, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.UNIT, StringIds.address_unit, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.VILLA, StringIds.address_villa, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.NEARESTRESTAURANT, StringIds.address_nearest_restaurant, null);
        return sb.toString();
    }


    /**
     * Resource-labelled comma list running from city to landmark; BLOCK and LEVEL come after the
     * house number.
     */
    private String formatJordan(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendLocalizedField(sb, info, MarketUtils.AddressField2.CITY, StringIds.address_city, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.AREA, StringIds.address_area, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.STREET, StringIds.address_street, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, StringIds.address_house_number, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.BLOCK, StringIds.address_block, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LEVEL, StringIds.address_level, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LANDMARK, StringIds.address_landmark, null);
        return sb.toString();
    }


    /**
     * Space-separated layout running from the largest area down to unit, with the company printed
     * last.
     */
    private String formatEgypt(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendField(sb, info, MarketUtils.AddressField2.STATE, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.COMPANY, null, null);
        return sb.toString();
    }


    /**
     * Smallest part first and city last. UNIT, LEVEL and BLOCK get resource labels, while the
     * remaining fields print bare.
     */
    private String formatVietnam(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        appendLocalizedField(sb, info, MarketUtils.AddressField2.UNIT, StringIds.address_unit, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.LEVEL, StringIds.address_level, ", ");
        appendLocalizedField(sb, info, MarketUtils.AddressField2.BLOCK, StringIds.address_block, ", ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.DISTRICT, null, ", ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, null);
        return sb.toString();
    }

    /**
     * Fields are separated by single spaces, with no labels or commas.
     */
    private String formatCyprus(AddressInfo info) {
        StringBuffer sb = new StringBuffer();
        // StreetName, House No., Building name, Unit No, Level, Area, City, ZIP Code
        appendField(sb, info, MarketUtils.AddressField2.STREET, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.HOUSENUMBER, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.BUILDING, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.UNIT, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.LEVEL, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.AREA, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.CITY, null, " ");
        appendField(sb, info, MarketUtils.AddressField2.ZIPCODE, null, null);
        return sb.toString();
    }


    // A single alias is returned whatever its type; otherwise the alias matching the configured type
    public String getAliasValue(AddressInfo info, MarketUtils.AddressField2 id) {
        // A null info, or no field with the code and a non-empty alias list, gives null. Fields
        // are scanned in list order, and the first matching field with aliases decides, except
        // when it has several aliases and none carries aliasType: the scan then moves on to later
        // fields. Example: aliases coded 1 and 2, with aliasType 2, return the second value.
        if (info != null)
            for (AddressField field : info.getAddressFields())
                if (id.getCode() == field.getAddressFieldCode() && field.getAliases()!=null && !field.getAliases().isEmpty()) {
                    List<AddressAlias> aliases = field.getAliases();
                    if (aliases.size()==1) return aliases.get(0).getValue();
                    for (AddressAlias alias : aliases)
                        if (alias.getAliasCode() == aliasType)
                            return alias.getValue();
                }
        return null;
    }

    /**
     * Writes the extension, one space, then the number, skipping each part that is blank. A blank
     * number leaves the result ending in that space, and both parts blank give an empty string.
     * info must not be null here.
     */
    public String formatPhone(AddressInfo info) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(info.getPhoneExtension()))
            sb.append(info.getPhoneExtension()).append(" ");
        if (!StringUtils.isBlank(info.getPhoneNumber()))
            sb.append(info.getPhoneNumber());
        return sb.toString();
    }

    /**
     * The market is read from the market_id config on every call rather than cached, so a config
     * change takes effect on the next call. Each listed market maps to exactly one layout method;
     * any other result, including no match, returns null rather than an empty string.
     */
    public String format(AddressInfo info) {
        MarketUtils.CountryDialingCode MARKET= MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class,
                AppData.getInteger(MarketUtils.ConfigKey.market_id));

        if (MARKET== MarketUtils.CountryDialingCode.HONGKONG)
            return formatHongKong(info);
        if (MARKET== MarketUtils.CountryDialingCode.MALAYSIA)
            return formatMalaysia(info);
        if (MARKET== MarketUtils.CountryDialingCode.SINGAPORE)
            return formatSingapore(info);
        if (MARKET== MarketUtils.CountryDialingCode.CHINA)
            return formatChina(info);
        if (MARKET== MarketUtils.CountryDialingCode.JAPAN)
            return formatJapan(info);
        if (MARKET== MarketUtils.CountryDialingCode.TAIWAN)
            return formatTaiwan(info);
        if (MARKET== MarketUtils.CountryDialingCode.UAE)
            return formatUae(info);
        if (MARKET== MarketUtils.CountryDialingCode.DELHI)
            return formatDelhi(info);
        if (MARKET== MarketUtils.CountryDialingCode.BAHRAIN)
            return formatBahrain(info);
        if (MARKET== MarketUtils.CountryDialingCode.JORDAN)
            return formatJordan(info);
        if (MARKET== MarketUtils.CountryDialingCode.KOREA)
            return formatKorea(info);
        if (MARKET== MarketUtils.CountryDialingCode.KUWAIT)
            return formatKuwait(info);
        if (MARKET== MarketUtils.CountryDialingCode.RIYADH)
            return formatRiyadh(info);
        if (MARKET== MarketUtils.CountryDialingCode.JEDDAH)
            return formatJeddah(info);
        if (MARKET== MarketUtils.CountryDialingCode.PAKISTAN)
            return formatPakistan(info);
        if (MARKET== MarketUtils.CountryDialingCode.SOUTH_AFRICA)
            return formatSouthAfrica(info);
        if (MARKET== MarketUtils.CountryDialingCode.INDONESIA)
            return formatIndonesia(info);
        if (MARKET== MarketUtils.CountryDialingCode.QATAR)
            return formatQatar(info);
        if (MARKET== MarketUtils.CountryDialingCode.SRI_LANKA)
            return formatSriLanka(info);
        if (MARKET== MarketUtils.CountryDialingCode.LEBANON)
            return formatLebanon(info);
        if (MARKET== MarketUtils.CountryDialingCode.VIETNAM)
            return formatVietnam(info);
        if (MARKET== MarketUtils.CountryDialingCode.CYPRUS)
            return formatCyprus(info);
        if (MARKET== MarketUtils.CountryDialingCode.EGYPT)
            return formatEgypt(info);
        return null;
    }

}
