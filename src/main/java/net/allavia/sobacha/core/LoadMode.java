/*
 * Lists the load steps that SobaChaApplication.applyLoadMode chooses between.
 */
package net.allavia.sobacha.core;

public enum LoadMode {
	LOAD_ONCE, ONLY_TOKEN, ONLY_MUTE, ONLY_STREAM, FORCE_ALL;
}
