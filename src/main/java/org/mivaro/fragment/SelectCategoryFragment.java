/*
 * Lets the user pick categories from a searchable list. onCreate copies the categories from the
 * arguments into allCategories, and onCreateView wires a text field whose edits feed
 * CategoryAdapter.setFilter. The adapter reads the fragment's allCategories directly. Each tapped
 * row is appended to selectedCategories and passed to the optional listener; the fragment also
 * clears the options menu and sets the action bar title while shown.
 */
package org.mivaro.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Category;

public class SelectCategoryFragment extends Fragment implements TextWatcher,
        AdapterView.OnItemClickListener {
    List<Category> allCategories = new ArrayList<>();
    /**
     * Grows by one per tap and is never cleared here, so tapping the same category twice adds it
     * twice. getSelectedCategories hands out this same list, not a copy.
     */
    public List<Category> selectedCategories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private OnCategorySelectedListener categoryListener;

    public static SelectCategoryFragment newInstance(ArrayList<Category> categories) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_categories", categories);
        SelectCategoryFragment selectCategoryFragment = new SelectCategoryFragment();
        selectCategoryFragment.setArguments(bundle);
        return selectCategoryFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Category> categoryArrayList = getArguments().
                getParcelableArrayList("extra_categories");
        // The arguments must hold a list under "extra_categories", since addAll of null throws
        // NullPointerException.
        allCategories.addAll(categoryArrayList);

        // Needed so onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes every item already in the menu, leaving no action items while this fragment is
        // shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_category, container, false);
        EditText editText = (EditText) view.findViewById(R.id.search_query);
        // onTextChanged uses categoryAdapter, which is created just below in the same call, before
        // the user can type.
        editText.addTextChangedListener(this);
        ListView categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryAdapter = new CategoryAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) parent.getAdapter();
        // The position is resolved through the adapter's current filter, so it maps to the row the
        // user saw.
        Category category = categoryAdapter.getCategoryAt(position);
        selectedCategories.add(category);
        if(null != categoryListener) {
            categoryListener.onCategorySelected(category);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActivity().getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.serve_select_category);

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke rebuilds the filtered list from the full text in the field.
        categoryAdapter.setFilter(s.toString());
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener) {
        categoryListener = onCategorySelectedListener;
    }

    public interface OnCategorySelectedListener {
        public void onCategorySelected(Category category);
    }

    /**
     * Shows either the filtered subset or, when that subset is empty, every category from the
     * owning fragment; it keeps no copy of allCategories.
     */
    public static class CategoryAdapter extends BaseAdapter {
        final SelectCategoryFragment fragment;
        private List<Category> filteredCategories = new ArrayList<>();
        String filterText;

        public CategoryAdapter(SelectCategoryFragment selectCategoryFragment) {
            fragment = selectCategoryFragment;
        }

        // Without a filter match all categories are shown
        public final Category getCategoryAt(int position) {
            Category category = filteredCategories.size() > 0 ? filteredCategories.get(position) : fragment.allCategories.get(position);
            return category;
        }

        @Override
        public int getCount() {
            // A filter that matches nothing also leaves filteredCategories empty, so the count
            // falls back to all categories: with Music and Youth, the filter "xyz" still shows
            // both.
            return filteredCategories.size() > 0 ? filteredCategories.size() : fragment.allCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategoryAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions in the current view, so they change when the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Category category = getCategoryAt(position);
            Holder holder;
            // Recycled rows keep their Holder in the view tag, which avoids another findViewById
            // on each bind.
            if (null == convertView) {
                convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_category, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textView.setText(category.getCategoryName());
            return convertView;
        }

        public void setFilter(String filterText) {
            this.filterText = filterText;
            filteredCategories.clear();
            // Matching is a case-insensitive substring test: "MUS" matches "Music" because both
            // are lowercased first. An empty or null filter leaves the subset empty, which shows
            // everything.
            if (!TextUtils.isEmpty(filterText)) {
                for (Category category : fragment.allCategories) {
                    if (category.getCategoryName().toLowerCase().contains(this.filterText.toLowerCase())) {
                        filteredCategories.add(category);
                    }
                }
            }
            notifyDataSetChanged();
        }

        class Holder {
            TextView textView;
        }
    }
}
