package com.ibm.j9.jce.provider;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the provider, read from the messages.properties bundle beside this class.
 */
final class Msg {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.j9.jce.provider.messages"); //$NON-NLS-1$

	static String getString(String key) {
		return bundle.getString(key);
	}

	/**
	 * The argument fills the {0} of the message.
	 */
	static String getString(String key, Object arg) {
		return MessageFormat.format(getString(key), new Object[] {arg});
	}
}
