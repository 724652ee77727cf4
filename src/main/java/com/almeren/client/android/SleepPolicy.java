package com.almeren.client.android;

/**
 * Chooses which high frequency window AgentConfig.getHighFrequencyWindow gives.
 */
enum SleepPolicy {
	DEFAULT, CONSERVATIVE, PRECISE
}
