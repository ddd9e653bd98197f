package app.samples;

/**
 * Which build this is: every language's samples, or a single language's, sold by topic.
 */
public enum AppType {
    Universal,
    SingleLanguage
}
