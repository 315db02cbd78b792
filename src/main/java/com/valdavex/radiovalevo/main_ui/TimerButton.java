/*
 * Declares an empty public class in the main UI package with no members.
 */
package com.valdavex.radiovalevo.main_ui;

public class TimerButton {
}
