/*
 * Backs a search results list that mixes headers, footers, people-style list rows, lessons and
 * lesson series, each drawn from its own layout. Callers fill the public items list through
 * updateItems, which either replaces the list or appends entries not yet present, and then notify
 * the adapter themselves. getView picks a layout from the item's view type and caches its child
 * views in a SearchViewHolder tagged on the row. A recycled row is reused only when its holder has
 * the same view type. Binding then depends on that type, and headers are reported as disabled.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonSeriesAssignment;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchItem.RowType;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader.Options;
import org.mivaro.widget.ImageViewRoundable;

public class SearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Public so owners can read and remove entries by index directly; such changes reach the list
     * only after notifyDataSetChanged.
     */
    public List<SearchItem> items = new ArrayList<SearchItem>();
    /**
     * Only affects list rows whose details are non-empty; it is on by default.
     */
    private boolean showDetails = true;

    public SearchAdapter(final Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private SearchItem getSearchItem(final int i) {
        return items.get(i);
    }

    /**
     * Clear content data
     */
    public final void clear() {
        // Empties the current list in place. This also empties any list handed over earlier with
        // reset, since that reference is kept.
        items.clear();
    }

    /**
     * Update content list
     */
    public final void updateItems(List<SearchItem> newList, boolean reset) {
        // With reset the adapter adopts newList itself, not a copy, so later changes to that list
        // are visible here. Neither path notifies observers.
        if (reset) {
            items = newList;
        } else {
            // Without reset, a null list changes nothing. Each new entry is appended only if
            // items.contains finds no equal one, so [a, b] merged with [b, c] gives [a, b, c].
            if (newList != null) {
                for (SearchItem searchItem : newList) {
                    if (!items.contains(searchItem)) {
                        items.add(searchItem);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position) {
        return getSearchItem(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they are not stable across updates.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(final int position) {
        // The view type is a RowType ordinal, which keeps it between 0 and getViewTypeCount()
        // minus one.
        return getSearchItem(position).getViewType();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView,
                              final ViewGroup parent) {
        // Get corresponding SearchItem
        SearchItem item = items.get(position);
        SearchViewHolder viewHolder = null;

        // The holder is read only from a non-null row. The check below tests the tag for null
        // before comparing view types.
        if (convertView != null) {
            viewHolder = ((SearchViewHolder) convertView
                    .getTag(R.id.search_view_holder));
        }

        // Check for view holder to match the view and then populate
        if (convertView == null
                || convertView.getTag(R.id.search_view_holder) == null
                || viewHolder.getViewType() != item.getViewType()) {

            // Reached for a new row, a row without a holder, or a row built for another view type;
            // a fresh layout is inflated and the recycled one is dropped.
            viewHolder = new SearchViewHolder();

            if (item.getViewType() == RowType.HEADER_ITEM.ordinal()) {
                convertView = inflater.inflate(R.layout.row_search_header,
                        parent, false);
                TextView headerTitle = (TextView) convertView.findViewById(R.id.search_title);
                // The header colour is applied only at inflation, so a reused header keeps the
                // colour that was current when it was built.
                headerTitle.setBackgroundColor(BaseApplication.getCurrentColor());
                viewHolder.setNameView(headerTitle);
                // Header and footer rows have no detail view, and the type checks below bind
                // nothing but their title.
                viewHolder.setDetailView(null);
            } else if (item.getViewType() == RowType.FOOTER_ITEM.ordinal()) {
                convertView = inflater.inflate(R.layout.row_search_footer,
                        parent, false);
                viewHolder.setNameView((TextView) convertView.findViewById(R.id.search_footer));
                viewHolder.setDetailView(null);
            } else if (item.getViewType() == RowType.LESSON_ITEM.ordinal()) {
                convertView = inflater.inflate(R.layout.row_lesson, parent, false);
                viewHolder.setDetailView((TextView) convertView.findViewById(R.id.lesson_speaker));
                viewHolder.setNameView((TextView) convertView.findViewById(R.id.lesson_title));
                viewHolder.setDisplayImage((ImageView) convertView.findViewById(R.id.lesson_avatar));
            } else if ( item.getViewType() == RowType.LESSON_SERIES_ITEM.ordinal()) {
                convertView = inflater.inflate(R.layout.row_lesson_series, parent, false);
                viewHolder.setDetailView((TextView) convertView.findViewById(R.id.lesson_series_date));
                viewHolder.setNameView((TextView) convertView.findViewById(R.id.lesson_series_title));
                viewHolder.setDisplayImage((ImageView) convertView.findViewById(R.id.lesson_series_avatar));
            } else {
                // Any other view type, list rows included, uses the generic search row, which is
                // the only layout that fills the avatar view.
                convertView = inflater.inflate(R.layout.row_search, parent, false);

                viewHolder.setDetailView((TextView) convertView
                        .findViewById(R.id.search_author));

                viewHolder.setAvatarView((ImageViewRoundable) convertView
                        .findViewById(R.id.avatar));

                viewHolder.setDisplayImage((ImageView) convertView
                        .findViewById(R.id.display_image));

                viewHolder.setNameView((TextView) convertView
                        .findViewById(R.id.search_title));
            }

            // Recorded so that a later recycle can tell whether this layout fits the next item.
            viewHolder.setViewType(item.getViewType());

            convertView.setTag(R.id.search_view_holder, viewHolder);
        }

        // Set standard item properties
        viewHolder.getNameView().setText(item.getSearchTitle());
        Options options = new Options(false, false, true, null);

        if (item.getViewType() == RowType.LIST_ITEM.ordinal()) {
            // Empty details clear the detail view. With showDetails on, the text gets a
            // "posted by" style prefix.
            if (item.getSearchDetails().length() > 0) {
                if (this.showDetails) {
                    viewHolder.getDetailView().setText(String.format("%s %s",
                            inflater.getContext().getString(R.string.posted_by),
                            item.getSearchDetails()));
                }
                else {
                    viewHolder.getDetailView().setText(item.getSearchDetails());
                }
            } else {
                viewHolder.getDetailView().setText("");
            }

            // The generic row has both images, but list rows show only the round avatar. It is
            // cleared before loading so a reused row doesn't show the previous picture, with
            // icon_empty_user as fallback.
            viewHolder.getDisplayImage().setVisibility(View.GONE);
            viewHolder.getAvatarView().setVisibility(View.VISIBLE);
            viewHolder.getAvatarView().setImageDrawable(null);
            BaseApplication.getImageLoader().displayWithOptionsAndFallback(
                    item.getPreviewUrl(),
                    viewHolder.getAvatarView(),
                    options,
                    R.drawable.icon_empty_user
            );
        }
        else if (item.getViewType() == RowType.LESSON_ITEM.ordinal()) {
            // The cast requires every lesson-type item to be a LessonAssignment. The detail text
            // joins the formatted date, the localised "by" word and the speaker with spaces.
            LessonAssignment lessonAssignment = (LessonAssignment)item;
            viewHolder.getDisplayImage().setImageDrawable(null);
            BaseApplication.getImageLoader().displayWithOptionsAndFallback(
                    lessonAssignment.getBackgroundImageUrl(),
                    viewHolder.getDisplayImage(),
                    options,
                    R.drawable.background_teaching
            );
            viewHolder.getDetailView().setText(String.format(
                    "%s %s %s",
                    lessonAssignment.getFormattedLessonGivenByDate(),
                    inflater.getContext().getString(R.string.by),
                    lessonAssignment.getSpeaker()
            ));
        } else if (item.getViewType() == RowType.LESSON_SERIES_ITEM.ordinal()) {
            // The cast requires every lesson-series item to be a LessonSeriesAssignment; the
            // detail shows only its date range.
            LessonSeriesAssignment lessonSeriesAssignment = (LessonSeriesAssignment)item;

            viewHolder.getDisplayImage().setImageDrawable(null);
            BaseApplication.getImageLoader().displayWithOptionsAndFallback(
                    lessonSeriesAssignment.getLessonSeriesImageUrl(),
                    viewHolder.getDisplayImage(),
                    options,
                    R.drawable.background_teaching
            );
            viewHolder.getDetailView().setText(String.format(
                    "%s", lessonSeriesAssignment.getDateRange()
            ));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per RowType constant, so the list keeps a separate pool of recycled rows
        // for each layout.
        return RowType.values().length;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Header rows can't be clicked; rows of every other type can.
        return items.get(position).getViewType() != RowType.HEADER_ITEM.ordinal();
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    /**
     * Holds the views of one inflated row plus the view type it was built for. Views the layout
     * lacks stay null, for example avatarView on lesson rows.
     */
    public static class SearchViewHolder {
        private ImageViewRoundable avatarView;
        private TextView detailView;
        private ImageView displayImage;
        private TextView nameView;
        private int viewType;

        public ImageView getAvatarView() {
            return avatarView;
        }

        public TextView getDetailView() {
            return detailView;
        }

        public ImageView getDisplayImage() {
            return displayImage;
        }

        public TextView getNameView() {
            return nameView;
        }

        public int getViewType() {
            return viewType;
        }

        public void setAvatarView(ImageViewRoundable avatarView) {
            this.avatarView = avatarView;
        }

        public void setDetailView(TextView detailView) {
            this.detailView = detailView;
        }

        public void setDisplayImage(ImageView displayImage) {
            this.displayImage = displayImage;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
