/*
 * Lets the user switch the API server at runtime. askUserIp shows a list with test, production and
 * custom entries. selectItem either stores a fixed address at once or opens a second dialog for a
 * typed one. saveCustomIp writes the result under DynamicIpInjector.IP_KEY, where
 * DynamicIpInjector.getIp reads it back.
 */
package com.zaldarex.dimmi.utility.dynamicip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldarex.dimmi.R;

public class DynamicIpSelector {

    private static final String LOG_TAG = DynamicIpSelector.class.getSimpleName();

    /**
     * The label order must match the index constants, since the dialog reports the tapped
     * position.
     */
    private static final String[] items = new String[]{"Test", "Production", "Custom"};
    private static final int TEST_INDEX = 0;
    private static final int PRODUCTION_INDEX = 1;
    private static final int CUSTOM_INDEX = 2;

    private Context mContext;

    public DynamicIpSelector(Context context) {
        mContext = context;
    }

    public void askUserIp() {

        new AlertDialog.Builder(mContext)
                .setTitle("Select the server address")
                .setItems(items, (dialog, which) -> selectItem(dialog, which))
                .create()
                .show();

    }

    private String indexToIp(int which) {
        String ip;
        switch (which) {
            case TEST_INDEX:
                ip = "http://staging.example";
                break;
            case PRODUCTION_INDEX:
                ip = "http://api.example";
                break;
            default:
                // Reached only for indices other than 0 and 1; CUSTOM_INDEX is handled earlier, in
                // selectItem.
                throw new RuntimeException("Invalid index. (Internal app error)");
        }
        return ip;
    }

    @SuppressWarnings("UnusedParameters")
    final void selectItem(DialogInterface dialog, int which) {
        if (which == CUSTOM_INDEX) {
            showDialogForCustom();
        } else
            saveCustomIp(indexToIp(which));
    }

    private void showDialogForCustom() {

        // A null parent is passed because the dialog supplies the container through setView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_ask_api, null);
        final EditText ipAddressEditText = (EditText) view.findViewById(R.id.ip_address_edit_text);

        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setTitle("Enter the custom IP")
                .setMessage("Expected format: http://ip:port")
                .setView(view)
                .setPositiveButton("OK", (dialog, which) -> saveCustomIp(ipAddressEditText.getText().toString()))
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void saveCustomIp(String ip) {
        // Returning early leaves any earlier saved address in place.
        if (ip == null || ip.isEmpty())
            return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(DynamicIpInjector.IP_KEY, ip);
        // commit writes synchronously, so the address is stored before the method returns.
        editor.commit();
    }
}
