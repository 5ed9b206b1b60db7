/*
 * Tests the survey flow against the test server with a registered session. The flow runs from the
 * dashboard card through answering, sending and the finished screen, and then back to the
 * dashboard. The helpers open a survey and wait for its four question views, send through the save
 * menu item, and assert a refusal by its snackbar with no screen started. Further cases cover the
 * answer rules, a survey id the server does not know, a question type the app cannot show, and a
 * survey that arrives before the screen is started.
 */
package com.zaldarex.dimmi.survey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.RegisteredSession;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.survey.view.GradeQuestionView;
import com.zaldarex.dimmi.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StoreServer;

import static android.os.Looper.getMainLooper;
import static com.zaldarex.dimmi.dashboard.RegisteredSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyActivityTest extends AppTestCase {

    /** Opens the survey and returns its four question views (grade, text area, yes/no, text). */
    private static View[] openSurvey(Intent intent) {
        // Questions are loaded from the server after creation, so the test waits until all four
        // views are in the layout.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        ViewGroup layout = survey.findViewById(R.id.survey_layout);
        waitFor(() -> layout.getChildCount() == 4);
        return new View[]{layout.getChildAt(0), layout.getChildAt(1), layout.getChildAt(2), layout.getChildAt(3)};
    }

    private static void type(View question, int field, String text) {
        ((EditText) question.findViewById(field)).setText(text);
    }

    /** Taps save and waits for the server's reply. */
    private static SurveyActivity send(View[] questions) {
        // A question view's context is its SurveyActivity, so the screen is found without being
        // passed in.
        SurveyActivity survey = (SurveyActivity) questions[0].getContext();
        shadowOf(survey).clickMenuItem(R.id.action_save);
        // The progress bar hiding again marks the end of the send request.
        waitFor(() -> survey.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return survey;
    }

    /** Sending shows the fill-in message and opens nothing. */
    private static void refused(View[] questions) {
        refused(questions, R.string.all_fields_must_be_filled_in);
    }

    private static void refused(View[] questions, int message) {
        SurveyActivity survey = send(questions);
        // Idling lets the snackbar be added to the window before it is looked up.
        shadowOf(getMainLooper()).idle();
        TextView snackbar = survey.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(survey.getString(message), snackbar.getText().toString());
        assertNull(nextStarted(survey));
    }

    @Test
    public void answeringTheDashboardSurveySendsItAndHidesTheCard() throws Exception {
        startServer();
        UserModel user = RegisteredSession.open();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View card = dashboard.findViewById(R.id.surveys);
        // The card only becomes visible once the dashboard has loaded the surveys, and then it
        // reports one survey from the store.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(dashboard.getString(R.string.notification_from_the_store, 1),
                text(card, R.id.notification_edit_text));

        card.performClick();
        Intent open = nextStarted(dashboard);
        View[] questions = openSurvey(open);
        assertEquals("Que nota você dá ao atendimento?", text(questions[0], R.id.question_label));
        // Only the two text answers are filled; the grade and yes/no questions are left as opened,
        // and the send is still accepted.
        type(questions[1], R.id.answer_edit, "Mais café na espera");
        type(questions[3], R.id.answer_edit, "Carlos");
        SurveyActivity survey = send(questions);
        Intent finishedIntent = nextStarted(survey);
        assertEquals(SurveyFinishedActivity.class.getName(), finishedIntent.getComponent().getClassName());

        Activity finished = Robolectric.buildActivity(SurveyFinishedActivity.class, finishedIntent).setup().get();
        // After 1500 ms the finished screen closes itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(finished.isFinishing());
        // Results are handed back by hand, the way they would flow back after each screen closes:
        // the finished screen's result closes the survey, and the survey's result hides the
        // dashboard card.
        shadowOf(survey).receiveResult(finishedIntent, Activity.RESULT_CANCELED, null);
        assertTrue(survey.isFinishing());
        shadowOf(dashboard).receiveResult(open, SurveyActivity.SURVEY_ACTIVITY_RESULT, null);
        assertEquals(View.GONE, card.getVisibility());

        // The server no longer offers the answered survey: a fetch empties the stored list.
        SurveyDAO dao = new SurveyDAO(dashboard);
        // Survey "1" is stored again so the fetch has something to remove; the server no longer
        // lists it, so the count drops to 0.
        dao.persist("1");
        new SurveyApi(user.getToken(), Utility.getDeviceId(dashboard)).getAvailableSurveys(dashboard);
        waitFor(() -> dao.getSurveyCount() == 0);
    }

    @Test
    public void incompleteAnswersAreRefused() throws Exception {
        startServer();
        RegisteredSession.open();
        View[] questions = openSurvey(new Intent().putExtra(SurveyActivity.EXTRA_SURVEY_ID, "1"));
        type(questions[1], R.id.answer_edit, "Mais café na espera");
        type(questions[3], R.id.answer_edit, "Carlos");

        // GradeQuestionView is iterated as its radio buttons; picking the one labelled "7" shows a
        // complement field that must then be filled.
        for (RadioButton grade : (GradeQuestionView) questions[0])
            if ("7".contentEquals(grade.getText()))
                grade.performClick();
        assertEquals(View.VISIBLE, questions[0].findViewById(R.id.complement).getVisibility());
        refused(questions);
        type(questions[0], R.id.complement, "Demorou");

        // Answering "no" also shows a complement field that is required before sending.
        questions[2].findViewById(R.id.no).performClick();
        assertEquals(View.VISIBLE, questions[2].findViewById(R.id.complement).getVisibility());
        refused(questions);
        type(questions[2], R.id.complement, "Atrasou um dia");

        // Each text answer is cleared in turn to show that an empty one is refused, then restored
        // so only one rule is broken at a time.
        type(questions[1], R.id.answer_edit, "");
        refused(questions);
        type(questions[1], R.id.answer_edit, "Mais café na espera");

        type(questions[3], R.id.answer_edit, "");
        refused(questions);
        type(questions[3], R.id.answer_edit, "Carlos");

        assertEquals(SurveyFinishedActivity.class.getName(),
                nextStarted(send(questions)).getComponent().getClassName());
    }

    @Test
    public void aSurveyThatCantBeFetchedOrSentStaysStored() throws Exception {
        startServer();
        RegisteredSession.open();
        SurveyDAO dao = new SurveyDAO(RuntimeEnvironment.getApplication());
        dao.persist("1");

        // Survey id "9" is unknown to the server, so the screen shows the no-connection toast and
        // finishes.
        SurveyActivity unknown = Robolectric.buildActivity(SurveyActivity.class,
                new Intent().putExtra(SurveyActivity.EXTRA_SURVEY_ID, "9")).setup().get();
        waitFor(unknown::isFinishing);
        assertEquals(unknown.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        // A question of a type the app doesn't know is left out; the server then refuses the answers.
        JsonObject stars = new JsonObject();
        stars.addProperty("api_id", 55);
        stars.addProperty("label", "Quantas estrelas?");
        stars.addProperty("type", "stars");
        // The server's catalogue is private, so reflection is used to add a "stars" question to
        // the first survey.
        Field catalogue = StoreServer.class.getDeclaredField("mCatalogue");
        catalogue.setAccessible(true);
        ((JsonObject) catalogue.get(server)).getAsJsonArray("surveys").get(0).getAsJsonObject()
                .getAsJsonArray("questions").add(stars);
        // Still four views: the question of the unknown type is not shown.
        View[] questions = openSurvey(new Intent().putExtra(SurveyActivity.EXTRA_SURVEY_ID, "1"));
        View survey = (View) questions[0].getParent();
        assertEquals(View.GONE, survey.getRootView().findViewById(R.id.progress_bar).getVisibility());
        type(questions[1], R.id.answer_edit, "Mais café na espera");
        type(questions[3], R.id.answer_edit, "Carlos");
        // The server refuses these answers; the screen shows the no-connection message and survey
        // "1" stays stored.
        refused(questions, R.string.no_internet_connection);
        assertEquals("1", dao.getLastSurveyId());
    }

    @Test
    public void aSurveyLoadedWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        startServer();
        RegisteredSession.open();
        // The survey arrives while the screen is not started.
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class,
                new Intent().putExtra(SurveyActivity.EXTRA_SURVEY_ID, "1")).create();
        ViewGroup layout = controller.get().findViewById(R.id.survey_layout);
        waitFor(() -> layout.getChildCount() == 4);
        // Starting and resuming after the load must leave the progress bar hidden, not showing
        // again.
        controller.start().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
    }
}
