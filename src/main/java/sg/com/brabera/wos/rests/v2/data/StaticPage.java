/*
 * Plain data holder for one info page: description, page code, inline content and a flag for
 * whether it is an external page.
 */
package sg.com.brabera.wos.rests.v2.data;

/**
 * An info page (terms, privacy, about, ...): shown from its content or opened as an external page.
 */
public class StaticPage {
    private String description;
    private boolean externalPage;
    /**
     * Boxed, so it is null when unset.
     */
    private Integer pageCode;
    private String pageContent;

    public String getDescription() {
        return description;
    }

    /**
     * The boolean getter is named getExternalPage rather than isExternalPage; an unset value reads
     * false.
     */
    public boolean getExternalPage() {
        return externalPage;
    }

    public Integer getPageCode() {
        return pageCode;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExternalPage(boolean externalPage) {
        this.externalPage = externalPage;
    }

    public void setPageCode(Integer pageCode) {
        this.pageCode = pageCode;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }
}
