/*
 * Adds the customer's NotificationChannel list to the inherited return code. The list is kept by
 * reference and stays null until set, which is distinct from an empty list holding no channels.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The customer's contact channels.
 */
public class GetNotificationChannelsResponse extends GenericResponse {
    private List<NotificationChannel> notificationChannelList;

    public List<NotificationChannel> getNotificationChannelList() {
        return notificationChannelList;
    }

    public void setNotificationChannelList(List<NotificationChannel> notificationChannelList) {
        this.notificationChannelList = notificationChannelList;
    }
}
