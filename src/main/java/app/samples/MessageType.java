/*
 * Dialog kinds for App.showMessage; Question adds yes and no.
 */
package app.samples;

public enum MessageType {
    Question
}
