/*
 * Kinds of screen the app can show, sent in show-fragment Bundles.
 */
package app.ui;

public enum ScreenType
{
    WELCOME_MESSAGE,
    GROUPLIST,
    GROUP,
    PILOT_DETAIL
}
