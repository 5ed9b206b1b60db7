/*
 * Shows a question label with a single text input and builds an AnswerModel from whatever has been
 * typed. The layout is inflated in both constructors; setQuestion stores the question and sets the
 * label and hint, and it must run before getAnswer so the answer references its question. Only the
 * answer text is filled in, and AnswerValidator's text check needs it to be non-empty.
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

public class TextQuestionView extends LinearLayout implements QuestionView {

    private static final String LOG_TAG = TextQuestionView.class.getSimpleName();

    private QuestionModel question;

    public TextQuestionView(Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Both constructors inflate this layout into the view, so the question_label and
        // answer_edit lookups in the later methods find their children.
        layoutInflater.inflate(R.layout.view_text_question, this);
    }

    public TextQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_text_question, this);
    }

    @Override
    public void setQuestion(QuestionModel newQuestion) {
        question = newQuestion;

        TextView questionLabel = (TextView) findViewById(R.id.question_label);
        questionLabel.setText(question.getLabel());

        EditText answerEdit = (EditText) findViewById(R.id.answer_edit);
        answerEdit.setHint(question.getHint());
    }

    @Override
    public QuestionModel getQuestion() {
        return question;
    }

    @Override
    public AnswerModel getAnswer() {
        AnswerModel result = new AnswerModel();

        result.setQuestion(question);

        EditText answerEdit = (EditText) findViewById(R.id.answer_edit);
        // The text is read fresh on every call; an empty field gives "", which fails validation.
        result.setAnswer(answerEdit.getText().toString());

        return result;
    }

    @Override
    public View getView() {
        return this;
    }

}
