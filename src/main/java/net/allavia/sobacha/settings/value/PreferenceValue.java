package net.allavia.sobacha.settings.value;

/**
 * What the camera key does, by its place in this list (the values of pref_general's camera_button).
 */
public enum PreferenceValue {
	CAMERA_BUTTON, NOTHING
}
