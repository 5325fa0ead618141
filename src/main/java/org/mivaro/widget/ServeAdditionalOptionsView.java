/*
 * Panel of extra options for a serve request: a location line and a list of task descriptions,
 * with actions to set the location and add a task. Clicks are not acted on here; they are
 * forwarded to an AdditionalOptionsListener, which may be absent. setTasks fills the list from
 * Task objects. getTasks reads the list back by building new Task objects from each row's text, so
 * only the descriptions survive the round trip. setAddress and setLocationName only change the
 * displayed text.
 */
package org.mivaro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Task;

public class ServeAdditionalOptionsView extends LinearLayout implements View.OnClickListener {
    AdditionalOptionsListener listener;
    private LinearLayout taskList;
    private TextView locationView;
    private TextView chooseLocationView;

    public ServeAdditionalOptionsView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_serve_additional_options, this, true);
        taskList = (LinearLayout) view.findViewById(R.id.serve_task_list);
        locationView = (TextView) view.findViewById(R.id.serve_location);
        chooseLocationView = (TextView) view.findViewById(R.id.serve_choose_location);
        chooseLocationView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        // The address line stays hidden until setAddress supplies one; until then only the
        // choose-location prompt shows.
        locationView.setVisibility(View.GONE);

        View addTaskView = view.findViewById(R.id.serve_add_task);
        addTaskView.setOnClickListener(this);

        chooseLocationView.setText(R.string.set_address);
    }

    public final void setAddress(String street1, String street2, String city, String state,
            String zip, String country) {
        // The city line always contains the ", " separator, so it is never empty and the builder
        // below always ends in a newline that deleteCharAt can remove. For example, street1 "1
        // Main", empty street2, city "A", state "B", zip "C" and country "us" give "1 Main" and
        // "A, B C US" on two lines.
        StringBuilder addressb = new StringBuilder().append(city)
                .append(", ").append(state).append(" ").append(zip)
                .append(country == null ? "" : " " + country.toUpperCase());
        String address = addressb.toString();

        addressb = new StringBuilder();
        if (TextUtils.isEmpty(street1) == false)
            addressb.append(street1).append("\n");
        if (TextUtils.isEmpty(street2) == false)
            addressb.append(street2).append("\n");
        if (TextUtils.isEmpty(address) == false)
            addressb.append(address).append("\n");

        addressb.deleteCharAt(addressb.length() - 1);

        locationView.setText(addressb.toString());
        locationView.setVisibility(View.VISIBLE);
    }

    /**
     * @return a list of the tasks currently listed in the view
     */
    public List<Task> getTasks() {
        int childCount = taskList.getChildCount();
        List<Task> list = new LinkedList<>();

        // Children that are not TextViews are skipped by catching the ClassCastException.
        for (int i = 0; i < childCount; i++) {
            try {
                TextView childAt = (TextView) taskList.getChildAt(i);
                Task task = new Task();
                task.setDescription(childAt.getText().toString());
                list.add(task);
            } catch (ClassCastException e) {
                // do nothing
            }
        }

        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.serve_add_task:
                if (listener != null)
                    listener.onAddTaskClick();
                break;
            case R.id.serve_location:
            case R.id.serve_choose_location:
                if (listener != null)
                    listener.onLocationClick();
                break;
        }
    }

    public void setAdditionalOptionsListener(AdditionalOptionsListener listener) {
        this.listener = listener;
    }

    public void setLocationName(String findLocationString) {
        String fullLocationText = String.format(getResources().getString(R.string.serve_location), findLocationString);
        chooseLocationView.setText(fullLocationText);
    }

    public void setTasks(List<Task> taskLists) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        taskList.removeAllViews();
        for (final Task t : taskLists) {
            // Each row is inflated against taskList to get its layout params but is attached by
            // hand below. A click on a row hands the original Task to the listener, not a rebuilt
            // copy.
            TextView taskView = (TextView) inflater.inflate(R.layout.serve_task_list_item, taskList, false);
            taskView.setText(t.getDescription());
            taskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTaskClick(t);
                }
            });

            taskList.addView(taskView);
        }
    }

    public interface AdditionalOptionsListener {

        void onAddTaskClick();

        void onTaskClick(Task t);

        void onLocationClick();
    }
}
