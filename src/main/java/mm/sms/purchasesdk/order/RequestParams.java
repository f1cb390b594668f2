package mm.sms.purchasesdk.order;

import java.util.ArrayList;
import java.util.HashMap;

import mm.sms.purchasesdk.ui.DialogStyle;

public final class RequestParams {
	private ArrayList items;
	private HashMap paramMap;
	
	/**
	 * Returns null until putParam accepts a key; getItems likewise stays null until addItem
	 * receives a non-empty code.
	 */
	public final HashMap getParamMap() {
		return this.paramMap;
	}

	public final void addItem(String payCode) {
		// Null and empty codes are dropped. Duplicates are kept in the order they are added.
		if (payCode != null && payCode.length() != 0) {
			if (items == null) {
				items = new ArrayList();
			}

			items.add(payCode);
		}
	}

	public final void putParam(final String key, final DialogStyle style) {
		if (key != null && style != null) {
			// Keys made only of whitespace are rejected, but an accepted key is stored untrimmed,
			// so " a" and "a" become two entries.
			if (key.trim().length() != 0) {
				if (paramMap == null) {
					paramMap = new HashMap();
				}
				paramMap.put(key, style);
			}
		}
	}

	public final ArrayList getItems() {
		return this.items;
	}
}
