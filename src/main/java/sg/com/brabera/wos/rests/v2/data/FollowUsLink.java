/*
 * Plain data holder for one link: display name, social media type and URL, each with a getter and
 * setter and no checks.
 */
package sg.com.brabera.wos.rests.v2.data;

/**
 * A social-media link of the follow-us screen.
 */
public class FollowUsLink {
    private String linkName;
    /**
     * A free-form string; no set of valid types is enforced here.
     */
    private String socialMediaType;
    private String urlLink;

    public String getLinkName() {
        return linkName;
    }

    public String getSocialMediaType() {
        return socialMediaType;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }
}
