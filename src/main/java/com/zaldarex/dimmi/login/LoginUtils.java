package com.zaldarex.dimmi.login;

import android.content.Context;
import android.util.Log;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.ProductDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.Utility;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that save a signed-in user locally and register the device for push messages.
 */
public class LoginUtils {
    private static final String LOG_TAG = LoginUtils.class.getSimpleName();

    /**
     * This value is compared against instance API ids. No instance selected by it means no
     * dashboard car is chosen.
     */
    private static final int NO_DASHBOARD_CAR = 0;


    /**
     * This method will save the logged User on the local database.
     * It also saves the given instances, but selects no dashboard car.
     *
     * @param user the user to be saved
     * @param instances the list of instances to be associated to the user
     */
    public static void saveUser(Context context, UserModel user, List<ProductInstanceModel> instances) {
        saveUser(context, user, instances, NO_DASHBOARD_CAR);
    }

    /**
     * This method will save the logged User on the local database.
     * It will also save the car list and the dashboard car
     *
     * @param user the user to be saved
     * @param instances the list of instances to be associatedto the user
     * @param dashboardCarApiId the api id of the car that will be on the dashboard
     */
    public static void saveUser(Context context, UserModel user, List<ProductInstanceModel> instances, int dashboardCarApiId) {
        // With a null or empty list the products and instances are skipped, but the user is still
        // saved and registered for GCM.
        if(instances != null && instances.size() > 0) {
            List<ProductModel> products = getProductsFromInstances(instances);

            ProductDAO productDAO = new ProductDAO(context);
            // Products are saved before the instances that refer to them.
            productDAO.persist(products);

            CustomerCarDAO customerCarDAO = new CustomerCarDAO(context);
            List<ProductInstanceModel> savedInstances = customerCarDAO.persist(instances);
            // Only instances returned by the persist call can be selected, so the user points to a
            // stored row. If several instances share the API id, the last match wins.
            for (ProductInstanceModel instance : savedInstances) {
                if (instance.getApiId() == dashboardCarApiId)
                    user.setSelectedInstance(instance);
            }
        }

        UserDAO userDAO = new UserDAO(context);
        // The user is saved after the selected instance is set, so the selection is stored with
        // the user.
        userDAO.persist(user);

        // Runs on the calling thread and makes blocking network calls, so it must not be called
        // from the main thread. A failure is only logged and never undoes the saved user.
        registerGcm(context, user.getToken());
    }

    /**
     * This method will return the list of products contained on the list of instances.
     *
     * @param instances
     * @return the products in the list of instances
     */
    private static List<ProductModel> getProductsFromInstances(List<ProductInstanceModel> instances) {
        List<ProductModel> products = new ArrayList<>();
        for(ProductInstanceModel instance: instances) {
            products.add(instance.getProduct());
        }
        return products;
    }

    /**
     * This method will send the Gcm registration to the server. It makes blocking network calls,
     * so it must not be called from the main thread.
     *
     * @param userToken the user token
     */
    public static void registerGcm(Context context, String userToken) {
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            String senderId = context.getString(R.string.gcm_defaultSenderId);
            String gcmToken = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // A null topic list means the server call failed. In that case subscribeTopics does
            // nothing and the device is subscribed to no topics.
            List<String> topics = sendRegistrationToServer(context, gcmToken, userToken);
            subscribeTopics(context, topics, gcmToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<String> sendRegistrationToServer(Context context, String gcmToken, String userToken) {
        String deviceId = Utility.getDeviceId(context);
        List<String> topics = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(ApiEndpoints.getGcmRegistration());
        // The server authorizes the request with the user's token, so the user must be saved with
        // a valid token first.
        httpPost.addHeader("Authorization", userToken);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            nameValuePairs.add(new BasicNameValuePair("gcm_token", gcmToken));
            nameValuePairs.add(new BasicNameValuePair("group", "Android"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpClient.execute(httpPost, responseHandler);

            JSONObject json = new JSONObject(response);
            // The server is expected to return the topic names as a JSON array under "content". A
            // missing key throws and yields null.
            JSONArray jTopics = json.getJSONArray("content");
            topics = new ArrayList<>(jTopics.length());

            for (int i = 0; i < jTopics.length(); i++)
                topics.add(jTopics.getString(i));

        } catch (JSONException|IOException e) {
            // The empty string prefix avoids passing a null message to Log.e.
            Log.e(LOG_TAG, "" + e.getMessage());
            topics = null;
        }

        return topics;
    }

    private static void subscribeTopics(Context context, List<String> topics, String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(context);

        if(topics != null) {
            for (String topic : topics) {
                // Each server topic name is prefixed with "/topics/", so "news" becomes
                // "/topics/news".
                pubSub.subscribe(token, "/topics/" + topic, null);
            }
        }
    }
}
