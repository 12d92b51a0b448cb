package sg.com.brabera.wos.rests.v2.data.response.menu;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The browse menu.
 */
public class GetBrowseMenuResponse extends GenericResponse {
}
