package address.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppData;
import sg.com.brabera.mcdonalds.util.MarketUtils.AddressField2;
import sg.com.brabera.wos.rests.v2.data.Setting;
import sg.com.brabera.wos.rests.v2.data.business.AddressAlias;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/** The display form of an address: the market's field order, separators and alias choice. */
@RunWith(RobolectricTestRunner.class)
public class AddressFormatterTest {

    private static void settings(String... keysAndValues) {
        List<Setting> settings = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Setting setting = new Setting();
            setting.setKey(keysAndValues[i]);
            setting.setValue(keysAndValues[i + 1]);
            settings.add(setting);
        }
        AppData.getInstance().setSettings(settings);
    }

    /** An address field; values are given as alias code, value, alias code, value, ... */
    private static AddressField field(AddressField2 code, Object... aliasesAndValues) {
        List<AddressAlias> aliases = new ArrayList<>();
        for (int i = 0; i < aliasesAndValues.length; i += 2) {
            AddressAlias alias = new AddressAlias();
            alias.setAliasCode((Integer) aliasesAndValues[i]);
            alias.setValue((String) aliasesAndValues[i + 1]);
            aliases.add(alias);
        }
        AddressField field = new AddressField();
        field.setAddressFieldCode(code.getCode());
        field.setAliases(aliases);
        return field;
    }

    private static AddressInfo address(AddressField... fields) {
        AddressInfo address = new AddressInfo();
        address.setAddressFields(Arrays.asList(fields));
        return address;
    }

    @Test
    public void singaporeShowsTheBlockInsteadOfTheHouseNumberAndMarksUnitAndPostalCode() {
        settings("market.id", "65");
        AddressFormatter formatter = new AddressFormatter();
        assertEquals("10 Main Rd\n#01-02 S(123456)", formatter.format(address(
                field(AddressField2.HOUSENUMBER, 0, "7"), field(AddressField2.BLOCK, 0, "10"),
                field(AddressField2.STREET, 0, " Main Rd "), field(AddressField2.UNIT, 0, "01-02"),
                field(AddressField2.ZIPCODE, 0, "123456"))));
        assertEquals("7 Main Rd\n", formatter.format(address(
                field(AddressField2.BLOCK, 0, " "), field(AddressField2.HOUSENUMBER, 0, "7"),
                field(AddressField2.STREET, 0, "Main Rd"))));
    }

    @Test
    public void theAliasOfTheConfiguredTypeIsShownUnlessThereIsOnlyOne() {
        settings("market.id", "65", "default.alias.type", "2");
        AddressFormatter formatter = new AddressFormatter();
        AddressInfo address = address(field(AddressField2.STREET, 1, "Jalan", 2, "Road"), field(AddressField2.ZIPCODE, 1, "123456"));
        assertEquals("Road", formatter.getAliasValue(address, AddressField2.STREET));
        assertEquals("123456", formatter.getAliasValue(address, AddressField2.ZIPCODE));
        assertNull(formatter.getAliasValue(address, AddressField2.UNIT));
    }

    @Test
    public void qatarLabelsEachFieldAndKeepsTheHouseNumberApartFromTheFloor() {
        settings("market.id", "974");
        assertEquals("House number: 7, Floor: 2, Unit: 5", new AddressFormatter().format(address(
                field(AddressField2.HOUSENUMBER, 0, "7"), field(AddressField2.LEVEL, 0, "2"),
                field(AddressField2.UNIT, 0, "5"))));
    }

    @Test
    public void anUnknownMarketHasNoFormat() {
        settings("market.id", "1");
        assertNull(new AddressFormatter().format(address(field(AddressField2.STREET, 0, "Main Rd"))));
    }
}
