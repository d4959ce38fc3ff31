package com.renvavia.kpcontroler.configuration.dataparse;

/**
 * File chooser filter for keytool (keystore) files
 */
public class KeytoolFileFilter extends KPFileFilter {

	public KeytoolFileFilter() {
		super(".ktl", "only Keytool files (.ktl)");
	}
}
