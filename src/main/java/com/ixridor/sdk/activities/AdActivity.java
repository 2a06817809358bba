/*
 * Hosts an ad window whose behavior is handed to one of three controllers, chosen by an integer
 * type carried in the launching intent. startActivity builds that intent through the caller's
 * ActivityCreationInterface. onCreate reads the type back, sets window flags, creates the
 * controller with a listener that lets it broadcast and close this activity, and installs the
 * controller's view. Later resume, pause, configuration, back and destroy events are passed on to
 * the controller. The static VISIBLE flag blocks a second launch while one ad is on screen.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialActivityController;
import com.ixridor.sdk.activities.controllers.ResizeActivityController;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.utils.Utils;

public class AdActivity extends Activity
{
    public static final String CONTROLLER_TYPE = "CONTROLLER_TYPE";

    /**
     * Shared by all instances; true between onResume and onPause.
     */
    public static boolean VISIBLE = false;

    private BaseActivityController activityController;

    protected Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is requested only on API 14 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        extras = getIntent().getExtras();

        // A missing extra falls back to UNKNOWN's value; any type other than the three cases below
        // reaches the default branch, leaves activityController null and finishes the activity.
        BaseActivityController.Type controllerType = BaseActivityController.Type
                .parseType(extras.getInt(AdActivity.CONTROLLER_TYPE, BaseActivityController.Type.UNKNOWN.getValue()));

        switch (controllerType)
        {
            case EXPAND:
            { //Set fullscreen
                boolean statusBarVisibility = false;
                Bundle webBundle = (Bundle) extras.get("WEB_EXTRA");
                if (null != webBundle)
                {
                    Dimen resized = (Dimen) webBundle.get("INNER_RESIZED_DIMEN");
                    Dimen max = (Dimen) webBundle.get("INNER_EXTRA_MAX_SIZE");
                    // The status bar stays visible only if the resized height is nonzero and
                    // leaves more than a status bar's height free below the maximum; e.g. max 800,
                    // resized 700, status bar 50 gives 100 > 50, so it stays visible.
                    if (0 != resized.height && max.height - resized.height > Utils.getStatusBarHeight(this))
                    {
                        statusBarVisibility = true;
                    }
                    // The decision is written back into the bundle inside extras, which the
                    // controller receives below.
                    webBundle.putBoolean("INNER_STATUSBAR_VISIBILITY", statusBarVisibility);
                }
                if (!statusBarVisibility)
                {
                    // Window features must be requested before setContentView, so this runs before
                    // the controller's view is installed.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                activityController = new ExpandActivityController(this, extras, controllerListener);
                break;
            }
            case RESIZE:
            { //keep all the flags
                activityController = new ResizeActivityController(this, extras, controllerListener);
                break;
            }

            case INTERSTITIAL:
            { //Set fullscreen
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityController = new InterstitialActivityController(this, extras, controllerListener);
                break;
            }
            default:
            {
                break;
            }
        }

        // Reached when the type matched none of the handled cases.
        if (null == activityController)
        {
            Utils.e("Error showing new window, problems initializing activity controller.");
            finish();
            return;
        }

        try
        {
            setContentView(activityController.getInitializedView());
            // The container gets the controller's unique id only after the view is attached.
            activityController.getCoreContainer().setUniqueId(activityController.getUniqueId());
        }
        catch (IllegalArgumentException e)
        {
            Utils.e(e.getMessage());
            // An IllegalArgumentException while installing the view is logged, and the controller
            // resets its view instead of letting onCreate crash.
            activityController.resetView();
        }
    }

    @Override
    protected void onResume()
    {
        VISIBLE = true;
        activityController.onResume();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        VISIBLE = false;
        activityController.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public static void startActivity(final Context context, final BaseActivityController.ActivityCreationInterface controllerInterface)
    {
        // A request made while an ad is showing is dropped and only logged.
        if (AdActivity.VISIBLE)
        {
            Utils.e("Ad already being displayed.");
            return;
        }

        // With a null interface nothing is started and nothing is logged.
        if (null != controllerInterface)
        {
            Intent intent = new Intent(context, AdActivity.class);
            // put data
            intent = controllerInterface.fillIntentData(intent);
            // Written after fillIntentData, so it replaces any value the interface put under the
            // same key.
            intent.putExtra(AdActivity.CONTROLLER_TYPE, controllerInterface.getControllerType().getValue());
            // Needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Utils.e(AdActivity.class.getSimpleName() + " must be declared in AndroidManifest.xml");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        activityController.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // onCreate may finish before any controller exists, so destroy is guarded here.
        if (null != activityController)
        {
            activityController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The controller is reset after the default back handling has finished the activity.
        activityController.resetView();
    }

    /**
     * Given to whichever controller is created, so the controller can send broadcasts and close
     * the activity through it.
     */
    private BaseActivityController.ControllerListener controllerListener = new BaseActivityController.ControllerListener()
    {
        @Override
        public void sendControllerBroadcast(final Intent broadcast)
        {
            sendBroadcast(broadcast);
        }

        @Override
        public void finishActivity()
        {
            finish();
            // Passing 0 for both animations right after finish removes the exit transition.
            overridePendingTransition(0, 0);
        }
    };
}
