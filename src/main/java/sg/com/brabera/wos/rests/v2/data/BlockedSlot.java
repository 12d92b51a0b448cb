package sg.com.brabera.wos.rests.v2.data;

/**
 * A blocked delivery slot; AppData only keeps the list.
 */
public class BlockedSlot {
}
