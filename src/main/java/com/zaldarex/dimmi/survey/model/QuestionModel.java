/*
 * A survey question with its label, hint and type; label and hint have no setters here.
 */
package com.zaldarex.dimmi.survey.model;

import com.zaldarex.dimmi.model.AbstractEntity;

/**
 * One survey question; its type decides which question view shows it.
 */
public class QuestionModel extends AbstractEntity {

    /**
     * The four kinds of question view a survey can use.
     */
    public enum Type {
        GRADE, TEXT_AREA, BOOLEAN, TEXT
    }

    private String label;
    private String hint;
    private Type type;

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
