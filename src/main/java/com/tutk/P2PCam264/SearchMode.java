package com.tutk.P2PCam264;

/**
 * How LanSearch searches: once, or until the selected device is found.
 */
public enum SearchMode {
	SHORT_SEARCH, LONG_SEARCH
}
