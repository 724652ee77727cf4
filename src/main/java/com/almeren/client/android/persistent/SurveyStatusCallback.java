package com.almeren.client.android.persistent;

/**
 * Told the outcome of a survey check: true when the user has an active survey.
 */
public interface SurveyStatusCallback {

	void onSurveyStatusUpdate(boolean hasActiveSurvey);
}
