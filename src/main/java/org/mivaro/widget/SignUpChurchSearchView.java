/*
 * Hosts a church search box, a search button and a list of churches for sign-up. Pressing the
 * button, or the keyboard's search action, starts a ChurchesTask for the typed pattern, with
 * coordinates if setLocation supplied a location. The task's result replaces the list adapter and
 * is passed to the SignUpChurchViewListener. Clearing the text cancels the latest task and reports
 * the reset, and searchShowing records whether a search state is on screen. Tapping a row hands
 * that row's Church to the listener.
 */
package org.mivaro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Church;
import org.mivaro.fragment.FindChurchFragment.NearbyChurchesAdapter;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchesTask;

public class SignUpChurchSearchView extends RelativeLayout
        implements AdapterView.OnItemClickListener, ClearableEditText.Listener {

    ClearableEditText searchField;
    ListView nearbyChurchesList;
    NearbyChurchesAdapter nearbyChurchesAdapter;
    SignUpChurchViewListener listener;
    /**
     * True from the moment a non-empty search starts until the text is cleared or setSearchShowing
     * changes it; the clear icon's visibility follows it.
     */
    boolean searchShowing = false;
    /**
     * While null, searches are sent with the pattern alone.
     */
    Location location = null;
    public Button searchButton;
    /**
     * Holds only the most recently started task so onTextCleared can cancel it; starting a new
     * search replaces the reference without cancelling the earlier task.
     */
    public ChurchesTask searchTask;

    public SignUpChurchSearchView(Context context) {
        super(context);
        initViews(context);
    }

    public SignUpChurchSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignUpChurchSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors end here, so the layout is inflated into this view itself and every
     * lookup below depends on the ids in view_sign_up_church_search.
     */
    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sign_up_church_search, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources r = getResources();
        final int listPadding = r.getDimensionPixelSize(R.dimen.sign_in_list_padding);
        setPadding(listPadding, listPadding, listPadding, listPadding);

        searchField = (ClearableEditText)findViewById(R.id.search);
        searchField.setListener(this);
        searchButton = (Button)findViewById(R.id.search_button);
        nearbyChurchesList = (ListView)findViewById(R.id.nearby_churches_list);
        nearbyChurchesList.setOnItemClickListener(this);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action reuses the button's click handler, so both
                    // entry points run the same checks and task setup.
                    searchButton.performClick();
                }
                // Returning false leaves the IME event unconsumed.
                return handled;
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final View EMPTY_VIEW = findViewById(R.id.nearby_churches_list_empty);
                // The empty-results message is hidden even when the pattern turns out empty and no
                // search follows.
                EMPTY_VIEW.setVisibility(View.INVISIBLE);   //hide the text when the button is clicked
                //dismiss keyboard and do search
                final String PATTERN = searchField.getText().toString();
                // An empty pattern stops here: no task starts, no listener is called and the
                // keyboard stays up.
                if (!PATTERN.isEmpty()) {
                    InputMethodManager imm =(InputMethodManager)getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0); //kill the keyboard
                    searchShowing = true;
                    // Show the clear icon when actually searching
                    searchField.setClearIconVisible(true);
                    // With no location the task gets only the pattern; with one, for example
                    // pattern "grace" and a fix at 40.1, -75.2, it becomes ChurchesTask("grace",
                    // 40.1, -75.2).
                    if (location == null) {
                        searchTask = new ChurchesTask(PATTERN);
                    } else {
                        searchTask = new ChurchesTask(PATTERN, location.getLatitude(), location.getLongitude());
                    }
                    // Both callbacks are registered before execute() is called below, so they are
                    // in place whenever the task reports back.
                    searchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            // The cast is unchecked, so the task must deliver a List of Church.
                            final List<Church> CHURCHES = (List<Church>) result;
                            if (listener != null) {
                                listener.onChurchesLoaded(CHURCHES);
                            }
                            // After a search the header shows the plain churches label, replacing
                            // whatever text the layout gave it.
                            final TextView LABEL = (TextView)findViewById(R.id.churches_nearby_text);
                            LABEL.setText(getResources().getString(R.string.churches));

                            // A new adapter is built for each result instead of updating the old
                            // one; onItemClick reads whichever adapter the list holds at tap time.
                            nearbyChurchesAdapter = new NearbyChurchesAdapter(context, CHURCHES);
                            nearbyChurchesList.setAdapter(nearbyChurchesAdapter); //trigger data change

                            // An empty result shows the empty-results message; any non-empty
                            // result keeps it hidden.
                            if (CHURCHES.size() == 0) {
                                EMPTY_VIEW.setVisibility(View.VISIBLE);
                            } else {
                                EMPTY_VIEW.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    searchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                        @Override
                        public void onError(Object result, Exception exception) {
                            // On failure the listener still gets the result object through
                            // onChurchesLoaded and the user sees a short toast, while the list and
                            // the empty message stay as they were.
                            final List<Church> CHURCHES = (List<Church>) result;
                            if (listener != null) {
                                listener.onChurchesLoaded(CHURCHES);
                            }
                            Toast.makeText(context,
                                    getResources().getString(R.string.church_list_unable_to_get_results),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    //fire off task
                    if (listener != null) {
                        // The listener is told a search started just before the task is executed.
                        listener.onSearchStarted();
                    }
                    searchTask.execute();
                }
            }
        });
    }

    /**
     * Lets a caller show a ready-made list before any search; the next completed search replaces
     * this adapter.
     */
    public void setNearbyChurchesAdapter(NearbyChurchesAdapter adapter) {
        nearbyChurchesAdapter = adapter;
        nearbyChurchesList.setAdapter(nearbyChurchesAdapter);
    }

    /**
     * Called by ClearableEditText when its text is cleared: it cancels the latest task if there is
     * one, tells the listener, and resets the flag and the clear icon.
     */
    @Override
    public final void onTextCleared() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (listener != null) {
            listener.onSearchCleared();
        }
        searchShowing = false;
        searchField.setClearIconVisible(false);
    }

    @Override
    public final boolean isSearchShowing() {
        return searchShowing;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            NearbyChurchesAdapter adapter = (NearbyChurchesAdapter)parent.getAdapter();
            Church church = adapter.getChurch(position);
            listener.onChurchSelected(church);
        }
    }

    /**
     * Keeps the clear icon in step with the flag when the host restores the search state.
     */
    public void setSearchShowing(boolean showing) {
        searchShowing = showing;
        searchField.setClearIconVisible(showing);
    }

    public void setListener(SignUpChurchViewListener listener) {
        this.listener = listener;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Callbacks to the host: row selection, results arriving (also called on error), search start
     * and search reset.
     */
    public interface SignUpChurchViewListener {
        public void onChurchSelected(Church church);
        public void onChurchesLoaded(List<Church> churches);
        public void onSearchStarted();
        public void onSearchCleared();
    }
}
