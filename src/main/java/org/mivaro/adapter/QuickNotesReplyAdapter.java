/*
 * Shows quick-note replies as a chat-style list in reverse order of the backing list, with every
 * row disabled. getView reuses rows through a ViewHolder stored in the view's tag. It fills the
 * date, message, sender name and avatar. It then mirrors the row's RelativeLayout rules: a note
 * whose sender-read value is non-null gets its avatar and message on the right with a light
 * bubble, and any other note gets them on the left with a dark bubble. Because rows are recycled,
 * each bind clears the rules that the other side may have set.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.QuickNote;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader.Options;

public class QuickNotesReplyAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference; the adapter only reads it, in reverse, and never changes
     * it.
     */
    private ArrayList<QuickNote> quickNotes;
    private LayoutInflater inflater;
    /**
     * Used only to load the bubble drawables and text colours during binding.
     */
    private Context context;

    public QuickNotesReplyAdapter(ArrayList<QuickNote> quickNotes, Context context) {
        super();
        this.quickNotes = quickNotes;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, this tells the list that no row is clickable or selectable.
        return false;
    }

    @Override
    public int getCount() {
        return quickNotes.size();
    }

    @Override
    public Object getItem(int i) {
        // Reverses the order: position i maps to index size-1-i, so with three notes position 0
        // returns the last element and position 2 the first.
        return quickNotes.get(quickNotes.size()-1-i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, not a note identity, so it shifts whenever notes are added.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // Inflated without a parent; the layout params changed below belong to the children
            // inside the row's RelativeLayout.
            view = inflater.inflate(R.layout.row_quick_note_reply, null);
            holder = new ViewHolder();
            holder.setAvatar((ImageView) view.findViewById(R.id.avatar));
            holder.setSenderName((TextView) view.findViewById(R.id.sender_name));
            holder.setSentDate((TextView) view.findViewById(R.id.sent_date));
            holder.setMessage((TextView) view.findViewById(R.id.message));
            holder.setInfoWrapper(view.findViewById(R.id.info_wrapper));

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Goes through getItem so the reversed order applies to binding as well.
        QuickNote note = (QuickNote) this.getItem(i);

        holder.getSentDate().setText(note.getSentDateString());
        holder.getMessage().setText(note.getMessage());

        // Decides which side the row is drawn on; it is true whenever the note carries any
        // sender-read value.
        boolean selfRead = note.getSenderRead() != null;

        Options options = new Options(false, false, true, null);

        holder.getSenderName().setText(note.getSenderName());

        // Clears any avatar left from a recycled row, so the old picture is not shown while the
        // new one loads; icon_empty_user is the fallback.
        holder.getAvatar().setImageDrawable(null);
        BaseApplication.getImageLoader().displayWithOptionsAndFallback(
                note.getSenderAvatarUrl(),
                holder.getAvatar(),
                options,
                R.drawable.icon_empty_user
        );

        View avatar = holder.getAvatar();
        View info = holder.getInfoWrapper();
        View senderName = holder.getSenderName();
        View sentDate = holder.getSentDate();
        TextView message = holder.getMessage();

        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) info.getLayoutParams();
        RelativeLayout.LayoutParams senderNameParams = (RelativeLayout.LayoutParams) senderName.getLayoutParams();
        RelativeLayout.LayoutParams sentDateParams = (RelativeLayout.LayoutParams) sentDate.getLayoutParams();
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) message.getLayoutParams();

        // Saved before the background is swapped, because setting a background drawable that has
        // its own padding replaces the view's padding; it is restored after the layout params are
        // reapplied.
        int[] padding = new int[] {
                message.getPaddingLeft(),
                message.getPaddingTop(),
                message.getPaddingRight(),
                message.getPaddingBottom()
        };

        if (selfRead) {
            // Each addRule(verb, 0) removes a rule that the other branch may have set on a
            // recycled row; without it a view could stay aligned to both parent edges, or be
            // placed both left and right of a sibling.
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            infoParams.addRule(RelativeLayout.RIGHT_OF, 0);
            infoParams.addRule(RelativeLayout.LEFT_OF, R.id.avatar);

            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            sentDateParams.addRule(RelativeLayout.RIGHT_OF, 0);
            sentDateParams.addRule(RelativeLayout.LEFT_OF, R.id.sender_name);

            messageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            messageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            Drawable background = context.getResources().getDrawable(R.drawable.blurb_light);
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT > 15) {
                message.setBackground(background);
            } else {
                message.setBackgroundDrawable(background);
            }
            message.setTextColor(context.getResources().getColor(R.color.quick_note_text_color_dark));


        } else {
            // Mirror of the branch above: avatar, sender name and message align left, the info
            // block and date sit to their right, and the message gets a dark bubble with light
            // text.
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            infoParams.addRule(RelativeLayout.LEFT_OF, 0);
            infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);

            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            sentDateParams.addRule(RelativeLayout.LEFT_OF, 0);
            sentDateParams.addRule(RelativeLayout.RIGHT_OF, R.id.sender_name);

            messageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            messageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            Drawable background = context.getResources().getDrawable(R.drawable.blurb_dark);
            if (Build.VERSION.SDK_INT > 15) {
                message.setBackground(background);
            } else {
                message.setBackgroundDrawable(background);
            }
            message.setTextColor(context.getResources().getColor(R.color.quick_note_text_color_light));
        }

        // Reassigning the params makes the views pick up the changed rules on the next layout
        // pass.
        avatar.setLayoutParams(avatarParams);
        info.setLayoutParams(infoParams);
        senderName.setLayoutParams(senderNameParams);
        sentDate.setLayoutParams(sentDateParams);
        message.setLayoutParams(messageParams);
        message.setPadding(padding[0], padding[1], padding[2], padding[3]);

        return view;
    }

    @Override
    public boolean isEnabled(int i) {
        // Every position is disabled, which matches areAllItemsEnabled returning false.
        return false;
    }

    /**
     * Caches the child views found at inflation so recycled rows skip findViewById; it is stored
     * with setTag and read back with getTag.
     */
    static class ViewHolder {
        private ImageView avatar;
        private TextView senderName;
        private TextView sentDate;
        private TextView message;
        private View infoWrapper;

        public ImageView getAvatar() {
            return avatar;
        }

        public View getInfoWrapper() {
            return infoWrapper;
        }

        public TextView getMessage() {
            return message;
        }

        public TextView getSenderName() {
            return senderName;
        }

        public TextView getSentDate() {
            return sentDate;
        }

        public void setAvatar(ImageView avatar) {
            this.avatar = avatar;
        }

        public void setInfoWrapper(View infoWrapper) {
            this.infoWrapper = infoWrapper;
        }

        public void setMessage(TextView message) {
            this.message = message;
        }

        public void setSenderName(TextView senderName) {
            this.senderName = senderName;
        }

        public void setSentDate(TextView sentDate) {
            this.sentDate = sentDate;
        }
    }
}
