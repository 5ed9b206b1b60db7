package com.zaldarex.dimmi.api;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.api.result.BaseResultApi;
import com.zaldarex.dimmi.model.ScheduleIntentModel;
import com.zaldarex.dimmi.model.ServiceModel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the scheduling endpoints for a logged-in session, using the user token and device id
 * from SessionBaseApi. findAllServices flattens a category tree into a list of services.
 * persistIntent validates and posts a schedule request. findSchedules loads and sorts the existing
 * requests for one product instance. Each method opens its own DefaultHttpClient and blocks on the
 * reply. The list methods return null on failure, while persistIntent reports failure inside a
 * BaseResultApi. Dates are sent and read back with the same yyyy-MM-dd'T'HH:mm:ssZ pattern.
 */
public class ScheduleApi extends SessionBaseApi {
    private static final String LOG_TAG = ScheduleApi.class.getSimpleName();
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Form field names that persistIntent sends to the schedule endpoint.
     */
    private static final String SERVICE_ID = "service_id";
    private static final String DEVICE_ID = "device_id";
    private static final String CUSTOMER_PRODUCT_ID = "customer_product_id";
    private static final String OBSERVATION = "observation";
    private static final String DESIRED_DATE = "desired_date";

    /**
     * Public codes for callers to compare against the status_code that persistIntent copies from a
     * failed reply.
     */
    public static final int API_INVALID_CREDENTIALS = 2002;
    public static final int API_SCHEDULE_INTENT_EXISTS = 3000;

    public ScheduleApi(String userToken, String deviceId) {
        super(userToken, deviceId);
    }

    /**
     * The product id is appended directly to the endpoint path. The method returns null on a
     * non-success status, a JSON error or an IO error, and an empty list when content is empty, so
     * callers must tell the two apart.
     */
    public List<ServiceModel> findAllServices(int productId) {
        List<ServiceModel> resultServices;
        HttpClient httpclient = new DefaultHttpClient();
        StringBuilder url = new StringBuilder();
        url.append(ApiEndpoints.getProductServices()).append(productId);
        HttpGet httpget = new HttpGet(url.toString());
        httpget.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpclient.execute(httpget, responseHandler);
            JSONObject data = new JSONObject(responseBody);
            String status = data.getString("status");

            if (!status.equals("success")) //@TODO: implement error handling
                resultServices = null;
            else { //ok, we got services!
                JSONArray categories = data.getJSONArray("content");
                resultServices = new ArrayList<>();

                // Each category holds its services under children, and every service is stamped
                // with its parent's id and title. Two categories with three and two children yield
                // one flat list of five.
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    String categoryTitle = category.getString("title");
                    int categoryId = category.getInt("api_id");

                    JSONArray services = category.getJSONArray("children");

                    for (int j = 0; j < services.length(); j++) {
                        JSONObject service = services.getJSONObject(j);
                        ServiceModel tempService = new ServiceModel();
                        tempService.setApiId(service.getInt("api_id"));
                        tempService.setTitle(service.getString("title"));
                        tempService.setCategoryId(categoryId);
                        tempService.setCategory(categoryTitle);
                        resultServices.add(tempService);
                    }
                }
            }
        } catch (JSONException e) {
            resultServices = null;
        } catch (IOException e) {
            resultServices = null;
        }

        return resultServices;
    }

    /**
     * Fails locally, without a network call, when the product instance or the service is missing,
     * checked in that order. Otherwise status and statusCode come from the reply, or are set to
     * API_EXCEPTION_CODE when an exception occurs.
     */
    public BaseResultApi persistIntent(ScheduleIntentModel intent) {
        // The result starts as fail, so the validation branches and the non-JSON early return only
        // need to set a message.
        BaseResultApi result = new BaseResultApi("fail");
        if (intent.getProductInstance() == null) {
            result.setMessage("Carro não selecionado.");
        } else if (intent.getService() == null) {
            result.setMessage("Serviço não selecionado.");
        } else { //intent looks ok, let's call our API
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiEndpoints.getSchedule());
            httpPost.addHeader(AUTHORIZATION, getUserToken());
            httpPost.addHeader("App-Version", BuildConfig.VERSION_NAME);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(SERVICE_ID, String.valueOf(intent.getService().getApiId())));
            nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, getDeviceId()));
            nameValuePairs.add(new BasicNameValuePair(CUSTOMER_PRODUCT_ID, String.valueOf(intent.getProductInstance().getApiId())));
            nameValuePairs.add(new BasicNameValuePair(OBSERVATION, intent.getObservation()));

            // The Z letter writes the numeric zone offset, such as -0300, so the server receives
            // local time together with its offset.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            // This formatting runs before the try, so its failures are not turned into a fail
            // result.
            String formattedSuggestedDate = formatter.format(intent.getSuggestedDate());

            nameValuePairs.add(new BasicNameValuePair(DESIRED_DATE, formattedSuggestedDate));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String responseBody = httpclient.execute(httpPost, responseHandler);

                // A non-JSON body returns early, with the status still fail and the statusCode
                // left untouched.
                if (!isJson(responseBody)) {
                    result.setMessage("Erro de conexão com a internet.");
                    return result;
                }

                JSONObject data = new JSONObject(responseBody);
                result.setMessage(data.getString("message"));
                String apiResultString = data.getString("status");
                // Only a status of exactly fail reads status_code. Anything else, including an
                // unknown status, becomes success with API_SUCCESS.
                if (apiResultString.equals("fail")) {
                    result.setStatus("fail");
                    result.setStatusCode(data.getInt("status_code"));
                } else {
                    //everything went fine
                    result.setStatus("success");
                    result.setStatusCode(BaseResultApi.API_SUCCESS);
                }
            } catch (JSONException | IOException e) {
                result.setStatus("fail");
                result.setStatusCode(BaseResultApi.API_EXCEPTION_CODE);
                result.setMessage(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Builds the URL from the deviceId argument rather than from the instance's own device id.
     */
    public String getScheduleListURL(String deviceId, int productInstanceId) {
        return ApiEndpoints.getScheduleList(deviceId, productInstanceId);
    }

    /**
     * Unlike findAllServices, this method does not check the reply's status field. A missing
     * content array throws JSONException and yields null. The list is sorted by
     * ScheduleIntentModel's natural ordering.
     */
    public List<ScheduleIntentModel> findSchedules(int productInstanceId) {
        List<ScheduleIntentModel> schedules;
        String endpointUrl = getScheduleListURL(getDeviceId(), productInstanceId);
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(endpointUrl);
        httpget.addHeader(AUTHORIZATION, getUserToken());
        httpget.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpclient.execute(httpget, responseHandler);
            JSONObject data = new JSONObject(responseBody);
            JSONArray scheduleJsonList = data.getJSONArray("content");
            schedules = new ArrayList<>(scheduleJsonList.length());

            for (int i = 0; i < scheduleJsonList.length(); i++) {
                JSONObject current = scheduleJsonList.getJSONObject(i);
                ScheduleIntentModel intent = new ScheduleIntentModel();

                ServiceModel service = new ServiceModel();
                service.setApiId(current.getInt("service_id"));
                service.setTitle(current.getString("service_description"));
                JSONObject serviceCategory = current.getJSONObject("service_category");
                service.setCategoryId(serviceCategory.getInt("api_id"));
                service.setCategory(serviceCategory.getString("name"));

                intent.setApiId(current.getInt("api_id"));
                intent.setService(service);
                intent.setStatus(current.getInt("status"));
                intent.setSuggestedDate(parseDate(current.getString("desired_date")));
                // Both dates go through parseDate, so an empty or unparseable confirmed_date
                // leaves that date null instead of failing the whole list. A missing key still
                // throws.
                intent.setConfirmedDate(parseDate(current.getString("confirmed_date")));

                schedules.add(intent);
            }
            Collections.sort(schedules);
        } catch (JSONException | IOException e) {
            Log.d(LOG_TAG, e.getMessage());
            schedules = null;
        }

        return schedules;
    }

    /**
     * Returns null for null, empty or unparseable input, and the parse error is swallowed.
     */
    private Date parseDate(String dateString) {
        Date result = null;
        try {
            if (dateString != null && !dateString.equals("")) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                result = formatter.parse(dateString);
            }
        } catch (ParseException e) {}

        return result;
    }
}
