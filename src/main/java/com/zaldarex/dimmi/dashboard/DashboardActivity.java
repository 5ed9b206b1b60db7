/*
 * Drives the main screen for one customer car: it loads the car and its stored annotations,
 * inflates one card per dashboard action, and fills each card with a title, icon, "last updated"
 * line and a details line. Cards and the side drawer lead to dialogs or other screens. Changes
 * made in dialogs go into the shared in-memory annotations and are pushed through refresh, which
 * saves locally and uploads on a background task before the cards are redrawn. Pull-to-refresh
 * first downloads the car's log items, reloads them from the local database, then runs the same
 * refresh. onCreate must bind views before loading data and build the cards before any redraw.
 */
package com.zaldarex.dimmi.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.chat.ChatListActivity;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dao.helper.DatabaseHelper;
import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;
import com.zaldarex.dimmi.dashboard.annotations.api.AnnotationsApi;
import com.zaldarex.dimmi.dashboard.annotations.api.TirePressureApi;
import com.zaldarex.dimmi.dashboard.annotations.appointments.ScheduleListActivity;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeListActivity;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModel;
import com.zaldarex.dimmi.dashboard.annotations.refuelling.FuellingListActivity;
import com.zaldarex.dimmi.dashboard.costs.FuelCostsReport;
import com.zaldarex.dimmi.flexcalculator.FlexCalculatorActivity;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.AnnotationsModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.model.instance.OilLevelModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.model.instance.WaterLevelModel;
import com.zaldarex.dimmi.survey.SurveyActivity;
import com.zaldarex.dimmi.survey.SurveyApi;
import com.zaldarex.dimmi.survey.SurveyDAO;
import com.zaldarex.dimmi.survey.SurveyFetched;
import com.zaldarex.dimmi.system.settings.DimmiPreferences;
import com.zaldarex.dimmi.system.settings.SettingsActivity;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.PeriodFormatter;
import com.zaldarex.dimmi.utility.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each card view carries its action id as its tag, so one onClick switch dispatches every card
 * tap.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = DashboardActivity.class.getSimpleName();

    /**
     * Action ids 0 to 8, used as card tags and as switch keys in the title, icon, details, date
     * and click lookups.
     */
    private static final int SCHEDULE_LIST = 0;
    private static final int OCCURRENCE_LIST = 1;
    private static final int MILEAGE = 2;
    private static final int CHECK_OIL_LEVEL = 3;
    private static final int CHECK_WATER_LEVEL = 4;
    private static final int CHECK_TIRE_PRESSURE = 5;
    private static final int REFUELLING = 6;
    private static final int OIL_CHANGE = 7;
    private static final int FLEX_CALCULATOR = 8;

    /**
     * Only the seven ids listed here get cards, and buildCards adds them to the container in this
     * order. The oil-level and water-level ids are absent, so no card exists for them.
     */
    private static final int[] MENU_ITEMS = new int[]{MILEAGE, REFUELLING, FLEX_CALCULATOR, CHECK_TIRE_PRESSURE, OIL_CHANGE, OCCURRENCE_LIST, SCHEDULE_LIST};

    /**
     * Set either in getProductInstanceData or, when the screen was opened for a given car, in
     * createDrawerMenu; refresh reads its token.
     */
    private UserModel mUser;
    private ProductInstanceModel mProductInstance;
    private ProductModel mProduct;
    /**
     * Annotations of the shown car, replaced after each download or upload and read by every card
     * lookup and dialog.
     */
    private AnnotationsModel mAnnotations;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private LinearLayoutManager mLayoutManager;
    private ActionBarDrawerToggle mDrawerToggle;
    private String mDrawerItems[];
    private int mDrawerIcons[];

    private ImageView mProductPicture;
    private TextView mTextBrand;
    private TextView mTextProduct;
    private TextView mTextPlate;
    private Toolbar mToolBar;

    /**
     * Maps each action id to its inflated card view; filled by buildCards and read by updateCards.
     */
    private Map<Integer, View> menuItems;

    /**
     * The order matters: bindComponents sets the header views that getProductInstanceData writes
     * to, getProductInstanceData sets mAnnotations that updateCards reads, and buildCards fills
     * the map that updateCards walks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        DimmiPreferences.setDefaults(this);

        bindComponents();
        getProductInstanceData();
        buildCards();
        updateCards();
        createDrawerMenu();

        checkForSurveys();
    }

    /**
     * The EventBus subscription is held only between onStart and onStop, so SurveyFetched events
     * posted while the screen is stopped are not delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the stored survey count and last survey id, shows the survey card only when the count
     * is above zero, and points its click at that last survey. The notification text is set with
     * the count even when the card is hidden.
     */
    private void checkForSurveys() {
        SurveyDAO surveyDAO = new SurveyDAO(this);
        final int quantity = surveyDAO.getSurveyCount();
        final String surveyId = surveyDAO.getLastSurveyId();

        CardView cardSurvey = (CardView) findViewById(R.id.surveys);

        if (quantity > 0) {
            cardSurvey.setVisibility(View.VISIBLE);
        } else {
            cardSurvey.setVisibility(View.GONE);
        }

        cardSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardActivity.this, SurveyActivity.class);
                intent.putExtra("surveyId", surveyId);
                // Launched for a result so onActivityResult can recount surveys once the user
                // answers or leaves.
                startActivityForResult(intent, SurveyActivity.SURVEY_ACTIVITY_REQUEST_CODE);
            }
        });

        TextView notification = (TextView) findViewById(R.id.notification_edit_text);
        notification.setText(getString(R.string.notification_from_the_store, quantity));
    }

    /**
     * Each SurveyFetched event received while started re-reads the survey count and redraws the
     * survey card.
     */
    @Subscribe
    public void onSurveyFetched(SurveyFetched result) {
        checkForSurveys();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "Result");
        // Returning from the survey screen may have changed the stored surveys, so the card and
        // count are rebuilt.
        if (SurveyActivity.SURVEY_ACTIVITY_REQUEST_CODE == requestCode) {
            checkForSurveys();
        } else if (OilChangeListActivity.OIL_CHANGE_LIST_REQUEST_CODE == requestCode) {
            // The oil change screen may have recorded a new mileage, so the latest stored value is
            // reloaded into the in-memory annotations and the cards are redrawn.
            AnnotationsDAO dao = new AnnotationsDAO(this);
            MileageModel mileage = dao.findMileage(mProductInstance.getLocalId());
            if (mileage != null) {
                mAnnotations.updateMileage(mileage);
            }
            updateCards();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        MenuItem badge = menu.findItem(R.id.badge);

        // The badge title is always set to "0" here.
        badge.setTitle("0");

        return super.onCreateOptionsMenu(menu);
    }

    private void createDrawerMenu() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Drawer entries come from a string array whose first label is replaced by the store text;
        // the icon array and DrawerItemClickListener use the same positions: 0 store, 1 garage, 2
        // settings, 3 logout.
        mDrawerItems = getResources().getStringArray(R.array.drawer_menu_items);
        mDrawerItems[0] = getString(R.string.text_user_store);

        mDrawerIcons = getIconsArray();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.dashboard_drawer);
        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);

        // When the screen was opened for a given car, getProductInstanceData did not load the
        // user, so it is read here for the drawer header.
        if (null == mUser) {
            UserDAO userDAO = new UserDAO(this);
            mUser = userDAO.findUser();
        }

        // The header shows the user's name and email; the last argument is passed as an empty
        // string.
        DashboardDrawerAdapter adapter = new DashboardDrawerAdapter(mDrawerItems, mDrawerIcons, mUser.getName(), mUser.getEmail(), "");
        adapter.setOnClickListener(new DrawerItemClickListener());
        mDrawerList.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(mLayoutManager);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Matches the toolbar's drawer icon to whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
    }

    private int[] getIconsArray() {
        return new int[]{
                R.drawable.ic_dealer,
                R.drawable.ic_garage,
                R.drawable.ic_settings,
                R.drawable.ic_logout};
    }

    /**
     * Returns the drawable for an action id, or 0 for an unknown id. Oil change and oil level
     * share one icon.
     */
    private int getImageResourceForItem(int item) {
        int imageRes;
        switch (item) {
            case FLEX_CALCULATOR:
                imageRes = R.drawable.ic_calculator;
                break;
            case MILEAGE:
                imageRes = R.drawable.ic_mileage;
                break;
            case REFUELLING:
                imageRes = R.drawable.ic_fuel;
                break;
            case CHECK_WATER_LEVEL:
                imageRes = R.drawable.ic_water;
                break;
            case OIL_CHANGE:
            case CHECK_OIL_LEVEL:
                imageRes = R.drawable.ic_oil;
                break;
            case CHECK_TIRE_PRESSURE:
                imageRes = R.drawable.ic_tire;
                break;
            case OCCURRENCE_LIST:
                imageRes = R.drawable.ic_chat;
                break;
            case SCHEDULE_LIST:
                imageRes = R.drawable.ic_appointment;
                break;
            default:
                imageRes = 0;
        }

        return imageRes;
    }

    private void bindComponents() {
        mTextBrand = (TextView) findViewById(R.id.brand_text_view);
        mTextProduct = (TextView) findViewById(R.id.product_text_view);
        mTextPlate = (TextView) findViewById(R.id.license_plate_text_view);
        mProductPicture = (ImageView) findViewById(R.id.product_image_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A pull on the screen starts the download-then-refresh chain; the spinner is cleared at
        // the end of refresh.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateAnnotations();
            }
        });
    }

    /**
     * Asks for available surveys, then on a background task saves the in-memory annotations
     * locally and sends them to the API, but only when a current mileage exists and is not 0. When
     * the API returns annotations, they are saved locally again and replace mAnnotations. On the
     * main thread it always stops the refresh spinner and redraws the cards, whether or not
     * anything was uploaded.
     */
    private void refresh() {
        // mUser is set by the time this runs: the first call comes from a task result, which the
        // main thread handles only after onCreate, and with it createDrawerMenu, has returned.
        SurveyApi api = new SurveyApi(mUser.getToken(), Utility.getDeviceId(this));
        api.getAvailableSurveys(this);

        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                UserDAO userDAO = new UserDAO(DashboardActivity.this);
                UserModel user = userDAO.findUser();
                String userToken = user.getToken();
                final AnnotationsApi api = new AnnotationsApi(userToken, Utility.getDeviceId(DashboardActivity.this));
                // The annotations are passed in as the task argument, so the background work uses
                // the object held when execute was called.
                AnnotationsModel model = (AnnotationsModel) params[0];
                AnnotationsModel annotations = null;
                MileageModel mileage = model.getCurrentMileage();
                // With no mileage, or mileage 0, nothing is saved or uploaded and the task yields
                // null, which leaves mAnnotations as it is.
                if (mileage != null && mileage.getValue() != 0) {
                    AnnotationsDAO dao = new AnnotationsDAO(DashboardActivity.this);
                    dao.persist(model);
                    annotations = api.persist(model);
                }
                return annotations;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o != null) {
                    mAnnotations = (AnnotationsModel) o;

                    AnnotationsDAO dao = new AnnotationsDAO(DashboardActivity.this);
                    // The value returned by the local save becomes the shared annotations.
                    mAnnotations = dao.persist(mAnnotations);
                }

                mSwipeRefreshLayout.setRefreshing(false);
                updateCards();

                FuelCostsReport fuelReport = new FuelCostsReport();
                fuelReport.getPeriodCumulativeCost(mProductInstance.getLocalId());
            }
        };

        task.execute(mAnnotations);
    }

    /**
     * Rewrites every card from the current mAnnotations and the local database; buildCards must
     * have run first or the map lookups fail.
     */
    private void updateCards() {
        for (int item : MENU_ITEMS) {
            View view = menuItems.get(item);

            TextView actionName = (TextView) view.findViewById(R.id.product_instance_action_name);
            actionName.setText(getButtonTitle(item));

            TextView lastUpdated = (TextView) view.findViewById(R.id.last_updated_text_view);
            lastUpdated.setText(getLastUpdated(item));

            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageResource(getImageResourceForItem(item));

            TextView details = (TextView) view.findViewById(R.id.details);
            details.setText(getDetailsText(item));
        }
    }

    /**
     * Builds the one-line detail under a card. Oil change shows the mileage at which the next
     * change is due: the mileage recorded with the last change plus its interval, for example
     * 40000 + 5000 gives 45000. Mileage shows the current reading. Refuelling shows the summary
     * period followed by its total in the device's currency format. Tire pressure shows a fixed
     * string, and every other id gets an empty string.
     */
    private String getDetailsText(int item) {
        AnnotationsDAO dao = new AnnotationsDAO(this);
        String text;
        switch (item) {
            case OIL_CHANGE:
                OilChangeModel oilChange = dao.findLastOilChange(mProductInstance.getLocalId());
                if (null != oilChange) {
                    MileageModel mileage = dao.findMileageById(oilChange.getMileageId());
                    text = String.format(getString(R.string.oil_change_details), mileage.getValue() + oilChange.getNextChangeIn());
                } else {
                    text = "";
                }
                break;
            case OCCURRENCE_LIST:
                text = "";
                break;
            case SCHEDULE_LIST:
                text = "";
                break;
            case MILEAGE:
                // Before any reading is stored the current mileage may be null, which leaves the
                // detail empty.
                if (null != mAnnotations.getCurrentMileage()) {
                    text = String.format(getString(R.string.mileage_details), mAnnotations.getCurrentMileage().getValue());
                } else {
                    text = "";
                }
                break;
            case REFUELLING:
                FuelCostsReport report = new FuelCostsReport();
                FuelCostsReport.SummaryData summary = report.generateSummary(mProductInstance.getLocalId());
                PeriodFormatter periodFormatter = new PeriodFormatter(this);
                String period = periodFormatter.format(summary.getPeriod(), summary.getPeriodType());
                NumberFormat moneyFormatter = NumberFormat.getCurrencyInstance();
                String total = moneyFormatter.format(summary.getTotal());
                text = period + ": " + total;
                break;
            case CHECK_OIL_LEVEL:
                text = "";
                break;
            case CHECK_WATER_LEVEL:
                text = "";
                break;
            case CHECK_TIRE_PRESSURE:
                text = getString(R.string.tire_pressure_details);
                break;
            default:
                text = "";
        }

        return text;
    }

    /**
     * Inflates one card per id in MENU_ITEMS into the dashboard container, tags it with its id,
     * makes this activity its click listener, and records it in menuItems.
     */
    private void buildCards() {
        menuItems = new HashMap<>(MENU_ITEMS.length);
        ViewGroup container = (ViewGroup) findViewById(R.id.dashboard);
        for (int item : MENU_ITEMS) {
            View view = getLayoutInflater().inflate(R.layout.product_instance_dashboard_item, container, false);
            view.setTag(item);
            view.setOnClickListener(this);
            menuItems.put(item, view);
            container.addView(view);
        }
    }

    /**
     * A positive "productInstanceLocalId" extra picks that car from the local database; a missing
     * extra or any value of 0 or less shows the stored user's selected car instead. The car's
     * annotations are loaded and linked both ways before the header is filled, then a download is
     * started.
     */
    private void getProductInstanceData() {
        int instanceLocalId = getIntent().getIntExtra("productInstanceLocalId", 0);
        if (instanceLocalId > 0) {
            CustomerCarDAO instanceDAO = new CustomerCarDAO(this);
            mProductInstance = instanceDAO.findByLocalId(instanceLocalId);
        } else {
            UserDAO userDAO = new UserDAO(this);
            mUser = userDAO.findUser();
            mProductInstance = mUser.getSelectedInstance();
        }

        mProduct = mProductInstance.getProduct();

        String brandName = mProduct.getBrand().getName();

        AnnotationsDAO dao = new AnnotationsDAO(this);
        mAnnotations = dao.getAnnotations(mProductInstance.getLocalId());
        // The annotations carry the car's API id so uploads in refresh can address the right car.
        mAnnotations.setInstanceApiId(mProductInstance.getApiId());

        mProductInstance.setAnnotations(mAnnotations);

        String plate = mProductInstance.getPlate();
        // The plate line is hidden when the plate is null or empty, so the header does not show a
        // blank row.
        if (null != plate && !plate.isEmpty()) {
            mTextPlate.setVisibility(View.VISIBLE);
            mTextPlate.setText(plate);
        } else {
            mTextPlate.setVisibility(View.GONE);
        }

        mTextBrand.setText(brandName);
        mTextProduct.setText(mProduct.getTitle());

        ImageLinks.setDefaultImageInto(this, mProduct.getLocalId(), mProductPicture);

        updateAnnotations();
    }

    /**
     * Downloads the car's log items on a background task, then on the main thread reloads the
     * annotations from the local database, relinks them to the car, and calls refresh. Cards are
     * not redrawn until refresh finishes.
     */
    private void updateAnnotations() {
        AsyncTask worker = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                UserDAO userDAO = new UserDAO(DashboardActivity.this);
                UserModel user = userDAO.findUser();
                String userToken = user.getToken();
                AnnotationsApi api = new AnnotationsApi(userToken, Utility.getDeviceId(DashboardActivity.this));
                api.downloadLogItems(DashboardActivity.this, mProductInstance);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                AnnotationsDAO dao = new AnnotationsDAO(DashboardActivity.this);
                mAnnotations = dao.getAnnotations(mProductInstance.getLocalId());
                mAnnotations.setInstanceApiId(mProductInstance.getApiId());
                mProductInstance.setAnnotations(mAnnotations);
                refresh();
            }
        };
        worker.execute();
    }

    /**
     * Shows the spinner, starts the upload, and redraws at once so the new in-memory values show
     * before the upload completes; refresh redraws again when done.
     */
    private void persistAnnotations() {
        mSwipeRefreshLayout.setRefreshing(true);
        refresh();
        updateCards();
    }

    private void scheduleList() {
        Intent intent = new Intent(this, ScheduleListActivity.class);
        // Each of these screens receives the whole car under the "productInstance" key.
        intent.putExtra("productInstance", mProductInstance);
        startActivity(intent);
    }

    private void occurrences() {
        Intent sendTo = new Intent(this, ChatListActivity.class);
        sendTo.putExtra("productInstance", mProductInstance);
        startActivity(sendTo);
    }

    private void refuel() {
        Intent intent = new Intent(this, FuellingListActivity.class);
        intent.putExtra("productInstance", mProductInstance);
        startActivity(intent);
    }

    /**
     * Asks the user to confirm the check; only "yes" records it, "no" just closes the dialog.
     */
    private void checkTirePressure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.check_tire_pressure_title);
        builder.setMessage(R.string.check_tire_pressure_message);

        builder.setPositiveButton(R.string.yes, (dialog, which) -> onCheckTirePressure());
        builder.setNegativeButton(R.string.no, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates a checked tire-pressure record stamped now for this car and sends it to the API on
     * the io scheduler. The result is handled on the main thread: success goes to
     * afterCheckTirePressure, any error to onErrorSendingData.
     */
    private void onCheckTirePressure() {
        TirePressureModel model = new TirePressureModel();
        model.check();
        model.setCreated(new Date());
        model.setProductInstanceId(mProductInstance.getLocalId());

        TirePressureApi api = new TirePressureApi(this);
        api.persist(mProductInstance.getApiId(), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((tirePressure) -> afterCheckTirePressure(tirePressure),
                        (throwable) -> onErrorSendingData(throwable)
                );
    }

    /**
     * Every sending error shows the same short toast; the throwable is not shown or logged.
     */
    final void onErrorSendingData(Throwable t) {
        Toast.makeText(this, R.string.something_was_wrong, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the record returned by the API in the shared annotations, then runs refresh, which
     * uploads, redraws and stops the spinner.
     */
    final void afterCheckTirePressure(TirePressureModel model) {
        mAnnotations.updateTirePressure(model);
        refresh();
    }

    /**
     * Opens a mileage input dialog whose hint shows the current reading, or 0 when none is stored.
     * A new reading is accepted only when strictly greater than that value: with 12000 stored,
     * typing 12000 is rejected and 12001 is accepted. Accepted readings are stamped now, put into
     * the annotations and uploaded through persistAnnotations.
     */
    private void updateMileage() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_product_instance_edit_mileage, null);

        builder.setView(dialogView);
        builder.setTitle(getString(R.string.title_dialog_input_mileage));

        int currentMileageValue;
        MileageModel currentMileage = mAnnotations.getCurrentMileage();
        if (null != currentMileage) {
            currentMileageValue = currentMileage.getValue();
        } else {
            currentMileageValue = 0;
        }

        final TextView mileageTextView = (TextView) dialogView.findViewById(R.id.mileage_text_view);

        mileageTextView.setHint(
                String.format(getString(R.string.hint_mileage), currentMileageValue));

        // Copied into a final local so the click listener can compare against the value shown when
        // the dialog opened.
        final int finalCurrentMileageValue = currentMileageValue;
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String mileageValueStr = mileageTextView.getText().toString();
                    // Empty or non-numeric input, or a number outside the int range, throws here
                    // and ends in the invalid-mileage toast.
                    int mileageValue = Integer.parseInt(mileageValueStr);
                    if (mileageValue > finalCurrentMileageValue) {
                        MileageModel lastMileage = new MileageModel(mProductInstance.getLocalId());

                        lastMileage.setCreated(new Date());
                        lastMileage.setValue(mileageValue);
                        lastMileage.setProductInstanceId(mProductInstance.getLocalId());

                        mAnnotations.updateMileage(lastMileage);

                        persistAnnotations();

                        Toast.makeText(DashboardActivity.this, getString(R.string.mileage_updated),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(DashboardActivity.this,
                                getString(R.string.mileage_must_be_greater_than_current),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.invalid_mileage_typed),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a seek bar for the oil level. The stored level is multiplied by 10 to set the bar, so
     * level 5 shows as 50, and 50 is also used when no level is stored. On confirm the bar value
     * is divided by 10 with integer division, so 57 saves as 5.
     */
    private void checkOilLevel() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_level, null);
        builder.setView(dialogView);

        TextView checkLevelTextView = (TextView) dialogView.findViewById(R.id.check_level_text_view);
        checkLevelTextView.setText(R.string.check_oil_level_message);

        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar_level);

        OilLevelModel oilLevelModel = mAnnotations.getCurrentOilLevel();

        if (null == oilLevelModel) {
            seekBar.setProgress(50);
        } else {
            seekBar.setProgress(oilLevelModel.getLevel() * 10);
        }

        builder.setTitle(getString(R.string.check_oil_level_title));

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OilLevelModel newOilLevelModel = new OilLevelModel(mProductInstance.getLocalId());
                newOilLevelModel.setLevel(seekBar.getProgress() / 10);
                mAnnotations.updateOilLevel(newOilLevelModel);

                persistAnnotations();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same scale as the oil-level dialog: a stored level times 10 sets the bar, and on confirm the
     * bar value divided by 10, rounded down, becomes the new water level.
     */
    private void checkWaterLevel() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_level, null);
        builder.setView(dialogView);

        TextView checkLevelTextView = (TextView) dialogView.findViewById(R.id.check_level_text_view);
        checkLevelTextView.setText(R.string.check_water_level_message);

        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar_level);

        WaterLevelModel waterLevelModel = mAnnotations.getCurrentWaterLevel();

        if (null == waterLevelModel) {
            seekBar.setProgress(50);
        } else {
            seekBar.setProgress(waterLevelModel.getLevel() * 10);
        }

        builder.setTitle(getString(R.string.check_water_level_title));

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WaterLevelModel newWaterLevelModel = new WaterLevelModel(mProductInstance.getLocalId());
                newWaterLevelModel.setLevel(seekBar.getProgress() / 10);
                mAnnotations.updateWaterLevel(newWaterLevelModel);

                persistAnnotations();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns an empty string for schedule, occurrences, flex calculator and unknown ids. Dated
     * actions get the creation date of their latest record in the default locale's date format, or
     * the "never" string when no record exists, placed into the last-updated template.
     */
    private String getLastUpdated(int tag) {
        Date lastUpdated;
        switch (tag) {
            case MILEAGE:
                lastUpdated = mAnnotations.getCurrentMileage() != null ? mAnnotations.getCurrentMileage().getCreated() : null;
                break;
            case CHECK_OIL_LEVEL:
                lastUpdated = mAnnotations.getCurrentOilLevel() != null ? mAnnotations.getCurrentOilLevel().getCreated() : null;
                break;
            case CHECK_WATER_LEVEL:
                lastUpdated = mAnnotations.getCurrentWaterLevel() != null ? mAnnotations.getCurrentWaterLevel().getCreated() : null;
                break;
            case CHECK_TIRE_PRESSURE:
                lastUpdated = mAnnotations.getTirePressure() != null ? mAnnotations.getTirePressure().getCreated() : null;
                break;
            case REFUELLING:
                lastUpdated = mAnnotations.getCurrentFuelLog() != null ? mAnnotations.getCurrentFuelLog().getCreated() : null;
                break;
            case SCHEDULE_LIST:
                return "";
            case OCCURRENCE_LIST:
                return "";
            case FLEX_CALCULATOR:
                return "";
            default:
                return "";
        }

        String dateString = getString(R.string.never);
        if (null != lastUpdated) {
            DateFormat formatter = SimpleDateFormat.getDateInstance();
            dateString = formatter.format(lastUpdated);
        }

        return String.format(getString(R.string.last_updated), dateString);
    }

    /**
     * Returns null for an unknown id, which leaves the card title empty.
     */
    private String getButtonTitle(int tag) {
        String title;
        switch (tag) {
            case SCHEDULE_LIST:
                title = getString(R.string.schedule_list);
                break;
            case OCCURRENCE_LIST:
                title = getString(R.string.occurrences);
                break;
            case MILEAGE:
                title = getString(R.string.mileage);
                break;
            case CHECK_OIL_LEVEL:
                title = getString(R.string.check_oil_level);
                break;
            case CHECK_WATER_LEVEL:
                title = getString(R.string.check_water_level);
                break;
            case CHECK_TIRE_PRESSURE:
                title = getString(R.string.check_tire_pressure);
                break;
            case REFUELLING:
                title = getString(R.string.refueling);
                break;
            case OIL_CHANGE:
                title = getString(R.string.oil_change);
                break;
            case FLEX_CALCULATOR:
                title = getString(R.string.flex_calculator);
                break;
            default:
                title = null;
        }

        return title;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in buildCards; a view without a tag would fail when unboxed.
        int tag = (Integer) v.getTag();

        switch (tag) {
            case SCHEDULE_LIST:
                scheduleList();
                break;
            case OCCURRENCE_LIST:
                occurrences();
                break;
            case MILEAGE:
                updateMileage();
                break;
            case CHECK_OIL_LEVEL:
                checkOilLevel();
                break;
            case CHECK_WATER_LEVEL:
                checkWaterLevel();
                break;
            case CHECK_TIRE_PRESSURE:
                checkTirePressure();
                break;
            case REFUELLING:
                refuel();
                break;
            case OIL_CHANGE:
                oilChange();
                break;
            case FLEX_CALCULATOR:
                flexCalculator();
                break;
        }
    }


    /**
     * Passes on the current mileage's id and value; before any mileage is stored the empty one has
     * no id, and 0 is passed. Request code 68 makes onActivityResult reload the mileage when this
     * screen returns.
     */
    private void oilChange() {
        // The car is passed as its local id and API id rather than the whole model.
        Intent intent = new Intent(this, OilChangeListActivity.class);
        intent.putExtra("product_instance_id", mProductInstance.getLocalId());
        intent.putExtra("product_instance_api_id", mProductInstance.getApiId());
        MileageModel currentMileage = mAnnotations.getCurrentMileage();
        // Reads the current mileage with no null check, unlike getDetailsText.
        intent.putExtra("current_mileage_id", currentMileage.isSavedLocally() ? currentMileage.getLocalId() : 0);
        intent.putExtra("current_mileage", mAnnotations.getCurrentMileage().getValue());
        startActivityForResult(intent, OilChangeListActivity.OIL_CHANGE_LIST_REQUEST_CODE);
    }

    private void flexCalculator() {
        Intent intent = new Intent(this, FlexCalculatorActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the detail screen for the store selected on the stored user, passing it under
     * "SelectedStore".
     */
    private void dealer() {
        UserDAO userDAO = new UserDAO(this);
        StoreModel store = userDAO.findUser().getSelectedStore();

        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("SelectedStore", store);
        startActivity(intent);
    }

    private void garage() {
        Intent intent = new Intent(this, GarageActivity.class);
        startActivity(intent);
    }

    private void settings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * After confirmation, the local database is deleted before the logout utility runs; "no" only
     * closes the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_logout);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DatabaseHelper.deleteDatabase(DashboardActivity.this);
                Utility.logout(DashboardActivity.this);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Drawer rows carry their position as their tag; the cases follow the order of the drawer
     * string array. Any tap, including an unknown position, closes the drawer.
     */
    private class DrawerItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            switch (position) {
                case 0:
                    dealer();
                    break;
                case 1:
                    garage();
                    break;
                case 2:
                    settings();
                    break;
                case 3:
                    logout();
                    break;
            }

            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
}
