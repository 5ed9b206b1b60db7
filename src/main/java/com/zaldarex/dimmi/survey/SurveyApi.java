/*
 * Runs the survey HTTP calls on AsyncTask threads: fetching one survey by id, posting a set of
 * answers, and fetching the list of available survey ids. Each one parses or builds JSON in
 * doInBackground and then posts its outcome on the main thread through EventBus as
 * GetSurveyApiResult, SaveSurveyApiResult or SurveyFetched. JSON and IO failures are turned into a
 * null survey, a false result, or no event at all. The user token and device id passed to the
 * constructor are read back through the SessionBaseApi getters for request headers.
 */
package com.zaldarex.dimmi.survey;

import android.content.Context;
import android.os.AsyncTask;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.survey.model.AnswerModel;
import com.zaldarex.dimmi.survey.model.QuestionModel;
import com.zaldarex.dimmi.survey.model.SurveyModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyApi extends SessionBaseApi {

    public SurveyApi(String userToken, String deviceId) {
        super(userToken, deviceId);
    }

    /**
     * Sends a GET request to the survey endpoint with the id appended as a path segment. Only the
     * App-Version header is added; no token or device id is sent.
     */
    public void getSurvey(String id) {

        AsyncTask<String, Void, SurveyModel> task = new AsyncTask<String, Void, SurveyModel>() {

            @Override
            protected SurveyModel doInBackground(String... params) {
                String id = params[0];
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(ApiEndpoints.getSurvey() + "/" + id);
                httpGet.addHeader("App-Version", BuildConfig.VERSION_NAME);

                SurveyModel model;
                try {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseBody = httpclient.execute(httpGet, responseHandler);
                    // The response is expected to be shaped like {"content": {...survey fields...,
                    // "questions": [...]}}.
                    JSONObject jContent = new JSONObject(responseBody).getJSONObject("content");

                    JSONArray jQuestions = jContent.getJSONArray("questions");
                    // The questions are taken out before the survey is mapped, so fromJson handles
                    // only the survey's own fields. The questions are mapped one by one below and
                    // attached with setQuestions.
                    jContent.remove("questions");

                    model = fromJson(jContent.toString(), SurveyModel.class);
                    ArrayList<QuestionModel> questions = new ArrayList<>();
                    for (int i=0; i<jQuestions.length(); i++) {
                        QuestionModel question = fromJson(jQuestions.getString(i), QuestionModel.class);
                        // The type is set from the raw "type" string, replacing whatever fromJson
                        // assigned. Unknown strings become null, and SurveyActivity skips those
                        // questions.
                        question.setType(stringToType(jQuestions.getJSONObject(i).getString("type")));
                        questions.add(question);
                    }
                    model.setQuestions(questions);
                }
                catch (JSONException exc) {
                    model = null;
                }
                catch (IOException exc) {
                    model = null;
                }

                return model;
            }

            @Override
            protected void onPostExecute(SurveyModel survey) {
                // Runs on the main thread; a null survey is how subscribers learn that the fetch
                // failed.
                GetSurveyApiResult result = new GetSurveyApiResult(survey);
                EventBus.getDefault().post(result);
            }
        };

        task.execute(id);
    }

    /**
     * Posts all answers in a single request, with Authorization (the user token), Device-Id and a
     * UTF-8 JSON body.
     */
    public void sendAnswers(final String surveyId, final Collection<AnswerModel> answers) {

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ApiEndpoints.getSurvey());
                httpPost.addHeader("Authorization", getUserToken());
                httpPost.addHeader("Device-Id", getDeviceId());
                httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
                httpPost.addHeader("App-Version", BuildConfig.VERSION_NAME);

                Boolean b;
                try {
                    JSONObject body = new JSONObject();
                    JSONArray jAnswers = new JSONArray();
                    // The body is built as {"survey_id": id, "survey_answers":
                    // [{"question_api_id", "answer", "complement"}, ...]}. With org.json, putting
                    // a null value removes the key, so a null complement is simply left out of
                    // that answer.
                    for (AnswerModel answer : answers) {
                        JSONObject jAnswer = new JSONObject();
                        jAnswer.put("question_api_id", answer.getQuestion().getApiId());
                        jAnswer.put("answer", answer.getAnswer());
                        jAnswer.put("complement", answer.getComplement());
                        jAnswers.put(jAnswer);
                    }
                    body.put("survey_id", surveyId);
                    body.put("survey_answers", jAnswers);

                    // Encodes the body as UTF-8 bytes, matching the charset declared in the
                    // Content-Type header.
                    ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes("UTF-8"));
                    httpPost.setEntity(entity);

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // The response body is ignored. Success means only that no exception was
                    // thrown, that is, the status was below 300.
                    httpclient.execute(httpPost, responseHandler);
                    b = true;
                }
                catch (JSONException exc) {
                    b = false;
                }
                catch (IOException exc) {
                    b = false;
                }

                return b;

            }

            @Override
            protected void onPostExecute(Boolean result) {
                EventBus.getDefault().post(new SaveSurveyApiResult(result));
            }
        };

        // No parameters are passed; surveyId and answers reach the task through the final captured
        // arguments.
        task.execute();
    }

    /**
     * Fetches the ids of the surveys now available and mirrors them into the local surveys table.
     * Only Device-Id and App-Version headers are sent, and "content" is expected to be a JSON
     * array of id strings.
     */
    public void getAvailableSurveys(final Context context) {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(ApiEndpoints.getAvailableSurvey());
                httpGet.addHeader("Device-Id", getDeviceId());
                httpGet.addHeader("App-Version", BuildConfig.VERSION_NAME);

                ArrayList<String> list;

                try {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseBody = httpclient.execute(httpGet, responseHandler);
                    JSONArray jSurveys = new JSONObject(responseBody).getJSONArray("content");

                    list = new ArrayList<>();
                    for (int i=0; i<jSurveys.length(); i++) {
                        list.add(jSurveys.getString(i));
                    }
                }
                catch (JSONException exc) {
                    list = null;
                }
                catch (IOException exc) {
                    list = null;
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                // On failure the local table is left as it was and no event is posted. On success
                // the table is wiped and refilled, so it holds exactly the ids the server
                // returned; a repeated id still ends up in a single row because persist updates
                // rows that already exist.
                if (result != null) {
                    SurveyDAO dao = new SurveyDAO(context);
                    dao.wipeOut();
                    for (String surveyId : result) {
                        dao.persist(surveyId);
                    }
                    // Posted only after the table has been rewritten, so subscribers that read
                    // SurveyDAO will see the new ids.
                    EventBus.getDefault().post(new SurveyFetched());
                }
            }
        };

        task.execute();

    }

    /**
     * Needs an exact lower-case match: "textarea" maps to TEXT_AREA, while "TextArea" or any other
     * string returns null.
     */
    private QuestionModel.Type stringToType(String type) {

        return "grade".equals(type) ? QuestionModel.Type.GRADE
                : "textarea".equals(type) ? QuestionModel.Type.TEXT_AREA
                : "boolean".equals(type) ? QuestionModel.Type.BOOLEAN
                : "text".equals(type) ? QuestionModel.Type.TEXT
                : null;
    }
}
