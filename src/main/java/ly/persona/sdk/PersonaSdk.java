package ly.persona.sdk;

import android.content.Context;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import ly.persona.sdk.util.PersonaLog;

/**
 * Singleton class which provides access to initialize the persona SDK
 * and show offer wall view.
 * <p/>
 * <br/>
 * <b> Before calling universal SDK, you have to initialize sdk by
 * calling {@link #init(android.content.Context, String, String userId)}</b>
 * <p/>
 * <br/>
 * Example call of offer wall:
 * <i>
 * <pre>
 * PersonaSdk.showOffers();
 * </pre>
 * </i>
 */
public class PersonaSdk {
    private String appId;
    private String userId;
    private String dateOfBirth;
    private String gender;
    private Context context;
    private String locale;
    /**
     * Volatile so that an instance published by init on one thread is seen by other threads. Each
     * init replaces the previous instance, which drops gender, date of birth and framework set on
     * it.
     */
    private static volatile PersonaSdk instance;
    private String framework;

    public static PersonaSdk getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        // A missing user id becomes "0" and is stored, so later calls return the same value.
        if (userId == null) {
            userId = "0";
        }
        return userId;
    }

    public void setUserId(String userId) {
        if(isInitialized()) {
            this.userId = userId;
        }
    }

    public String getFramework() {
        return framework;
    }

    public void setFramework(String framework) {
        this.framework = framework;
    }

    private PersonaSdk(Context context, String appId, String userId) {
        this.appId = appId;
        this.context = context;
        this.userId = userId;
        // initDevice reads this.context, so the context must be assigned first.
        initDevice();
    }

    private PersonaSdk(Context context, String appId, String userId, String framework){
        this.appId = appId;
        this.context = context;
        this.userId = userId;
        this.framework = framework;
        initDevice();
    }

    /**
     * Constructor of PersonaSdk called when userId is not set.
     * @param context a context object
     * @param appId application id assigned for each agreement
     */
    private PersonaSdk(Context context, String appId){
        this.appId = appId;
        this.context = context;
        initDevice();
    }

    /**
     * This method initialize Sdk with appId and userId
     *
     * @param applicationContext Sdk will use this context throughout lifecycle of the app
     * @param appId application id assigned for each agreement
     * @param userId is unique to each user
     */
    static public void init(Context applicationContext, String appId, String userId) {
        instance = new PersonaSdk(applicationContext, appId, userId);
        PersonaLog.i(String.format("Initialize sdk with appId = %s, userId = %s", appId, userId));
    }

    static public void initNoId(Context applicationContext, String appId){
        instance = new PersonaSdk(applicationContext, appId);
        PersonaLog.i(String.format("Initialize sdk with appId = %s", appId));
    }

    /**
     * Transfers gender information to the SDK
     * */
    public void setGender(String gender){
        if(isInitialized()){
            this.gender = gender;
        }
    }

    public String getGender(){
        return gender;
    }

    /**
     * Transfers age information to the SDK, use: yyyy-mm-dd
     * */
    public void setDateOfBirth(String dateOfBirth) throws ParseException {
        // A null value is ignored. The parse rejects text that does not fit the pattern or is not a
        // real date, such as month 13, and throws ParseException. The original string is stored, so
        // "1990-05-17" is kept exactly as given.
        if (isInitialized() && dateOfBirth != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setLenient(false);
            sdf.parse(dateOfBirth);
            this.dateOfBirth = dateOfBirth;
        }
    }

    public String getDateOfBirth(){
        return dateOfBirth;
    }

    /**
     * Empty until retrieveAdvertising succeeds. It stays empty when Play Services is not on the
     * device.
     */
    private String advertisingID = "";

    public String getLocale() {
        return locale;
    }

    public String getAdvertisingID() {
        return advertisingID;
    }

    private void initDevice(){
        try {
            // Stores only the country code, for example "US". If this fails, locale stays null.
            locale = context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            PersonaLog.e(e.getMessage());
        }
    }

    /**
     * This method starts offers activity.
     * If sdk is not initialized it won't start offers activity.
     */
    public static void showOffers() {
        if (isInitialized()) {
            getInstance().startOffersActivity();
        }
    }

    public static boolean isInitialized() {
        if (getInstance() == null) {
            PersonaLog.e("You should initialize sdk first.");
            return false;
        }
        return true;
    }

    private void startOffersActivity() {
        if (context != null && !context.isRestricted()) {
            PersonaLog.i("Starting offer wall activity.");
            // Runs off the main thread because getAdvertisingIdInfo blocks and may not be called
            // on the main thread. The activity is launched afterwards from this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    retrieveAdvertising(context, new Runnable() {
                        @Override
                        public void run() {
                            OffersActivity.startActivity(context);
                        }
                    });
                }
            }).start();
        } else {
            PersonaLog.e("Wrong context. Please initialize sdk using application context.");
        }
    }

    /**
     * This method uses reflection to access google play services.
     */
    protected void retrieveAdvertising(Context context, Runnable callback) {
        // Reflection avoids a compile-time dependency on Play Services. The method is static,
        // hence invoke with null.
        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdInfoMethod =  advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object adInfo = getAdInfoMethod.invoke(null, context);
            Method getIdMethod = adInfo.getClass().getMethod("getId");
            advertisingID = getIdMethod.invoke(adInfo).toString();
        } catch (Exception e) {
            PersonaLog.e(e.getLocalizedMessage());
        } finally {
            // Runs in finally so the offers screen opens whether or not the ID was obtained.
            callback.run();
        }
    }
}
