package evnelia.com.evnelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Host set-up for the app's tests: the backend stand-in with fresh memory for each test, MainActivity,
 * and settle(), which runs the app's AsyncTasks and main-looper messages until none are left.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;
    private final PausedExecutorService background = new PausedExecutorService();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        backend = Backend.running();
        // reset() so no test sees customers or mail left by another.
        backend.reset();
        // AsyncTasks wait on this paused executor until settle(), so a test can rotate or
        // background the app mid-task.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // bindService for this action then returns false, so the app's binding fails at once
        // instead of waiting.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDownHost() {
        // the app keeps its open screens in static lists; destroying the activities takes them out
        for (ActivityController<MainActivity> controller : started) {
            // Only live activities are taken down; a controller's activity may already be
            // destroyed.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        background.shutdown();
    }

    protected MainActivity startMain() {
        // setup() runs create, start and resume, and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** What the system does on a rotation or a process restore: a new MainActivity gets the saved state. */
    protected MainActivity recreate(MainActivity activity) {
        for (ActivityController<MainActivity> controller : started) {
            if (controller.get() == activity) {
                // The controller then holds the new activity, which is returned instead of the old
                // one.
                controller.recreate();
                settle();
                return controller.get();
            }
        }
        throw new IllegalArgumentException("not started here");
    }

    /** Logs in as the app does: the drawer's Log in item, the login form, its button. */
    protected void logIn(MainActivity activity, String email, String password) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_log_in));
        settle();
        // The newest fragment is taken to be the login dialog just opened.
        View login = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1).getView();
        ((EditText) login.findViewById(R.id.edt_username)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        settle();
    }

    /** The last fragment of that type the manager holds, or null. */
    protected static <T> T newest(FragmentManager manager, Class<T> type) {
        T found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                // Keeps overwriting, so the last match in the manager's order wins.
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** The non-empty texts of the visible TextViews under a view, joined by "|". */
    protected static String text(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // The loop test also covers non-groups, which then give "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Repeats until both queues are empty together: a task may post to the main looper, and a
        // message may start a new task.
        do {
            main.idle();
        } while (background.runAll() > 0 || !main.isIdle());
    }
}
