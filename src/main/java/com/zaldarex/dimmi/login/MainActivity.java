/*
 * Acts as the launch router. On first creation, it sends the user to the dashboard, the garage or
 * account registration, depending on what UserDAO holds. A stored user with a selected instance
 * goes to the dashboard, with the selected store passed along. A stored user without one goes to
 * the garage. If no user is stored, registration opens.
 */
package com.zaldarex.dimmi.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.Utility;

public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    public static final String HAS_SESSION = "hasSession";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // Routing runs only when there is no saved state, so recreating the activity, for example
        // after a rotation, does not start another screen.
        if(savedInstanceState == null) {
            checkSession();

            Intent intent;
            UserDAO userDAO = new UserDAO(this);
            UserModel user = userDAO.findUser();
            if (user != null) {
                ProductInstanceModel selectedInstance = user.getSelectedInstance();
                StoreModel store = user.getSelectedStore();
                if (selectedInstance != null) {
                    intent = new Intent(MainActivity.this, DashboardActivity.class);
                    intent.putExtra("SelectedStore", store);
                } else {
                    intent = new Intent(MainActivity.this, GarageActivity.class);
                }
            } else {
                intent = new Intent(MainActivity.this, UserRegistrationActivity.class);
            }
            startActivity(intent);
        }
    }

    private void checkSession() {
        Intent intentFromLogout = getIntent();
        // HAS_SESSION is read from the launching intent with false as the default, so a normal
        // launch skips Utility.quitApplication.
        Boolean hadSessionFromLogout = intentFromLogout.getBooleanExtra(HAS_SESSION, false);
        if (hadSessionFromLogout) {
            Utility.quitApplication();
        }
    }
}
