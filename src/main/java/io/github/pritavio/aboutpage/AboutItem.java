package io.github.pritavio.aboutpage;

/**
 * One of the maker's other apps: its title and the URL its row opens.
 */
public class AboutItem {
    String mTitle;
    String mUrl;

    public AboutItem(String title, String url) {
        mTitle = title;
        mUrl = url;
    }
}
