/*
 * Wraps the inflated main activity layout in one object that holds a typed field for each required
 * child view, so callers can reach the splash, offline, download-status and web content views
 * without repeated lookups. The inflate methods build the view tree from the activity_main layout
 * resource, attach it to a parent if asked, and pass the root on to bind. bind finds each child by
 * id in a fixed order and builds the binding only if every lookup succeeds. Otherwise it throws,
 * naming the first id that was not found. The root is cast to CoordinatorLayout, so the layout's
 * top element must be one.
 */
package com.solrimex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.solrimex.app.R;

/**
 * View binding for activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; bind casts it to CoordinatorLayout before it
     * gets here.
     */
    private final CoordinatorLayout rootView;

    /**
     * None of these public fields is ever null in a constructed binding, because bind checks each
     * lookup for null before it calls the constructor; callers can use them without null checks.
     */
    public final TextView downloadPercentText;
    public final ProgressBar downloadProgressBar;
    public final ProgressBar downloadSpinner;
    public final LinearLayout downloadStatusGroup;
    public final TextView downloadStatusText;
    public final MaterialButton getStartedButton;
    public final LinearLayout offlineGroup;
    public final ProgressBar progressBar;
    public final MaterialButton retryButton;
    public final ProgressBar splashLoadingIndicator;
    public final ImageView splashLogoView;
    public final TextView splashNoLoginText;
    public final LinearLayout splashOverlay;
    public final ProgressBar splashProgressBar;
    public final TextView splashPunchlineText;
    public final TextView splashStatusText;
    public final TextView splashSubtitleText;
    public final SwipeRefreshLayout swipeRefresh;
    public final WebView webView;

    /**
     * Private, so bind is the only way to create an instance, and that keeps every field non-null.
     * The parameters follow the alphabetical order of the fields, and bind passes its arguments in
     * that same order.
     */
    private ActivityMainBinding(
            CoordinatorLayout rootView,
            TextView downloadPercentText,
            ProgressBar downloadProgressBar,
            ProgressBar downloadSpinner,
            LinearLayout downloadStatusGroup,
            TextView downloadStatusText,
            MaterialButton getStartedButton,
            LinearLayout offlineGroup,
            ProgressBar progressBar,
            MaterialButton retryButton,
            ProgressBar splashLoadingIndicator,
            ImageView splashLogoView,
            TextView splashNoLoginText,
            LinearLayout splashOverlay,
            ProgressBar splashProgressBar,
            TextView splashPunchlineText,
            TextView splashStatusText,
            TextView splashSubtitleText,
            SwipeRefreshLayout swipeRefresh,
            WebView webView
    ) {
        this.rootView = rootView;
        this.downloadPercentText = downloadPercentText;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadSpinner = downloadSpinner;
        this.downloadStatusGroup = downloadStatusGroup;
        this.downloadStatusText = downloadStatusText;
        this.getStartedButton = getStartedButton;
        this.offlineGroup = offlineGroup;
        this.progressBar = progressBar;
        this.retryButton = retryButton;
        this.splashLoadingIndicator = splashLoadingIndicator;
        this.splashLogoView = splashLogoView;
        this.splashNoLoginText = splashNoLoginText;
        this.splashOverlay = splashOverlay;
        this.splashProgressBar = splashProgressBar;
        this.splashPunchlineText = splashPunchlineText;
        this.splashStatusText = splashStatusText;
        this.splashSubtitleText = splashSubtitleText;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }

    @Override
    public CoordinatorLayout getRoot() {
        // Returns the root of the inflated tree, not the parent it may have been added to; this is
        // the view to hand to setContentView or to add to a container.
        return rootView;
    }

    /**
     * Convenience form for when the caller sets the root as the activity content itself: the
     * parent is null and attachToParent is false, so the parent branch in the three-argument
     * overload is never taken.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Callers that pass attachToParent as true must also pass a non-null parent, because
     * parent.addView is then called on it directly.
     */
    public static ActivityMainBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Always inflates with attachToParent set to false, so the returned view is the layout's
        // own root rather than the parent. The parent is still passed so the inflater can give the
        // root layout parameters that fit it; attaching is done by hand afterwards.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Adding the view here instead of through the inflater keeps root pointing at the
            // layout root, which bind needs in order to cast it and search beneath it.
            parent.addView(root);
        }
        // Binding happens after any attachment, so a missing child still throws even though the
        // view has already been added to the parent.
        return bind(root);
    }

    /**
     * Can also be used on a view tree that was inflated elsewhere, as long as its root is a
     * CoordinatorLayout that holds all nineteen required ids; any other root type fails at the
     * cast.
     */
    public static ActivityMainBinding bind(View rootView) {
        // The id variable is reassigned just before each lookup, so when a lookup returns null it
        // still holds that id, and the exception message uses it.
        int id = R.id.downloadPercentText;
        // findChildViewById searches the children of rootView for the id and returns null if none
        // matches; the result is assigned to the declared widget type.
        TextView downloadPercentText = ViewBindings.findChildViewById(rootView, id);
        if (downloadPercentText != null) {
            id = R.id.downloadProgressBar;
            ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressBar != null) {
                id = R.id.downloadSpinner;
                ProgressBar downloadSpinner = ViewBindings.findChildViewById(rootView, id);
                if (downloadSpinner != null) {
                    id = R.id.downloadStatusGroup;
                    LinearLayout downloadStatusGroup = ViewBindings.findChildViewById(rootView, id);
                    if (downloadStatusGroup != null) {
                        id = R.id.downloadStatusText;
                        TextView downloadStatusText = ViewBindings.findChildViewById(rootView, id);
                        if (downloadStatusText != null) {
                            id = R.id.getStartedButton;
                            MaterialButton getStartedButton = ViewBindings.findChildViewById(rootView, id);
                            if (getStartedButton != null) {
                                // If, for example, offlineGroup were missing, the first six
                                // lookups would succeed, this one would return null, every deeper
                                // branch would be skipped, and id would still hold
                                // R.id.offlineGroup when the throw below is reached.
                                id = R.id.offlineGroup;
                                LinearLayout offlineGroup = ViewBindings.findChildViewById(rootView, id);
                                if (offlineGroup != null) {
                                    id = R.id.progressBar;
                                    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                    if (progressBar != null) {
                                        id = R.id.retryButton;
                                        MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
                                        if (retryButton != null) {
                                            id = R.id.splashLoadingIndicator;
                                            ProgressBar splashLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
                                            if (splashLoadingIndicator != null) {
                                                id = R.id.splashLogoView;
                                                ImageView splashLogoView = ViewBindings.findChildViewById(rootView, id);
                                                if (splashLogoView != null) {
                                                    id = R.id.splashNoLoginText;
                                                    TextView splashNoLoginText = ViewBindings.findChildViewById(rootView, id);
                                                    if (splashNoLoginText != null) {
                                                        id = R.id.splashOverlay;
                                                        LinearLayout splashOverlay = ViewBindings.findChildViewById(rootView, id);
                                                        if (splashOverlay != null) {
                                                            id = R.id.splashProgressBar;
                                                            ProgressBar splashProgressBar = ViewBindings.findChildViewById(rootView, id);
                                                            if (splashProgressBar != null) {
                                                                id = R.id.splashPunchlineText;
                                                                TextView splashPunchlineText = ViewBindings.findChildViewById(rootView, id);
                                                                if (splashPunchlineText != null) {
                                                                    id = R.id.splashStatusText;
                                                                    TextView splashStatusText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (splashStatusText != null) {
                                                                        id = R.id.splashSubtitleText;
                                                                        TextView splashSubtitleText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (splashSubtitleText != null) {
                                                                            // The swipe-refresh container and the web view are
                                                                            // looked up last; the binding holds both as separate
                                                                            // fields even though the web view may be nested
                                                                            // inside the refresh layout.
                                                                            id = R.id.swipeRefresh;
                                                                            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
                                                                            if (swipeRefresh != null) {
                                                                                id = R.id.webView;
                                                                                WebView webView = ViewBindings.findChildViewById(rootView, id);
                                                                                if (webView != null) {
                                                                                    // Reached only when all nineteen lookups are
                                                                                    // non-null. The root cast happens here, after the
                                                                                    // child checks, so a wrong root type shows up as a
                                                                                    // ClassCastException rather than the missing-view
                                                                                    // message.
                                                                                    return new ActivityMainBinding(
                                                                                            (CoordinatorLayout) rootView,
                                                                                            downloadPercentText,
                                                                                            downloadProgressBar,
                                                                                            downloadSpinner,
                                                                                            downloadStatusGroup,
                                                                                            downloadStatusText,
                                                                                            getStartedButton,
                                                                                            offlineGroup,
                                                                                            progressBar,
                                                                                            retryButton,
                                                                                            splashLoadingIndicator,
                                                                                            splashLogoView,
                                                                                            splashNoLoginText,
                                                                                            splashOverlay,
                                                                                            splashProgressBar,
                                                                                            splashPunchlineText,
                                                                                            splashStatusText,
                                                                                            splashSubtitleText,
                                                                                            swipeRefresh,
                                                                                            webView
                                                                                    );
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached through every branch where a lookup failed. getResourceName turns the stored id
        // into its full package, type and entry name, so the message names the view rather than a
        // raw number.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
