/*
 * Pairs a question with the answer given to it and an optional complement, all as plain settable
 * properties with no checks.
 */
package com.zaldarex.dimmi.survey.model;

/**
 * The answer given to one question, with the optional complement text.
 */
public class AnswerModel {

    private QuestionModel question;
    /**
     * Held as text for every question type, grade and boolean included.
     */
    private String answer;
    private String complement;

    public QuestionModel getQuestion() {
        return question;
    }

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }
}
