package address.format;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.apa.data.ApaAddress;
import sg.com.brabera.wos.rests.v2.data.business.AddressAlias;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * Maps the app's addresses to and from the messages of the address page (APA): a message is a
 * type (1 = initialise with an address, 5 = submit) and a body.
 */
public class AddressMapper {

    private static final AddressMapper instance = new AddressMapper();

    public static AddressMapper getInstance() {
        return instance;
    }

    /**
     * The message of the given type as JSON text; the body is the address, or null.
     */
    public String buildApaMessage(int messageType, ApaAddress body) throws JsonProcessingException {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("MessageType", messageType);
        message.put("Body", body);
        return JsonHelper.toJson(message);
    }

    /**
     * The address as the page shows it: its fields; the stores are the page's to fill.
     */
    public ApaAddress toApaAddress(AddressInfo addressInfo) {
        ApaAddress apaAddress = new ApaAddress();
        apaAddress.setAddressElements(addressInfo.getAddressFields());
        return apaAddress;
    }

    /**
     * The fields of an address the page submitted, without the ones left blank.
     */
    public List<AddressField> toAddressFields(List<AddressField> addressElements) {
        List<AddressField> fields = new ArrayList<AddressField>();
        if (addressElements != null) {
            for (AddressField element : addressElements) {
                if (hasValue(element)) {
                    fields.add(element);
                }
            }
        }
        return fields;
    }

    /**
     * As toAddressFields, for the page's newer message form.
     */
    public List<AddressField> toAddressFieldsFromNew(List<AddressField> addressElements) {
        return toAddressFields(addressElements);
    }

    private static boolean hasValue(AddressField field) {
        if (field.getAliases() != null) {
            for (AddressAlias alias : field.getAliases()) {
                if (!StringUtils.isBlank(alias.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
