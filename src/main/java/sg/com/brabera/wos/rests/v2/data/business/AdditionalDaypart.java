package sg.com.brabera.wos.rests.v2.data.business;

/**
 * An extra day part of the menu.
 */
public class AdditionalDaypart {
}
