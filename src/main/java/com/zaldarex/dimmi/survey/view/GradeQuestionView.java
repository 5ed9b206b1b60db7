/*
 * Shows a grade picker of radio buttons labelled from 10 down to 1, split over two rows inside a
 * RadioGroup, plus a comment field shown for grades below 10. A RadioGroup only manages its direct
 * RadioButton children, so with nested rows the click listener clears every button before checking
 * the clicked one. createView labels the buttons and preselects the first. setQuestion is what
 * caches mComplement, so it must run before getAnswer or any click. The iterator yields the
 * buttons row by row, and getAnswer uses it to find the checked grade.
 */
package com.zaldarex.dimmi.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.survey.QuestionView;
import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.QuestionModel;

import java.util.Iterator;
import java.util.LinkedList;

public class GradeQuestionView extends LinearLayout implements QuestionView, Iterable<RadioButton> {

    private QuestionModel question;
    private EditText mComplement;

    public GradeQuestionView(Context context) {
        super(context);
        this.createView();
    }

    public GradeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.createView();
    }

    /**
     * The radio group's first two children must be LinearLayout rows that hold only RadioButtons;
     * any other child fails the cast.
     */
    private void clearChecked() {
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);

        LinearLayout firstRow = (LinearLayout) radioGroup.getChildAt(0);
        for (int i = 0; i < firstRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) firstRow.getChildAt(i);
            button.setChecked(false);
        }

        LinearLayout secondRow = (LinearLayout) radioGroup.getChildAt(1);
        for (int i = 0; i < secondRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) secondRow.getChildAt(i);
            button.setChecked(false);
        }
    }

    private void createView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        layoutInflater.inflate(R.layout.view_grade_question, this);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearChecked();
                RadioButton button = (RadioButton) view;
                button.setChecked(true);

                // Integer.valueOf parses the label that createView set, so clicking "7" shows the
                // complement and clicking "10" hides it.
                if (Integer.valueOf(button.getText().toString()) < 10) {
                    mComplement.setVisibility(View.VISIBLE);
                } else {
                    mComplement.setVisibility(View.GONE);
                }
            }
        };

        // Labels count down from 10 across both rows; for example, with five buttons per row the
        // first row reads 10 to 6 and the second 5 to 1.
        int grade = 10;

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);

        LinearLayout firstRow = (LinearLayout) radioGroup.getChildAt(0);

        // The first button is labelled 10, so the default answer is the top grade, which
        // AnswerValidator accepts without a complement; setChecked does not trigger the listener,
        // so the complement keeps its layout visibility.
        RadioButton firstButton = (RadioButton) firstRow.getChildAt(0);
        firstButton.setChecked(true);

        for (int i = 0; i < firstRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) firstRow.getChildAt(i);
            button.setOnClickListener(listener);
            button.setText(String.valueOf(grade--));
        }

        LinearLayout secondRow = (LinearLayout) radioGroup.getChildAt(1);
        for (int i = 0; i < secondRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) secondRow.getChildAt(i);
            button.setOnClickListener(listener);
            button.setText(String.valueOf(grade--));
        }
    }

    @Override
    public void setQuestion(QuestionModel newQuestion) {
        question = newQuestion;

        TextView questionLabel = (TextView) findViewById(R.id.question_label);
        questionLabel.setText(question.getLabel());

        // mComplement is assigned only here, and both the click listener and getAnswer dereference
        // it.
        mComplement = (EditText) findViewById(R.id.complement);
        mComplement.setHint(question.getHint());
    }

    @Override
    public QuestionModel getQuestion() {
        return question;
    }

    @Override
    public AnswerModel getAnswer() {
        AnswerModel result = new AnswerModel();

        result.setQuestion(question);

        // The listener keeps at most one button checked; if none is checked, setAnswer is never
        // called.
        for (RadioButton b : this) {
            if (b.isChecked()) {
                result.setAnswer(String.valueOf(b.getText()));
            }
        }

        result.setComplement(mComplement.getText().toString());

        return result;
    }

    @Override
    public Iterator<RadioButton> iterator() {
        LinkedList<RadioButton> result = new LinkedList<RadioButton>();

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);

        LinearLayout firstRow = (LinearLayout) radioGroup.getChildAt(0);
        for (int i = 0; i < firstRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) firstRow.getChildAt(i);
            result.add(button);
        }

        LinearLayout secondRow = (LinearLayout) radioGroup.getChildAt(1);
        for (int i = 0; i < secondRow.getChildCount(); i++) {
            RadioButton button = (RadioButton) secondRow.getChildAt(i);
            result.add(button);
        }

        return result.iterator();
    }

    @Override
    public View getView() {
        return this;
    }

}
