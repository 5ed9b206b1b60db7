/*
 * Signs a user in or requests a password recovery. Once a user is stored locally, it sends them on
 * to the dashboard or the garage screen. On create and again on every start, a user found through
 * UserDAO moves the app past this screen. The login and recovery controls share one click handler,
 * which locks the form and starts a background task. Each task's onPostExecute shows the outcome
 * and unlocks the form. Tapping the version label shows the current API base address, and a long
 * press lets the user choose another one.
 */
package com.zaldarex.dimmi.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.LoginApi;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.result.LoginResultApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;
import com.zaldarex.dimmi.utility.dynamicip.DynamicIpSelector;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.text_login) EditText mTextLogin;
    @BindView(R.id.text_password) EditText mTextPassword;
    @BindView(R.id.button_login) Button mLoginButton;
    @BindView(R.id.link_forgot_password) TextView mForgotPasswordLink;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.version) TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        mVersion.setText(Utility.getVersionName());

        // Starts with both buttons enabled and the progress bar hidden, since no task is running
        // yet.
        setActivityLoading(false);
        // Routing is checked here and again in onStart, so a user already stored at launch, or
        // saved while the activity was stopped, moves on without using the form.
        openCorrectActivity();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }


    @OnClick(R.id.version) void versionClick() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("Current IP")
                .setMessage(ApiEndpoints.getBaseApi())
                .setNeutralButton(R.string.ok, null)
                .create();

        alert.show();
    }

    /**
     * Returning true consumes the long press, so the plain click dialog does not open as well.
     */
    @OnLongClick(R.id.version) boolean versionLongClick() {
        DynamicIpSelector selector = new DynamicIpSelector(this);
        selector.askUserIp();
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        openCorrectActivity();
    }

    /**
     * Opens the dashboard or the garage if a user is found in the database.
     */
    private void openCorrectActivity() {
        UserDAO userDAO = new UserDAO(this);
        UserModel user = userDAO.findUser();
        if(user != null) {
            Intent intent;
            // A stored selected instance opens the dashboard. Without one, the garage opens
            // instead.
            if (user.getSelectedInstance() != null) {
                intent = new Intent(LoginActivity.this, DashboardActivity.class);
            } else {
                intent = new Intent(LoginActivity.this, GarageActivity.class);
            }

            // Clearing the task and starting a new one removes this activity from the back stack,
            // so Back does not return to the login form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @OnClick({R.id.button_login, R.id.link_forgot_password}) @Override
    public void onClick(View v) {
        // Both fields and the device id are read before the button check, so login and recovery
        // work from the same input.
        String login = mTextLogin.getText().toString();
        String password = mTextPassword.getText().toString();
        String deviceId = Utility.getDeviceId(v.getContext());

        setActivityLoading(true);

        // Only the case where both fields are empty stops here; if either one is filled, the
        // request goes ahead. The form is unlocked again because no task will do it.
        if (login.isEmpty() && password.isEmpty()) {
            Snackbar.make(mLoginButton, R.string.text_validation_fill_email_pass, Snackbar.LENGTH_LONG).show();
            setActivityLoading(false);
            return;
        }

        switch (v.getId()) {
            case R.id.button_login:
                LoginBackground loginBackground = new LoginBackground();
                // The argument order login, password, deviceId must match params[0], params[1] and
                // params[2] in LoginBackground.doInBackground.
                loginBackground.execute(login, password, deviceId);
                break;
            case R.id.link_forgot_password:
                RecoveryBackground recoveryBackground = new RecoveryBackground();
                // Only the login field is sent, as the account to recover.
                recoveryBackground.execute(login);
                break;
        }
    }

    /**
     * Disabling both controls while a task runs keeps a second request from starting before the
     * first one reports back.
     */
    private void setActivityLoading(boolean loading) {
        mLoginButton.setEnabled(!loading);
        mForgotPasswordLink.setEnabled(!loading);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The network login and the local save run in doInBackground. The screen change or the error
     * message happens in onPostExecute on the UI thread.
     */
    private class LoginBackground extends AsyncTask<String, Void, LoginResultApi> {
        @Override
        protected LoginResultApi doInBackground(String... params) {
            String email = params[0];
            String password = params[1];
            String deviceId = params[2];

            LoginApi loginApi = new LoginApi(deviceId);
            LoginResultApi result = loginApi.login(email, password);
            List<ProductInstanceModel> instances = result.getInstanceList();
            UserModel user = result.getUser();

            // LoginUtils.saveUser stores the products, the cars and the user, then registers for
            // GCM with blocking network calls, which is why it runs here. The dashboard car id
            // from the result picks which saved instance becomes the user's selected one.
            if (result.success()) {
                LoginUtils.saveUser(LoginActivity.this, user, instances, result.getDashboardCar());
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginResultApi result) {
            if (result.success()) {
                Intent intent;

                // The choice here depends on the instance list in the response, not on the stored
                // selection. A null or empty list, for example an account with no cars, opens the
                // garage.
                if (result.getInstanceList() != null && result.getInstanceList().size() > 0) {
                    intent = new Intent(LoginActivity.this, DashboardActivity.class);
                } else {
                    intent = new Intent(LoginActivity.this, GarageActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Snackbar.make(mLoginButton, R.string.text_error_email_or_password, Snackbar.LENGTH_LONG).show();
            }
            setActivityLoading(false);
        }
    }

    /**
     * Calls the recovery endpoint off the UI thread. The returned flag only picks which message to
     * show.
     */
    private class RecoveryBackground extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            LoginApi api = new LoginApi(Utility.getDeviceId(LoginActivity.this));
            return api.passwordRecovery(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if(res) {
                Snackbar.make(mLoginButton, R.string.text_instruction_recovery_pass, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(mLoginButton, R.string.text_instruction_invalid_user, Snackbar.LENGTH_LONG).show();
            }

            setActivityLoading(false);
        }
    }
}
