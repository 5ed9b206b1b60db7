/*
 * Registers a new account. It loads the store list into a spinner, checks the form locally and
 * sends the user to the registration API. On success, it saves the user and opens the garage.
 * setLoading(true) locks the form while the store list loads and while registration runs, and each
 * task's onPostExecute unlocks it again. isDataValid writes its first failure into mErrorMessage,
 * which confirm then shows, so validation must run before showErrorMessage.
 */
package com.zaldarex.dimmi.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.StoreApi;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.api.result.UserRegistrationApiResult;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegistrationActivity extends BaseActivity {

    /**
     * Minimum password length. It is also passed into the invalid_password message, so the text
     * shows the same number.
     */
    private static final int PASSWORD_SIZE = 6;

    @BindView(R.id.edit_text_name) EditText mEditTextName;
    @BindView(R.id.edit_text_email) EditText mEditTextEmail;
    @BindView(R.id.edit_text_pass) EditText mEditTextPass;
    @BindView(R.id.edit_text_pass_conf) EditText mEditTextPassConf;
    @BindView(R.id.spinner_stores) Spinner mSpinnerStores;
    @BindView(R.id.terms_of_use) CheckBox mTermsOfUse;
    @BindView(R.id.text_terms_of_use) TextView mTextTermsOfUse;
    @BindView(R.id.button_confirm) Button mButtonConfirm;
    @BindView(R.id.button_login) TextView mButtonLogin;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;

    /**
     * Spinner entries wrap stores, and the spinner label comes from StoreAdapter.toString.
     * Position 0 holds the placeholder with no store.
     */
    private ArrayAdapter<StoreAdapter> mAdapter;
    /**
     * Set by isDataValid or by a failed registration, then displayed through showErrorMessage.
     */
    private String mErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        ButterKnife.bind(this);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);

        String termsOfUseURL = "http://app.example/termos-de-uso";

        String privacyPolicyURL = "http://app.example/politica-de-privacidade";

        // The two addresses fill the placeholders of the string resource. Html.fromHtml and
        // LinkMovementMethod then make the resulting links tappable.
        String termsOfUseText = getString(R.string.privacy_policy_and_terms_of_use, termsOfUseURL, privacyPolicyURL);
        mTextTermsOfUse.setText(Html.fromHtml(termsOfUseText));
        mTextTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

        // The form stays locked until StoreListAsyncTask has filled the spinner.
        setLoading(true);
        new StoreListAsyncTask().execute();
    }

    @OnClick(R.id.button_confirm)
    protected void confirm() {
        setLoading(true);

        // Choosing the placeholder at position 0 gives a null store, which isDataValid rejects
        // with invalid_dealer.
        StoreModel selectedStore = mAdapter.getItem(mSpinnerStores.getSelectedItemPosition()).getStore();
        String name = mEditTextName.getText().toString();
        String email = mEditTextEmail.getText().toString();
        String pass = mEditTextPass.getText().toString();
        String passConf = mEditTextPassConf.getText().toString();
        boolean agreedTermsOfUseAndPrivacyPolicy = mTermsOfUse.isChecked();

        if(isDataValid(name, email, pass, passConf, selectedStore, agreedTermsOfUseAndPrivacyPolicy)) {
            UserModel user = new UserModel(selectedStore, name, email, pass);
            UserRegistrationAsyncTask worker = new UserRegistrationAsyncTask();
            worker.execute(user);
        } else {
            showErrorMessage(mErrorMessage);
            // The form is unlocked here because no task was started.
            setLoading(false);
        }
    }

    @OnClick(R.id.button_login)
    protected void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: name, e-mail, password length,
     * matching confirmation, accepted terms, then store. On failure it returns false with
     * mErrorMessage set; on success it returns true and leaves mErrorMessage unchanged.
     */
    protected boolean isDataValid(String name, String email, String pass, String passConf, StoreModel selectedStore, boolean agreedTermsOfUseAndPrivacyPolicy) {
        boolean isValid = false;

        // Validate Name with a regex
        Pattern p = Pattern.compile("^\\S+( \\S+)+$");
        // Requires at least two words after trimming. "Ana Silva" matches, but "Ana" fails because
        // a single space followed by non-space text must occur at least once. Two spaces in a row
        // also fail.
        Matcher m = p.matcher(name.trim());

        if (!m.find()) {
            mErrorMessage = getString(R.string.invalid_name);
            return isValid;
        }

        // Validate E-mail
        p = Pattern.compile("^\\S+@\\S+\\.\\S+$");
        m = p.matcher(email.trim());

        if (!m.find()) {
            mErrorMessage = getString(R.string.invalid_email);
            return isValid;
        }

        // Validate password, its confirmation, the terms agreement and the store
        if (pass.length() < PASSWORD_SIZE) {
            // For example, a five-character password fails here because 5 is less than 6.
            mErrorMessage = getString(R.string.invalid_password, PASSWORD_SIZE);
        } else if (!pass.equals(passConf)) {
            mErrorMessage = getString(R.string.password_not_confirmed);
        } else if (!agreedTermsOfUseAndPrivacyPolicy) {
            mErrorMessage = getString(R.string.must_agree_terms_of_use_and_privacy_policy);
        } else if (selectedStore == null) {
            mErrorMessage = getString(R.string.invalid_dealer);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void showErrorMessage(String errorMessage) {
        Snackbar.make(mTermsOfUse, errorMessage, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Toggles every input and both buttons together, so nothing can be edited or sent while a
     * request is pending.
     */
    public void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mSpinnerStores.setEnabled(!loading);
        mEditTextName.setEnabled(!loading);
        mEditTextEmail.setEnabled(!loading);
        mEditTextPass.setEnabled(!loading);
        mEditTextPassConf.setEnabled(!loading);
        mTermsOfUse.setEnabled(!loading);
        mTextTermsOfUse.setEnabled(!loading);
        mProgressBar.setEnabled(!loading);
        mButtonLogin.setEnabled(!loading);
        mButtonConfirm.setEnabled(!loading);
    }

    /**
     * Registers off the UI thread. On success, it saves the user locally with no instances, so no
     * selected instance is set and the garage is the next screen.
     */
    private class UserRegistrationAsyncTask extends AsyncTask<UserModel, Void, UserRegistrationApiResult> {

        @Override
        protected UserRegistrationApiResult doInBackground(UserModel ... users) {
            UserModel user = users[0];
            UserRegistrationApi userRegistrationAPI = new UserRegistrationApi(Utility.getDeviceId(UserRegistrationActivity.this));

            UserRegistrationApiResult result =  userRegistrationAPI.persist(user);

            if (result.success()) {
                // saveUser also registers for GCM with blocking network calls, so it has to run in
                // doInBackground.
                LoginUtils.saveUser(UserRegistrationActivity.this, user, null);
            }

            return result;
        }

        @Override
        protected void onPostExecute(UserRegistrationApiResult result) {
            if(result.fail()) {
                // 1000: the user is already registered
                if (result.getStatusCode() == 1000) {
                    mErrorMessage = getString(R.string.user_already_registered);
                } else {
                    // Any other failure shows the server's own message.
                    mErrorMessage = result.getMessage();
                }
                showErrorMessage(mErrorMessage);
                setLoading(false);
            } else {
                setLoading(false);

                Intent intent = new Intent(UserRegistrationActivity.this, GarageActivity.class);
                // Clears the task so Back from the garage does not return to registration.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Pairs a store with its spinner label. The no-argument form is the placeholder, with a null
     * store and text_user_select_store as its label.
     */
    private class StoreAdapter {
        private StoreModel item;

        public StoreAdapter() {
            item = null;
        }

        public StoreAdapter(StoreModel item) {
            this.item = item;
        }

        public StoreModel getStore() {
            return this.item;
        }

        @Override
        public String toString() {
            if (this.item != null) {
                return item.getName();
            } else {
                return getString(R.string.text_user_select_store);
            }
        }
    }

    private class StoreListAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void ... params) {
            StoreApi api = new StoreApi(Utility.getDeviceId(UserRegistrationActivity.this));
            List<StoreModel> stores = api.findAll();
            // Clearing first makes the placeholder land at position 0, ahead of the stores
            // returned by the API.
            mAdapter.clear();
            // Adds a default entry without a store
            mAdapter.add(new StoreAdapter());
            for (StoreModel store: stores) {
                mAdapter.add(new StoreAdapter(store));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // The adapter is attached only after loading finishes, and the spinner is then made
            // visible and the form unlocked.
            mSpinnerStores.setAdapter(mAdapter);
            mSpinnerStores.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

}
