package com.fentafen.athome.data;

/**
 * Singleton holding global objects: the application settings and the tax return data.
 */
public class TaxPrepMobileObjects {
	
    private int currentStep = 3;
    private TaxData previousReturn;

    // The current tax return data 
	private TaxData currentReturn;

	private ApplicationSettings settings;

	private static TaxPrepMobileObjects instance = null;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private TaxPrepMobileObjects() {
		super();
	}

	/**
	 * Get the instance object.  If null, we will create new.
	 */
	public static synchronized TaxPrepMobileObjects getInstance() {
		if (instance == null) {
			instance = new TaxPrepMobileObjects();
		}
		return instance;
	}

	public void clearCurrentReturn() {
		setCurrentReturn(null);
	}

	/**
	 * Returns null until setSettings is called.
	 */
	public ApplicationSettings getSettings() {
		return settings;
	}

	public void setSettings(ApplicationSettings settings) {
		this.settings = settings;
	}

	public void setCurrentReturn(TaxData currentReturn) {
		this.currentReturn = currentReturn;
		// Setting a new current return always drops the previous one, so clearCurrentReturn clears
		// both.
		this.previousReturn = null;
	}
}
