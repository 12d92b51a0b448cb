package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Server calls that go with a captcha: a new captcha, the feedback form it guards, and the code sent
 * by SMS for a guest order.
 */
public final class ImageTarget {

    private ImageTarget() {
    }

    /**
     * A captcha as the server gives it: the image to show (PNG, Base64) and the hash of its answer,
     * which is sent back with the answer typed.
     */
    public static class ImageTargetState {
        private String hash;
        private String image;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Bitmap getBitmap() {
            byte[] png = Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }

    /**
     * A new captcha.
     */
    public static ImageTargetState getState() throws ApiException {
        return RestClient.call("getCaptcha", ImageTargetState.class);
    }

    /**
     * Sends a verification code by SMS to this mobile number (guest order).
     */
    public static void process(String mobileNumber) throws ApiException {
        RestClient.call("sendGuestOrderCode", Void.class, "mobileNumber", mobileNumber);
    }

    /**
     * Sends the contact-us feedback; gives the server's result code.
     */
    public static Integer sendFeedback(String feedbackType, String senderName, String senderEmail,
            String postalAddress, String phoneNumber, String subject, String message, String captchaCode,
            String captchaHash) throws ApiException {
        return RestClient.call("sendFeedback", Integer.class, "feedbackType", feedbackType,
                "senderName", senderName, "senderEmail", senderEmail, "postalAddress", postalAddress,
                "phoneNumber", phoneNumber, "subject", subject, "message", message,
                "captchaCode", captchaCode, "captchaHash", captchaHash);
    }
}
