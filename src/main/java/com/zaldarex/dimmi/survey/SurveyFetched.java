package com.zaldarex.dimmi.survey;

/**
 *  Posted as an EventBus message.
 *  Occurs when the SurveyApi has fetched the available survey IDs.
 */
public class SurveyFetched {

}
