/*
 * Event that carries the survey loaded by SurveyApi.getSurvey; survey is null when the request or
 * parsing failed.
 */
package com.zaldarex.dimmi.survey;

import com.zaldarex.dimmi.survey.model.SurveyModel;

public class GetSurveyApiResult {

    public final SurveyModel survey;


    public GetSurveyApiResult(SurveyModel survey) {
        this.survey = survey;
    }

    public SurveyModel get() {
        return survey;
    }
}
