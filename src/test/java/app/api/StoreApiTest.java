package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.wos.rests.v2.data.business.AddressAlias;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;
import testing.AppTest;

/** The server's choice of the delivery store: by the postal code's sector, the store's hours and slots. */
public class StoreApiTest extends AppTest {

    @Before
    public void config() throws Exception {
        ConfigManager.load2();
    }

    private static AddressInfo address(String postalCode) {
        AddressAlias alias = new AddressAlias();
        alias.setValue(postalCode);
        AddressField field = new AddressField();
        field.setAddressFieldCode(12);
        field.setAliases(Collections.singletonList(alias));
        AddressInfo address = new AddressInfo();
        address.setAddressFields(Collections.singletonList(field));
        return address;
    }

    /** Tomorrow at this time of the stores' time zone. */
    private static Date tomorrowAt(int hour, int minute) {
        return Date.from(LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1).atTime(LocalTime.of(hour, minute))
                .toInstant(ZoneOffset.ofHours(8)));
    }

    private static int status(String postalCode, Date time, int advanceOrder) throws ApiException {
        return StoreApi.getDeliveryStore(address(postalCode), time, advanceOrder).getStoreInfo().getStoreStatus();
    }

    @Test
    public void theStoreOfThePostalSectorDelivers() throws ApiException {
        GetDeliveryStoreResponse response = StoreApi.getDeliveryStore(address("238823"), tomorrowAt(10, 0), 0);
        assertEquals("1001", response.getStoreInfo().getStoreNumber());
        assertEquals(Long.valueOf(238823), response.getAddressPointId());
        assertEquals(Integer.valueOf(0), response.getStoreInfo().getStoreDayPart());
        assertEquals("1003", StoreApi.getDeliveryStore(address("608549"), tomorrowAt(10, 0), 0).getStoreInfo().getStoreNumber());
    }

    @Test
    public void aTimeOutsideTheHoursOrInABlockedSlotIsRefused() throws ApiException {
        assertEquals(1, status("238823", tomorrowAt(22, 59), 1));
        assertEquals(2, status("238823", tomorrowAt(23, 0), 1));
        assertEquals(2, status("238823", tomorrowAt(12, 10), 1));
        assertEquals(1, status("238823", tomorrowAt(12, 10), 0));
        assertEquals(1, status("529509", tomorrowAt(3, 0), 1));
    }

    @Test
    public void anAddressOutsideEveryAreaOrWithoutPostalCodeFails() {
        for (String[] c : new String[][] {{"018956", "ADDRESS_OUT_OF_BOUND"}, {"2388", "INVALID_ADDRESS"}}) {
            try {
                StoreApi.getDeliveryStore(address(c[0]), tomorrowAt(10, 0), 0);
                fail();
            } catch (ApiException e) {
                assertEquals(ResultCode.valueOf(c[1]).getCode(), e.getCode());
            }
        }
    }
}
