/*
 * Shows a yes/no question as two radio buttons, with a comment field that is visible only while
 * "no" is chosen, and turns the current state into an AnswerModel. Both constructors run
 * createView, which inflates the layout, caches the widgets and preselects yes. setQuestion must
 * be called before getAnswer so the label, hint and question reference are set. Yes is encoded as
 * "1" and no as "0", and "1" is the value AnswerValidator accepts without a complement.
 */
package com.zaldarex.dimmi.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.survey.QuestionView;
import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.QuestionModel;

public class BooleanQuestionView extends LinearLayout implements QuestionView
{

    private QuestionModel question;
    private RadioButton mYes;
    private RadioButton mNo;
    private EditText mComplement;

    public BooleanQuestionView(Context context)
    {
        super(context);

        this.createView();
    }

    public BooleanQuestionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.createView();
    }

    private void createView()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        layoutInflater.inflate(R.layout.view_boolean_question, this);

        mYes = (RadioButton) findViewById(R.id.yes);
        mNo = (RadioButton) findViewById(R.id.no);
        mComplement = (EditText) findViewById(R.id.complement);

        // One listener serves both buttons: a click on no reveals the complement field, and a
        // click on any other view (here only yes) hides it.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.equals(mNo))
                {
                    mComplement.setVisibility(View.VISIBLE);
                } else
                {
                    mComplement.setVisibility(View.GONE);
                }
            }
        };

        mYes.setOnClickListener(listener);
        mNo.setOnClickListener(listener);
        // setChecked does not fire the click listener, so the complement field keeps whatever
        // visibility the layout gives it until the user clicks.
        mYes.setChecked(true);
    }

    @Override
    public void setQuestion(QuestionModel newQuestion)
    {
        question = newQuestion;

        TextView questionLabel = (TextView) findViewById(R.id.question_label);
        questionLabel.setText(question.getLabel());

        // Looks up the same complement field that is already cached in mComplement.
        EditText complement = (EditText) findViewById(R.id.complement);
        complement.setHint(question.getHint());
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

        result.setQuestion(question);

        if (mYes.isChecked())
        {
            result.setAnswer("1");
        } else
        {
            result.setAnswer("0");
        }

        // The complement text is sent even when yes is checked and the field is hidden, so text
        // typed before switching back to yes is still reported.
        result.setComplement(mComplement.getText().toString());

        return result;
    }

    @Override
    public View getView()
    {
        return this;
    }

}
