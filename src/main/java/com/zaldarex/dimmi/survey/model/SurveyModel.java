package com.zaldarex.dimmi.survey.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A survey of the store; iterating over it walks its questions in order.
 */
public class SurveyModel implements Iterable<QuestionModel> {

    private ArrayList<QuestionModel> questions = new ArrayList<>();

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    @Override
    public Iterator<QuestionModel> iterator() {
        return questions.iterator();
    }
}
