/*
 * Holds one shared LicenseApp, created when the class loads.
 */
package com.nordelor.scan.tasks;

import com.nordelor.license.LicenseApp;

public class InitSystemTask {

	public static LicenseApp licenseApp = new LicenseApp();
}
