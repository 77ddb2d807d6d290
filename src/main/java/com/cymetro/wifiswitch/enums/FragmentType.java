/*
 * Three fragment kinds, GUIDE, SHOW and CONFIG, as enum constants.
 */
package com.cymetro.wifiswitch.enums;

public enum FragmentType {
	GUIDE,
	SHOW,
	CONFIG
}
