/*
 * Shows one survey, loaded by id, and sends the user's answers. onCreate reads the id, builds a
 * SurveyApi from the stored user token and device id, registers on EventBus and requests the
 * survey. onSurveyReceived then builds one QuestionView per question. save checks each answer and
 * posts them all; onSurveySaved deletes the local survey id and opens the finished screen, and
 * when that screen returns, this activity closes. The mSavingResult flag and the progress bar
 * together track the single request in flight.
 */
package com.zaldarex.dimmi.survey;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.AnswerValidator;
import com.zaldarex.dimmi.survey.model.QuestionModel;
import com.zaldarex.dimmi.survey.model.SurveyModel;
import com.zaldarex.dimmi.survey.view.BooleanQuestionView;
import com.zaldarex.dimmi.survey.view.GradeQuestionView;
import com.zaldarex.dimmi.survey.view.TextAreaQuestionView;
import com.zaldarex.dimmi.survey.view.TextQuestionView;
import com.zaldarex.dimmi.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SurveyActivity extends AppCompatActivity {

    /**
     * Set as this activity's result code once the answers are saved, so the activity that started
     * it can tell that the survey was completed.
     */
    public static final int SURVEY_ACTIVITY_RESULT = 500;
    public static final int SURVEY_ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Intent extra key holding the survey id as a String; it is read once in onCreate and used for
     * the fetch, the send and the local delete.
     */
    public static final String EXTRA_SURVEY_ID = "surveyId";


    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * True from the moment save starts until onSurveySaved or a validation error clears it; while
     * it is true, save does nothing, so only one send runs at a time.
     */
    private boolean mSavingResult;
    private SurveyModel mSurvey;
    /**
     * Kept in survey question order; save builds its answer list by walking this list.
     */
    private List<QuestionView> mQuestionViews;
    private String mSurveyId;
    private SurveyApi mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mSurveyId = intent.getStringExtra(EXTRA_SURVEY_ID);

        mQuestionViews = new ArrayList<>();
        // setIsSaving(false) also hides the progress bar, so setIsLoading(true) has to come after
        // it for the bar to show while the survey loads.
        setIsSaving(false);
        setIsLoading(true);

        makeApi();
        // Registers for both GetSurveyApiResult and SaveSurveyApiResult, which SurveyApi posts on
        // the main thread when each request ends.
        EventBus.getDefault().register(this);
        requestSurveyData();
    }

    /**
     * Expects UserDAO to hold a logged-in user. The token is later sent as the Authorization
     * header when the answers are posted.
     */
    private void makeApi() {
        UserDAO dao = new UserDAO(this);
        UserModel user = dao.findUser();

        String userToken = user.getToken();
        String deviceId = Utility.getDeviceId(this);

        mApi = new SurveyApi(userToken, deviceId);
    }

    public void requestSurveyData() {
        mApi.getSurvey(mSurveyId);
    }

    /**
     * Registration lives between onCreate and onDestroy, so results delivered while stopped are
     * still received.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The survey is null on failure; the screen then says so and closes, keeping the survey stored.
     */
    @Subscribe
    public void onSurveyReceived(GetSurveyApiResult result) {
        mSurvey = result.get();
        if (mSurvey == null) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Safe to reach with a null survey, because createSurveyUI returns without doing anything
        // in that case.
        createSurveyUI();
        setIsLoading(false);
    }

    /**
     * Only answers the server took delete the survey and open the finished screen; otherwise they
     * stay on screen to be sent again.
     */
    @Subscribe
    public void onSurveySaved(SaveSurveyApiResult result) {
        setIsSaving(false);
        if (result.get()) {
            // The result is set before the finished screen opens, so it is already in place when
            // onActivityResult finishes this activity.
            setResult(SURVEY_ACTIVITY_RESULT);
            SurveyDAO dao = new SurveyDAO(this);
            // Removes this survey id from the local surveys table once the server has accepted the
            // answers.
            dao.delete(mSurveyId);
            Intent intent = new Intent(this, SurveyFinishedActivity.class);
            // Request code 0; when SurveyFinishedActivity closes, onActivityResult is called and
            // ends this activity.
            startActivityForResult(intent, 0);
        } else {
            Snackbar.make(mProgressBar, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The question type must be one of the four handled cases; createSurveyUI leaves out the
     * questions of other types.
     */
    private QuestionView makeQuestionView(QuestionModel question) {
        QuestionView result = null;
        switch (question.getType()) {
            case GRADE:
                result = new GradeQuestionView(this);
                break;
            case TEXT_AREA:
                result = new TextAreaQuestionView(this);
                break;
            case BOOLEAN:
                result = new BooleanQuestionView(this);
                break;
            case TEXT:
                result = new TextQuestionView(this);
                break;
            default:
                break;
        }

        result.setQuestion(question);
        // Each question view fills the width of the survey layout, and its height follows its
        // content.
        result.getView().setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT ));
        return result;
    }

    private void createSurveyUI() {
        if (mSurvey != null) {
            LinearLayout surveyLayout = (LinearLayout)findViewById(R.id.survey_layout);
            // Clearing the list keeps mQuestionViews matching exactly the questions built for the
            // current survey.
            mQuestionViews.clear();
            for (QuestionModel question : mSurvey) {
                // A null type means SurveyApi.stringToType did not recognise the server's type
                // string. Such a question gets no view, and save collects no answer for it.
                if (question.getType() == null)
                    continue;
                QuestionView qv = makeQuestionView(question);
                mQuestionViews.add(qv);
                surveyLayout.addView(qv.getView());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save action starts validation and sending; the event is still passed to super
        // afterwards.
        if (item.getItemId() == R.id.action_save) {
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message anchored to the invalid question's view, then clears the saving state so
     * the user can fix the answer and press save again.
     */
    public void setError(QuestionView qv) {
        Snackbar.make(qv.getView(), R.string.all_fields_must_be_filled_in, Snackbar.LENGTH_SHORT)
                .show();
        setIsSaving(false);
    }

    public void save() {

        // Ignores repeated presses while a send is still pending.
        if (!mSavingResult) {
            setIsSaving(true);

            ArrayList<AnswerModel> answers = new ArrayList<>(mQuestionViews.size());
            for (QuestionView qv : mQuestionViews) {
                AnswerModel answer = qv.getAnswer();

                // Stops at the first invalid answer, and nothing is sent. For example, with three
                // questions and the second left empty, the snackbar points at the second question
                // and no request is made.
                if (!AnswerValidator.isValid(answer, qv.getQuestion().getType())) {
                    setError(qv);
                    return;
                }

                answers.add(answer);
            }

            // The request runs asynchronously; onSurveySaved moves on once it has its result.
            mApi.sendAnswers(mSurveyId, answers);
        }
    }

    /**
     * Ties the progress bar's visibility to the saving flag, so the bar shows for the whole time a
     * send is pending.
     */
    private void setIsSaving(boolean isSaving) {
        mSavingResult = isSaving;
        setIsLoading(isSaving);
    }

    private void setIsLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only activity started for a result here is SurveyFinishedActivity, so any return
        // from it, whatever its codes, closes the survey screen.
        finish();
    }
}
