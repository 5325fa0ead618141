/*
 * Shows churches near the device's last known location, or lets the user search for churches, and
 * opens the church the user picks. onResume reads the location and then either runs ChurchesTask
 * through loadChurches or replays the search view's search button, depending on the searchShowing
 * and resultsReceived flags. The search view's listener updates searchShowing and swaps adapters
 * as the user searches or clears the search. Picking a church tells FindChurchFragmentListener,
 * and when an OnChurchActionListener is set it also runs visitChurch, which loads the full church
 * through ChurchTask. progressView is shown while a task runs and hidden when the task completes
 * or fails.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.content.Church;
import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchTask;
import org.mivaro.task.ChurchesTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.LocationUtils;
import org.mivaro.widget.SignUpChurchSearchView;
import org.mivaro.widget.SignUpChurchSearchView.SignUpChurchViewListener;

public class FindChurchFragment extends Fragment {

    public static final String CLASS_NAME = FindChurchFragment.class.getName();

    /**
     * Told of each church the user picks; when it is null, nobody is told.
     */
    FindChurchFragmentListener listener;

    /**
     * When set, picking a church also loads and visits it through visitChurch.
     */
    OnChurchActionListener actionListener;

    SignUpChurchSearchView searchView;

    View progressView;

    /**
     * True while the search view shows search results rather than the nearby list; it is kept on
     * the fragment, so a recreated view restores search mode and onResume repeats the search
     * instead of loading nearby churches.
     */
    boolean searchShowing;

    /**
     * Refreshed on every onResume; when it is null, ChurchesTask is built without coordinates.
     */
    Location location;

    List<Church> churches;

    /**
     * Set only when a nearby list arrives while search is not showing; onCreateView resets it, so
     * each new view loads again on its next resume.
     */
    boolean resultsReceived;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_church, container, false);
        searchView = (SignUpChurchSearchView) view.findViewById(R.id.sign_up_church_search_view);
        // progressView is assigned further down, so these callbacks rely on the search view not
        // firing them before onCreateView returns.
        searchView.setListener(new SignUpChurchViewListener() {
            @Override
            public void onSearchStarted() {
                progressView.setVisibility(View.VISIBLE);
                searchShowing = true;
            }

            @Override
            public void onChurchesLoaded(List<Church> churches) {
                // Any adapter still built over the old list object sees that list emptied as well.
                if (FindChurchFragment.this.churches != null)
                    FindChurchFragment.this.churches.clear();
                FindChurchFragment.this.churches = churches;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onChurchSelected(Church church) {
                if (listener != null)
                    listener.onChurchSelected(church);
                if (actionListener != null)
                    visitChurch(church);
            }

            @Override
            public void onSearchCleared() {
                // The later nearby result is applied only because searchShowing is already false
                // here; until it arrives, an empty adapter sits under the progress view.
                FindChurchFragment.this.searchShowing = false;
                TextView tv = (TextView) searchView.findViewById(R.id.churches_nearby_text);
                tv.setText(getString(R.string.churches_nearby));
                progressView.setVisibility(View.VISIBLE);
                searchView.setNearbyChurchesAdapter(new NearbyChurchesAdapter(getActivity(), new ArrayList<Church>()));
                loadChurches();

            }
        });
        TextView label = (TextView) searchView.findViewById(R.id.churches_nearby_text);
        // A view recreated while a search was showing restores the search label and search mode.
        if (searchShowing) {
            label.setText(getString(R.string.churches));
            searchView.setSearchShowing(searchShowing);
        }

        progressView = view.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        // Forces onResume to fetch again for this new view.
        resultsReceived = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new instance is not kept; only the static getLastLocation result that follows is
        // used.
        new LocationUtils(getActivity());
        location = LocationUtils.getLastLocation();
        // There are three cases: with no results and no search, nearby churches are loaded; with
        // no results and search showing, the search is run again through its button; once results
        // exist, the current list is kept.
        if (!resultsReceived && !searchShowing) {
            loadChurches();
        } else if (!resultsReceived && searchShowing) {
            searchView.searchButton.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Needs getView() to be non-null, so call it only while the view exists. The search view also
     * gets the location so searches can use it.
     */
    final void loadChurches() {
        final ChurchesTask task;
        if (location != null) {
            searchView.setLocation(location);
            task = new ChurchesTask(location.getLatitude(), location.getLongitude());
        } else {
            task = new ChurchesTask();
        }
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<List<Church>>() {
            @Override
            public void onTaskComplete(List<Church> churchList) {
                // A nearby result that arrives after the user switched to search is dropped, so it
                // cannot overwrite the search results; resultsReceived stays false in that case.
                if (!searchShowing) {
                    churches = churchList;
                    resultsReceived = true;
                    // A detached fragment or a null list changes nothing, so the progress view
                    // stays as it was.
                    if (getActivity() != null && churches != null) {
                        if (location == null && !searchShowing) {
                            // Without a location the list was fetched without coordinates, so the
                            // user is told their location could not be found.
                            Toast.makeText(BaseApplication.getAppContext(),
                                    getString(R.string.church_list_unable_to_determine_location),
                                    Toast.LENGTH_LONG).show();
                        }
                        searchView.setNearbyChurchesAdapter(
                                new NearbyChurchesAdapter(getActivity(), churches));
                        searchView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        });

        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object sender, Exception e) {
                // resultsReceived stays false, so the next onResume tries the load again.
                progressView.setVisibility(View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_getting_nearby_churches,
                        Toast.LENGTH_LONG).show();
            }
        });

        // The empty-list message is hidden while loading; INVISIBLE keeps its space in the layout.
        getView().findViewById(R.id.nearby_churches_list_empty).setVisibility(View.INVISIBLE);
        task.execute();
    }

    @Override
    public void onStop() {
        // searchView is null if onCreateView never ran.
        if (searchView != null) {
            // Cancel a search that is still running
            if (searchView.searchTask != null) {
                searchView.searchTask.cancel(true);
                searchView.searchTask = null;
            }
        }

        super.onStop();
    }

    /**
     * The two setListener overloads are told apart by argument type, and each replaces only its
     * own listener; passing a bare null is ambiguous between them and needs a cast.
     */
    public void setListener(FindChurchFragmentListener listener) {
        this.listener = listener;
    }

    public void setListener(OnChurchActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Loads the chosen church, makes it the current account, reports its member (null when not
     * signed in) and opens it in JustVisitingActivity, the way SignInActivity opens a visited
     * church.
     */
    final void visitChurch(Church church) {
        ChurchTask task = new ChurchTask(church.getId());
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                Church loaded = (Church) result;
                progressView.setVisibility(View.GONE);
                // Both early exits leave the progress view already hidden.
                if (loaded == null || getActivity() == null) {
                    return;
                }
                // The current account is set first, so the listener and the activity started below
                // both see the loaded church.
                BaseApplication.setCurrentAccount(loaded);
                if (actionListener != null) {
                    actionListener.onChurchLoaded(loaded.getMember());
                }
                Intent intent = new Intent(getActivity(), JustVisitingActivity.class);
                intent.putExtra("extra_church_id", loaded.getId());
                intent.putExtra("extra_just_visiting", true);
                if (getActivity() instanceof SignInActivity) {
                    ((SignInActivity) getActivity()).flipToActivity(intent);
                } else {
                    startActivity(intent);
                }
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object sender, Exception e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_communciating_with_server,
                        Toast.LENGTH_LONG).show();
            }
        });
        // Shown just before execute; the completion and error callbacks both hide it again.
        progressView.setVisibility(View.VISIBLE);
        task.execute();
    }

    public static class NearbyChurchesAdapter extends BaseAdapter {
        // Can only be given an initial list and not changed.
        private final LayoutInflater inflater;
        private List<Church> churches;

        public NearbyChurchesAdapter(Context c, List<Church> initialList) {
            this.churches = initialList;
            inflater = LayoutInflater.from(c);
        }

        public Church getChurch(int index) {
            // An index past the end yields null rather than throwing; a negative index still
            // reaches List.get and throws.
            return churches.size() > index ? this.churches.get(index) : null;
        }

        @Override
        public int getCount() {
            return churches.size();
        }

        @Override
        public Object getItem(int position) {
            return getChurch(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and its two text views are cached in a Holder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_find_church, parent, false);
                Holder holder = new Holder();
                holder.distanceView = (TextView) convertView.findViewById(R.id.church_distance);
                holder.nameView = (TextView) convertView.findViewById(R.id.church_name);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            Church church = getChurch(position);
            if (church != null) {
                holder.nameView.setText(church.getName());
                // With no distance, the row shows city and state; for example, city Springfield
                // and state IL give "Springfield, IL". Otherwise the distance goes into the
                // distance_in_miles format string.
                if (church.getDistance() == null) {
                    holder.distanceView.setText(
                            String.format("%s, %s", church.getCity(), church.getState()));
                } else {
                    String convertedDistance = String.format(
                            convertView.getResources().getString(R.string.distance_in_miles), church.getDistance());
                    holder.distanceView.setText(convertedDistance);
                }
            } else {
                // Blanking both fields keeps a recycled row from showing the previous church's
                // text.
                holder.nameView.setText("");
                holder.distanceView.setText("");
            }
            return convertView;
        }

        private class Holder {
            TextView nameView;
            TextView distanceView;
        }
    }

    /**
     * Listens for a chosen church that has been loaded and is being visited.
     */
    public interface OnChurchActionListener {
        /**
         * Called once the chosen church has been loaded, with its member for the signed-in user.
         */
        void onChurchLoaded(Person person);
    }

    /**
     * An interface for listening to events on this fragment.
     */
    public interface FindChurchFragmentListener {
        /**
         * Called when the user chooses a church.
         */
        void onChurchSelected(Church church);
    }
}
