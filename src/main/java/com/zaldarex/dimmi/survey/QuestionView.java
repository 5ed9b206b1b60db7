/*
 * Contract for a single survey question widget: it holds its QuestionModel, exposes its Android
 * view and builds an AnswerModel from the user's input.
 */
package com.zaldarex.dimmi.survey;

import android.view.View;

import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.QuestionModel;

public interface QuestionView {

    public View getView();

    public QuestionModel getQuestion();

    public void setQuestion(QuestionModel question);

    public AnswerModel getAnswer();
}
