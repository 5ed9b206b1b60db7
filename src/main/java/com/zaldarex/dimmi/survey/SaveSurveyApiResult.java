/*
 * Event that reports whether SurveyApi.sendAnswers got a successful HTTP response.
 */
package com.zaldarex.dimmi.survey;

public class SaveSurveyApiResult {

    private final boolean result;

    public SaveSurveyApiResult(boolean result) {
        this.result = result;
    }

    public boolean get() {
        return result;
    }
}
