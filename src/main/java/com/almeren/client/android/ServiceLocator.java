package com.almeren.client.android;

/**
 * Locates service implementations by their class.
 */
interface ServiceLocator
{
	/**
	 * Returns how many services this locator holds.
	 */
	int getCount();

	<T> T getService(Class<T> clazz) throws ClientException;
}
