/*
 * Shows a question label above a free-text field and reports the typed text as the answer. Each
 * constructor inflates the layout directly into this view. setQuestion fills the label and the
 * field's hint and keeps the question, and getAnswer reads the field's text at the moment it is
 * called. No complement is set, which matches AnswerValidator's text-area check, since that check
 * looks only at the answer.
 */
package com.zaldarex.dimmi.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.survey.QuestionView;
import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.QuestionModel;

public class TextAreaQuestionView extends LinearLayout implements QuestionView
{
    private static final String LOG_TAG = TextAreaQuestionView.class.getSimpleName();

    private QuestionModel question;

    public TextAreaQuestionView(Context context)
    {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_text_area_question, this);
    }

    public TextAreaQuestionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_text_area_question, this);
    }

    @Override
    public void setQuestion(QuestionModel newQuestion)
    {
        question = newQuestion;

        TextView questionLabel = (TextView) findViewById(R.id.question_label);
        questionLabel.setText(question.getLabel());

        EditText answerEdit = (EditText) findViewById(R.id.answer_edit);
        // The hint is only shown as placeholder text, so it never comes back from getText as part
        // of the answer.
        answerEdit.setHint(question.getHint());
    }

    @Override
    public QuestionModel getQuestion()
    {
        return question;
    }

    @Override
    public AnswerModel getAnswer()
    {
        AnswerModel result = new AnswerModel();

        // If setQuestion has not run yet, the answer carries a null question.
        result.setQuestion(question);

        EditText answerEdit = (EditText) findViewById(R.id.answer_edit);
        // An untouched field yields an empty string, which AnswerValidator rejects for this type.
        result.setAnswer(answerEdit.getText().toString());

        return result;
    }

    @Override
    public View getView()
    {
        return this;
    }

}
