package org.mivaro.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.renderscript.RenderScript;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Campus;
import org.mivaro.content.Church;
import org.mivaro.content.ContentType;
import org.mivaro.content.Group;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.http.SavedRequest;
import org.mivaro.http.Server;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.persistence.Database;
import org.mivaro.receiver.PhoneCallListener;
import org.mivaro.receiver.PhoneCallReceiver;
import org.mivaro.task.ArdentGivingTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.CampusTask;
import org.mivaro.task.DeleteLockingDirectoriesTask;
import org.mivaro.task.GroupsForUserTask;

/**
 * The app's Application. Its static facade holds the process-wide state: the application context,
 * the current account (stored through the church DAO), the selected item, the response cache, the
 * API path prefixes of the current share location and the church's colours.
 */
public class BaseApplication extends Application {

    /**
     * Notification content types that have a detail screen.
     */
    public static final Collection<ContentType> supportedContentTypes =
            EnumSet.of(ContentType.PRAYER, ContentType.TOPIC, ContentType.SERVE, ContentType.SHARED_ITEM);

    private static BaseApplication instance;
    private static Context appContext;
    private static final Server server = new Server();
    private static final Map<String, SavedRequest> savedRequests = new HashMap<String, SavedRequest>();
    private static final PhoneCallReceiver phoneCallReceiver = new PhoneCallReceiver();

    private static Account currentAccount;
    /**
     * False until the stored account has been read, so the store is read at most once.
     */
    private static boolean accountLoaded;
    /**
     * A church other than the current account, opened from a notification. It takes the place of
     * the current account until another account is set.
     */
    private static Account tempAccount;
    private static Assignment selectedItem;
    private static RenderScript renderScript;
    private static String ardentGivingLink;
    static ArdentGivingTask ardentGivingTask;

    private DAOFactory daoFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        daoFactory = new DAOFactory(this);
        new DeleteLockingDirectoriesTask().execute();
    }

    public static BaseApplication get() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public DAOFactory getDAOFactory() {
        return daoFactory;
    }

    public static Server getServer() {
        return server;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * The temporary account when one is set, otherwise the account last set or stored. Null when
     * there is none.
     */
    public static Account getCurrentAccount() {
        if (tempAccount != null) {
            return tempAccount;
        }
        if (currentAccount == null && !accountLoaded) {
            currentAccount = Church.loadCurrent();
            accountLoaded = true;
        }
        return currentAccount;
    }

    /**
     * Stores the account (with its campuses and groups) and drops the temporary account, the cached
     * responses and the giving link of the previous account. Null only clears the account in memory.
     */
    public static void setCurrentAccount(Account account) {
        currentAccount = account;
        accountLoaded = true;
        tempAccount = null;
        ardentGivingLink = null;
        ardentGivingTask = null;
        synchronized (savedRequests) {
            savedRequests.clear();
        }
        if (account != null) {
            account.onDataChanged();
            loadShareLocations(account);
        }
    }

    /**
     * Fetches the campuses of the account and the groups of its member, which getShareLocations
     * offers, and stores them with the account.
     */
    private static void loadShareLocations(final Account account) {
        if (account.getMember() == null || !account.getMember().isActive()) {
            return;
        }
        CampusTask campusTask = new CampusTask(account);
        campusTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                if (result != null) {
                    account.setCampuses((List<Campus>) result);
                    account.onDataChanged();
                }
            }
        });
        campusTask.execute();
        GroupsForUserTask groupsTask = new GroupsForUserTask(account);
        groupsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                if (result != null) {
                    account.setGroups((List<Group>) result);
                    account.onDataChanged();
                }
            }
        });
        groupsTask.execute();
    }

    /**
     * Switches to the church with the given id for this process without storing it. The signed-in
     * member is carried over.
     */
    public static void setTempAccount(int churchId) {
        Account account = getCurrentAccount();
        Church church = new Church();
        church.setId(churchId);
        if (account != null) {
            church.setMember(account.getMember());
        }
        tempAccount = church;
        ardentGivingLink = null;
        ardentGivingTask = null;
    }

    /**
     * Content is shared to the account itself; campuses and groups are picked through filters.
     */
    public static ShareLocation getCurrentShareLocation() {
        return getCurrentAccount();
    }

    /**
     * The account itself, then its campuses, then its groups.
     */
    public static List<ShareLocation> getShareLocations() {
        List<ShareLocation> locations = new ArrayList<ShareLocation>();
        Account account = getCurrentAccount();
        if (account != null) {
            locations.add(account);
            locations.addAll(account.getCampuses());
            locations.addAll(account.getGroups());
        }
        return locations;
    }

    public static Assignment getSelectedItem() {
        return selectedItem;
    }

    public static void setSelectedItem(Assignment assignment) {
        selectedItem = assignment;
    }

    /**
     * Path relative to the API base URL: "/{type}/{id}" for the account itself, otherwise nested
     * under the account, e.g. "/church/12/group/7".
     */
    public static String getShareLocationPath(ShareLocation location) {
        String path = "/" + location.getLocationType().getName() + "/" + location.getId();
        Account account = getCurrentAccount();
        if (account != null && (account.getLocationType() != location.getLocationType() || account.getId() != location.getId())) {
            path = "/" + account.getLocationType().getName() + "/" + account.getId() + path;
        }
        return path;
    }

    public static String getLocationUrl(ShareLocation location) {
        return getShareLocationPath(location);
    }

    public static String getLocationApiUrl(SimpleShareLocation location) {
        return getShareLocationPath(location);
    }

    /**
     * Path prefix of the current share location; with accountLevel true, of the account itself
     * (church-wide), whatever location is current.
     */
    public static String getLocationPath(boolean accountLevel) {
        return getShareLocationPath(accountLevel ? getCurrentAccount() : getCurrentShareLocation());
    }

    public static String getApiPath(boolean accountLevel) {
        return getLocationPath(accountLevel);
    }

    public static String getApiUrl(boolean accountLevel) {
        return getLocationPath(accountLevel);
    }

    public static String getBasePath(boolean accountLevel) {
        return getLocationPath(accountLevel);
    }

    public static String getUriPrefix(boolean accountLevel) {
        return getLocationPath(accountLevel);
    }

    public static void saveRequest(SavedRequest request) {
        synchronized (savedRequests) {
            savedRequests.put(request.getUrl().toString(), request);
        }
    }

    /**
     * Null when nothing was saved for the URL; an expired entry is returned and its getResponse()
     * gives null.
     */
    public static SavedRequest getSavedRequest(URL url) {
        synchronized (savedRequests) {
            return savedRequests.get(url.toString());
        }
    }

    /**
     * Drops the cached responses of every URL whose path has the resource as a segment, e.g.
     * "member" drops ".../church/1/member/5".
     */
    public static void invalidateCache(String resource) {
        synchronized (savedRequests) {
            Iterator<SavedRequest> iterator = savedRequests.values().iterator();
            while (iterator.hasNext()) {
                if ((iterator.next().getUrl().getPath() + "/").contains("/" + resource + "/")) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The next request for the resource goes to the server.
     */
    public static void requestSync(String resource) {
        invalidateCache(resource);
    }

    public static int getAppColor(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    /**
     * The church's main colour, or the given colour when the church has none.
     */
    public static int resolveColor(int defaultColor) {
        Account account = getCurrentAccount();
        String hex = account != null ? account.getMainColor() : null;
        if (hex == null || hex.isEmpty()) {
            return defaultColor;
        }
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    /**
     * The given colour moved to the hue of the church's colour, keeping its own alpha, saturation
     * and brightness. Without a church colour it comes back unchanged.
     */
    public static int adjustColor(int color) {
        int churchColor = resolveColor(color);
        if (churchColor == color) {
            return color;
        }
        float[] hsv = new float[3];
        float[] churchHsv = new float[3];
        Color.colorToHSV(color, hsv);
        Color.colorToHSV(churchColor, churchHsv);
        hsv[0] = churchHsv[0];
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int getCurrentColor() {
        return resolveColor(getAppColor(R.color.circle_blue));
    }

    public static RenderScript getRenderScript() {
        return renderScript;
    }

    public static void setRenderScript(RenderScript script) {
        renderScript = script;
    }

    /**
     * The member's giving URL once it has been fetched. The first call for a member starts the
     * fetch and returns null.
     */
    public static String getArdentGivingLink() {
        if (ardentGivingLink == null && ardentGivingTask == null) {
            Account account = getCurrentAccount();
            if (account != null && account.getMember() != null) {
                ardentGivingTask = new ArdentGivingTask(account.getMember().getId());
                ardentGivingTask.setOnTaskCompletableListener(new BaseApplication$1(ardentGivingTask));
                ardentGivingTask.execute();
            }
        }
        return ardentGivingLink;
    }

    static void setArdentGivingLink(String link) {
        ardentGivingLink = link;
    }

    /**
     * The listener hears of phone calls from now on; listening starts with the first one. Without
     * the READ_PHONE_STATE permission (a runtime grant on newer Android) calls go unnoticed.
     */
    public static void register(PhoneCallListener listener) {
        if (phoneCallReceiver.listeners.isEmpty()) {
            try {
                ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
                        .listen(phoneCallReceiver, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                Logger.getInstance().logException(BaseApplication.class.getSimpleName(), "Unable to listen for phone calls", e);
            }
        }
        phoneCallReceiver.listeners.add(listener);
    }

    public static void unregister(PhoneCallListener listener) {
        phoneCallReceiver.listeners.remove(listener);
        if (phoneCallReceiver.listeners.isEmpty()) {
            ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneCallReceiver, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Clears the token, the current and temporary accounts (also the stored one), the selected item
     * and every cached response.
     */
    public static void logout() {
        Authorization.getInstance(appContext).clear();
        currentAccount = null;
        accountLoaded = true;
        tempAccount = null;
        selectedItem = null;
        ardentGivingLink = null;
        ardentGivingTask = null;
        synchronized (savedRequests) {
            savedRequests.clear();
        }
        new Database();
        try {
            Database.delete("churches", null, null);
        } catch (SQLException e) {
            Logger.getInstance().logException(BaseApplication.class.getSimpleName(), "Unable to clear the stored church", e);
        }
    }
}
