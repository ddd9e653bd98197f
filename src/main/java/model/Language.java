package model;

/**
 * A row of the language table: its id, as ProductCatalog numbers the languages, and the link of
 * its discussion page, stored percent-encoded.
 */
public class Language {
    public final int id;
    public final String discussionLink;

    public Language(int id, String discussionLink) {
        this.id = id;
        this.discussionLink = discussionLink;
    }
}
