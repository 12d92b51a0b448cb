/*
 * Background task that unpacks a SendUserFeedbackRequest into the separate sender, message and
 * captcha fields that ImageTarget.sendFeedback takes, and returns that call's Integer result.
 */
package app.tasks;

import app.api.ImageTarget;
import sg.com.brabera.wos.rests.v2.data.request.utility.SendUserFeedbackRequest;

public class SendFeedbackTask extends CallbackTask<SendUserFeedbackRequest, Void, Integer> {

    public SendFeedbackTask(ProgressDialogTask<Integer> callback) {
        super(callback);
    }

    @Override
    protected Integer work(SendUserFeedbackRequest... params) throws Exception {
        // Only the first request is sent; with no arguments the task returns null without sending
        // anything.
        if (params.length > 0) {
            SendUserFeedbackRequest sendUserFeedbackRequest = params[0];
            return ImageTarget.sendFeedback(sendUserFeedbackRequest.getFeedbackType(),
                    sendUserFeedbackRequest.getSenderName(), sendUserFeedbackRequest.getSenderEmail(),
                    sendUserFeedbackRequest.getSenderPostalAddress(), sendUserFeedbackRequest.getSenderPhoneNumber(),
                    sendUserFeedbackRequest.getEmailSubject(), sendUserFeedbackRequest.getEmailMessage(),
                    sendUserFeedbackRequest.getCaptchaCode(), sendUserFeedbackRequest.getCaptchaHash());
        }
        return null;
    }
}
