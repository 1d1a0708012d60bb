package net.allavia.sobacha.preference.key;

/**
 * A setting in "sobacha_prefs": its key, its default value and the type it is stored as.
 */
public interface PreferenceDef {
	enum Type {
		STRING, INTEGER, LONG, BOOLEAN
	}

	String getKey();

	Object getDefaultValue();

	Type getType();
}
