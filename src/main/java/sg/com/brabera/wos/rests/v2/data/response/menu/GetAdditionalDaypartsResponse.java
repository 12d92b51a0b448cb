package sg.com.brabera.wos.rests.v2.data.response.menu;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.AdditionalDaypart;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The extra day parts of the menu (the property name is spelt as the server spells it).
 */
public class GetAdditionalDaypartsResponse extends GenericResponse {
    private List<AdditionalDaypart> addtionalDayparts;

    public List<AdditionalDaypart> getAddtionalDayparts() {
        return addtionalDayparts;
    }

    public void setAddtionalDayparts(List<AdditionalDaypart> addtionalDayparts) {
        this.addtionalDayparts = addtionalDayparts;
    }
}
