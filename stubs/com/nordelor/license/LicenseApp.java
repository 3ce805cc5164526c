package com.nordelor.license;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the licence client, which is not part of this project. It grants nothing: the
 * licence's params are always empty, so every licensed module stays refused.
 */
public class LicenseApp {

	public LicenseLic getLicenseLic() {
		return new LicenseLic();
	}

	public static class LicenseLic {

		public Map<String, String> getParams() {
			return Collections.emptyMap();
		}
	}
}
