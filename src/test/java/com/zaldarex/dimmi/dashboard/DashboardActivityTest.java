/*
 * Drives the dashboard through the local server as a user would. Each test signs up a user with
 * one car through CarOwnerTestCase, opens the dashboard, and acts on its cards by tapping them,
 * filling their dialogs and pulling the list down. Results are checked on screen, in toasts, in
 * the local annotation tables and, after a login on another device, in what the server sends back.
 * Screens fill in asynchronously, so the checks wait through waitFor instead of asserting at once.
 */
package com.zaldarex.dimmi.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.flexcalculator.FlexCalculatorActivity;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.dao.TirePressureDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.MileageModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardActivityTest extends CarOwnerTestCase {

    /**
     * Builds the footer a card shows for a record dated today, using the default locale's date
     * style, so it compares equal only with a record made on the day the test runs.
     */
    private static String today() {
        return "Última atualização: " + DateFormat.getDateInstance().format(new Date());
    }

    /**
     * Checks the car header, the product picture, the card titles in order, the flex calculator
     * launch from card 2, the first two footers, the drawer entries, and that a refresh keeps the
     * mileage.
     */
    @Test
    public void showsCarCardsAndDrawerAndSyncsLogs() throws Exception {
        signUpWithCar(10000);
        DashboardActivity dashboard = openDashboard("10000 km");

        assertEquals("Lince", text(dashboard, R.id.brand_text_view));
        assertEquals("Lince Sedan", text(dashboard, R.id.product_text_view));
        assertEquals("ABC1234", text(dashboard, R.id.license_plate_text_view));
        ImageView picture = dashboard.findViewById(R.id.product_image_view);
        // Picasso batches its results on a timer of the (paused) clock.
        waitFor(() -> {
            // Each try moves the paused main looper 250 ms forward so a task posted with a delay
            // can run; a plain idle would not fire it.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null;
        });

        // The titles also map card positions used below and in the other tests: 0 mileage, 1 fuel,
        // 2 flex calculator, 3 tire pressure.
        String[] titles = {"Quilometragem", "Abastecimento", "Calculadora flex", "Calibragem dos pneus",
                "Troca de óleo", "Ocorrências", "Agendamentos"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(card(dashboard, i), R.id.product_instance_action_name));
        card(dashboard, 2).performClick();
        assertEquals(FlexCalculatorActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        // The first mileage was sent with the car and comes back from the server's log.
        assertEquals(today(), text(card(dashboard, 0), R.id.last_updated_text_view));
        // The fuel card has no record yet, so it reads "nunca" and a zero amount; only the end of
        // its details is asserted.
        assertEquals("Última atualização: nunca", text(card(dashboard, 1), R.id.last_updated_text_view));
        assertTrue(text(card(dashboard, 1), R.id.details).endsWith(": $0.00"));

        RecyclerView drawer = dashboard.findViewById(R.id.left_drawer);
        // Five adapter items: the header with the user's name at 0, then the entries, with Sair
        // last at 4.
        assertEquals(5, drawer.getAdapter().getItemCount());
        assertEquals("Ana Souza", text(drawer.getChildAt(0), R.id.user_name));
        assertEquals("Minha concessionária", text(drawer.getChildAt(1), R.id.item_text));
        assertEquals("Sair", text(drawer.getChildAt(4), R.id.item_text));

        // The refresh reloads the logs, and the card must still read the mileage sent with the
        // car.
        pullToRefresh(dashboard);
        waitFor(() -> !refreshing(dashboard));
        assertEquals("10000 km", text(card(dashboard, 0), R.id.details));
    }

    /**
     * Only a number strictly greater than the current one is accepted: "abc" fails to parse, 10000
     * equals the current 10000 and is refused, 12500 is stored and sent, and it then survives a
     * refresh and a login elsewhere.
     */
    @Test
    public void mileageCardStoresAndSyncsOnlyAGreaterNumber() throws Exception {
        signUpWithCar(10000);
        DashboardActivity dashboard = openDashboard("10000 km");

        typeMileage(dashboard, "abc");
        assertEquals("Quilometragem inválida.", ShadowToast.getTextOfLatestToast());
        typeMileage(dashboard, "10000");
        assertEquals("A quilometragem deve ser maior que a atual.", ShadowToast.getTextOfLatestToast());

        typeMileage(dashboard, "12500");
        assertEquals("Quilometragem atualizada.", ShadowToast.getTextOfLatestToast());
        assertEquals("12500 km", text(card(dashboard, 0), R.id.details));
        // Sending runs in the background behind the refresh indicator, so the saved-remotely flag
        // is read only once the indicator stops.
        waitFor(() -> !refreshing(dashboard));
        MileageModel stored = new AnnotationsDAO(dashboard).findMileage(car.getLocalId());
        assertEquals(12500, stored.getValue());
        assertTrue(stored.isSavedRemotely());

        // Pulling down downloads the logs again, and the latest mileage stays the current one.
        pullToRefresh(dashboard);
        waitFor(() -> !refreshing(dashboard));
        assertEquals("12500 km", text(card(dashboard, 0), R.id.details));

        // The server keeps the car's log, so it comes back on another device.
        loginOnAnotherDevice();
        // openDashboard waits until card 0 reads 12500 km, which is the assertion here, since the
        // new device can get that value only from the server.
        openDashboard("12500 km");
    }

    /**
     * Confirming the tire dialog records a check dated today, a refresh fetches it back from the
     * server, and a token the server rejects ends in the generic error toast.
     */
    @Test
    public void tireCardSendsTheCheck() throws Exception {
        signUpWithCar(10000);
        DashboardActivity dashboard = openDashboard("10000 km");

        card(dashboard, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Você calibrou os pneus agora?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(card(dashboard, 3), R.id.last_updated_text_view).equals(today()));
        // The check's local id is kept so the same row can be looked up after the refresh.
        int check = new AnnotationsDAO(dashboard).getAnnotations(car.getLocalId()).getTirePressure().getLocalId();

        // The check is in the server's log: pulling down downloads it with the rest, onto its own
        // row, which then holds the server's id.
        pullToRefresh(dashboard);
        waitFor(() -> !refreshing(dashboard));
        assertEquals(today(), text(card(dashboard, 3), R.id.last_updated_text_view));
        assertTrue(new TirePressureDAO(dashboard).findById(check).isSavedRemotely());

        // A session the server no longer knows makes the check fail.
        UserModel user = new UserDAO(dashboard).findUser();
        // Only the stored token changes and the user stays logged in locally, so the next check
        // reaches the server and is refused there.
        user.setToken("expired");
        new UserDAO(dashboard).persist(user);
        card(dashboard, 3).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Algo deu errado. Tente novamente.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the mileage dialog from card 0, checks its title, enters the value and confirms, then
     * idles the main looper so the toast and the card update run before the caller asserts.
     */
    private static void typeMileage(DashboardActivity dashboard, String value) {
        card(dashboard, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Informe a quilometragem", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.mileage_text_view)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
